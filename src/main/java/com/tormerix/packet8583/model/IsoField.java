/*
 * Holds one packet field: its configured id, type, length, alignment and length-prefix kind, plus
 * its value both as a string and as encoded bytes. setValue stores a string, lets format pad or
 * truncate it and rewrite length, then encodes it into byteValue as BCD digits, GBK text or packed
 * bits according to the resolved IsoType. setByteValue goes the other way, decoding received bytes
 * into the string form and dropping the pad digit of odd-length variable numeric fields. The type
 * string must be set before either call, because the IsoType is resolved lazily from it and then
 * cached.
 */
package com.tormerix.packet8583.model;

import com.tormerix.language.LanguageUtils;
import com.tormerix.utils.BCDASCII;
import com.tormerix.utils.EncodeUtil;
import com.tormerix.utils.SimpleUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class IsoField implements Serializable {
    public static final String ALIGN = "align";
    public static final String ID = "id";
    public static final String LENGTH = "length";
    public static final String TYPE = "type";
    public static final String LENGTHTYPE = "lengthType";
    private String id;
    private String type;
    /**
     * The unit depends on the type: bytes for NUMERIC, CHAR and BINARY, digits for the variable
     * numeric and track types; format overwrites it for CHAR and every variable type.
     */
    private int length = 0;
    /**
     * Only "left" and "right" are tested, so the default empty string pads numeric and bit fields
     * on the left but CHAR fields on the right.
     */
    private String align = "";
    private String lengthType = "bcd";
    private String value;
    private byte[] byteValue;
    /**
     * Cached from type on first use by getIsoType or format, and a later setType does not reset
     * it.
     */
    private IsoType isoType;
    /**
     * Set by setValue and setByteValue, cleared by clear and when the type has no encoding branch.
     */
    private boolean checked = false;

    public IsoField() {
    }

    /**
     * Resets only the data; id, type, alignment and any length that format rewrote stay as they
     * are.
     */
    public void clear() {
        this.value = null;
        this.byteValue = null;
        this.checked = false;
    }

    /**
     * Reads this.value rather than its argument except in CHAR's length tests; setValue passes the
     * same string and the configured length. Results go through temp, so a case that leaves temp
     * null keeps the value unchanged.
     */
    public void format(String value, int changeLength) throws UnsupportedEncodingException {
        String temp = null;
        if (this.isoType == null) {
            this.isoType = IsoType.valueOf(this.type);
        }

        switch(this.isoType) {
            case NUMERIC:
                // Each byte holds two BCD digits, so length 3 allows 6 digits; "123" becomes
                // "000123", or "123000" when aligned left.
                if (this.value.length() > changeLength * 2) {
                    throw new IllegalArgumentException(LanguageUtils.getInstanse().getLanguageString("数据域 " + this.id + "长度超出，值为:" + this.value + "，约定长度" + changeLength, "Data fields " + this.id + "The length of the beyond，A value of:" + this.value + "，The length of the contract" + changeLength));
                } else {
                    if (this.align.equals("left")) {
                        temp = EncodeUtil.addBlankRight(this.value, changeLength * 2 - this.value.length(), "0");
                    } else {
                        temp = EncodeUtil.addBlankLeft(this.value, changeLength * 2 - this.value.length(), "0");
                    }
                    break;
                }
            case LLVAR_NUMERIC:
            case LLLVAR_NUMERIC:
                // length keeps the digit count before padding, which setByteValue later compares
                // against to find the pad digit.
                this.length = this.value.length();
                // An odd digit count gets one zero so the digits fill whole bytes, e.g. "12345"
                // becomes "012345" when not aligned left.
                if (this.value.length() % 2 == 1) {
                    if (this.align.equals("left")) {
                        temp = EncodeUtil.addBlankRight(this.value, 1, "0");
                    } else {
                        temp = EncodeUtil.addBlankLeft(this.value, 1, "0");
                    }
                }
                break;
            case CHAR:
                // Truncation counts characters but padding counts GBK bytes against length, so
                // with length 8 the value "AB" gets 6 spaces and a two-byte GBK character uses two
                // slots.
                if (value.length() > changeLength) {
                    this.value = this.value.substring(0, changeLength);
                } else if (value.length() < changeLength) {
                    if (this.align.equals("right")) {
                        this.value = EncodeUtil.addBlankLeft(this.value, this.length - value.getBytes("GBK").length, " ");
                    } else {
                        this.value = EncodeUtil.addBlankRight(this.value, this.length - value.getBytes("GBK").length, " ");
                    }
                }

                // length becomes the final GBK byte size, which is what the encoded field will
                // occupy.
                this.length = this.value.getBytes("GBK").length;
                break;
            case LLVAR:
            case LLLVAR:
                this.length = this.value.getBytes("GBK").length;
                break;
            case BINARY:
                System.out.println("format ------- binary");
                System.out.println("this.value.length() = " + this.value.length());
                // bounds come from the configured length, padding from the requested one
                if (this.value.length() >= this.length * 8) {
                    if (this.value.length() > this.length * 8) {
                        temp = this.value.substring(0, this.length * 8);
                    }
                } else if (this.align.equals("left")) {
                    temp = EncodeUtil.addBlankRight(this.value, changeLength * 8 - this.value.length(), "0");
                } else {
                    temp = EncodeUtil.addBlankLeft(this.value, changeLength * 8 - this.value.length(), "0");
                }
                break;
            case LLBINARY:
            case LLLBINARY:
                // Taken from the bit count before padding, by integer division.
                this.length = this.value.length() / 8;
                System.out.println("format ------- lllbinary");
                System.out.println("this.value.length() = " + this.value.length());
                System.out.println("this.length = " + this.length);
                // A partial byte is filled to the next multiple of eight, e.g. 12 bits get 4
                // zeros.
                if (this.value.length() % 8 != 0) {
                    if (this.align.equals("left")) {
                        temp = EncodeUtil.addBlankRight(this.value, 8 - this.value.length() % 8, "0");
                    } else {
                        temp = EncodeUtil.addBlankLeft(this.value, 8 - this.value.length() % 8, "0");
                    }
                }
                break;
            case LLTRACK:
            case LLLTRACK:
                // Padded like the variable numeric types, but setByteValue keeps the track's pad
                // digit instead of stripping it.
                this.length = this.value.length();
                if (this.value.length() % 2 == 1) {
                    if (this.align.equals("left")) {
                        temp = EncodeUtil.addBlankRight(this.value, 1, "0");
                    } else {
                        temp = EncodeUtil.addBlankLeft(this.value, 1, "0");
                    }
                }
                break;
            default:
                // Types without a case here are rejected before setValue reaches any encoding.
                throw new IllegalArgumentException(LanguageUtils.getInstanse().getLanguageString("不支持的参数类型：" + this.isoType, "Parameter types that are not supported:" + this.isoType));
        }
        if (temp != null) {
            this.value = temp;
        }

    }

    public String getAlign() {
        return this.align;
    }

    public byte[] getByteValue() {
        return this.byteValue;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Resolves through the enum's valueOf, so an unknown type name throws IllegalArgumentException
     * and a null one throws NullPointerException.
     */
    public IsoType getIsoType() {
        if (this.isoType == null) {
            this.isoType = IsoType.valueOf(this.type);
        }

        return this.isoType;
    }

    public int getLength() {
        return this.length;
    }

    public String getLengthType() {
        return this.lengthType;
    }

    public String getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public boolean isAppData() {
        return SimpleUtil.isNumeric(this.id);
    }

    public boolean isChecked() {
        System.out.println("获取" + this.id + "的isChecked = " + this.checked + "\n");
        return this.checked;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    /**
     * The type must be set, and for the variable numeric types length must already hold the digit
     * count so the pad digit can be recognised.
     */
    public void setByteValue(byte[] byteValue) {
        String temp = null;
        this.byteValue = byteValue;
        this.checked = true;

        try {
            switch(this.getIsoType()) {
                case NUMERIC:
                case LLTRACK:
                case LLLTRACK:
                    temp = EncodeUtil.hex(byteValue);
                    break;
                case LLVAR_NUMERIC:
                case LLLVAR_NUMERIC:
                    this.value = EncodeUtil.hex(byteValue);
                    // One digit more than length marks the zero added on encoding; with length 5
                    // and left alignment, "123450" is cut back to "12345".
                    if (this.value.length() == this.length + 1) {
                        if (this.align.equals("left")) {
                            temp = this.value.substring(0, this.value.length() - 1);
                        } else {
                            temp = this.value.substring(1, this.value.length());
                        }
                    }
                    break;
                case CHAR:
                case LLVAR:
                case LLLVAR:
                    this.value = new String(byteValue, "GBK");
                    break;
                case BINARY:
                case LLBINARY:
                case LLLBINARY:
                    temp = EncodeUtil.binary(byteValue);
                    break;
                default:
                    this.checked = false;
            }

            if (temp != null) {
                this.value = temp;
            }
        } catch (Throwable thrown) {
            // Lets checked exceptions, such as the UnsupportedEncodingException the GBK decode can
            // raise, escape without a throws clause.
            throw rethrow(thrown);
        }

    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLengthType(String lengthType) {
        this.lengthType = lengthType;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * format must run before encoding because it pads the string and rewrites length for the
     * variable types; a null value fails inside format's length checks.
     */
    public void setValue(String value) throws UnsupportedEncodingException {
        this.checked = true;
        this.value = value;
        System.out.println("before format id = " + this.id + " value = " + value + " length = " + this.length);
        this.format(this.value, this.length);
        System.out.println("after format id = " + this.id + " value = " + value + " length = " + this.length);
        if (this.value != null) {
            switch(this.getIsoType()) {
                case NUMERIC:
                case LLVAR_NUMERIC:
                case LLLVAR_NUMERIC:
                case LLTRACK:
                case LLLTRACK:
                    // format has already made the digit count even, so the digit pairs fill whole
                    // bytes.
                    this.byteValue = BCDASCII.fromASCIIToBCD(this.value, 0, this.value.length(), true);
                    break;
                case CHAR:
                case LLVAR:
                case LLLVAR:
                    this.byteValue = this.value.getBytes("GBK");
                    break;
                case BINARY:
                case LLBINARY:
                case LLLBINARY:
                    // Packs the bit string, which format has brought to whole bytes in most cases,
                    // into bytes.
                    this.byteValue = EncodeUtil.binary(this.value);
                    break;
                default:
                    this.checked = false;
            }
        }

        System.out.println("id = " + this.id + " value = " + EncodeUtil.hex(this.byteValue));
    }

    @Override
    public String toString() {
        return "IsoField [id=" + this.id + ", type=" + this.type + ", length=" + this.length + ", align=" + this.align + ", lengthType=" + this.lengthType + ", value=" + this.value + ", byteValue=" + Arrays.toString(this.byteValue) + ", isoType=" + this.isoType + ", checked=" + this.checked + "]";
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates; T is inferred as
        // RuntimeException at the call site, and the RuntimeException return type lets callers
        // write throw rethrow(...) to end the branch.
        throw (T) thrown;
    }
}
