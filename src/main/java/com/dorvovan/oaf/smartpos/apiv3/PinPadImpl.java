/*
 * Implements the PinPad interface over the Ddi key-storage calls, a key-index database reached
 * through DBUtils and, for virtual pads, PinControl. Key-loading methods accept a logical
 * master-key index below 20, store the key in a hardware slot and record the mapping to that slot.
 * Every encryption, MAC, KCV or track call first looks up that record, then brackets its Ddi calls
 * between ddi_innerkey_open and ddi_innerkey_close. PIN and text entry run asynchronously: a
 * java.util.Timer polls every 200 ms, collects keys in a shared buffer and reports through
 * listeners until a doOnFinish helper clears the session state. The mIsSupportGM flag, fixed at
 * construction, chooses between two families of Ddi calls and gates every SM4 path.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.CalcModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.InputModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.smartpos.apiv3.db.DBUtils;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.KeyBean;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.WKeyBean;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrHkey;
import com.obmelio.pincontrol.PinControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

class PinPadImpl implements PinPad {

    private final String TAG = "PinPadService";

    /**
     * Non-null only between inputPin accepting a request and doOnFinishGetPinPress. The PIN timer
     * tasks compare it with their own listener to tell whether their session is still current, and
     * cancelInput uses it to end that session.
     */
    private OnInputPinListener mOnInputPinListener;

    /**
     * Assigned only in the constructor. It selects which Ddi calls load keys and run DES work, and
     * every SM4 method returns null or refuses when it is false.
     */
    private boolean mIsSupportGM = false;

    /**
     * Non-null while either a PIN session or a text session runs. inputPin and inputText both
     * refuse to start while it is set, so it is the busy flag shared by both kinds of input.
     */
    private Timer mTimer;

    /**
     * Holds one byte per accepted key of the current session. It is static, so all PinPadImpl
     * instances share one buffer. The start helpers create it and the finish helpers close it and
     * set it to null.
     */
    private static ByteArrayOutputStream mBos;

    /**
     * Static handle to the on-screen pad. It is created only on the virtual path in
     * doOnStartGetPinPress and torn down in doOnFinishGetPinPress.
     */
    private static PinControl pinControl;

    PinPadImpl() {
        // Read once here and never reassigned elsewhere in this class.
        mIsSupportGM = PinPadUtils.isSupportGm();
        LogUtils.debug("{}", mIsSupportGM ? "supportGM" : "not supportGM");
    }

    /**
     * Encrypts or decrypts with a plain work key written by writePlainKey, whose WKeyBean maps the
     * logical index to the real slot. Any mode other than ENCRYPT decrypts. Returns the
     * zero-padded output, or null when data is empty, len exceeds the array, no record exists, the
     * Ddi call fails or anything throws.
     */
    @Override
    public byte[] desByPlainKey(int realWKeyIdx, byte[] data, int len, CalcModeEnum mode) {
        try {
            if (data == null || data.length == 0) {
                return null;
            }
            if (len > data.length) {
                return null;
            }
            //8字节对齐
            int alignLen = ((len + 7) / 8) * 8;
            // len is rounded up to a multiple of 8 and the tail is zero-padded. For example, len
            // 13 gives (20/8)*8 = 16, so three zero bytes follow the data and the output is 16
            // bytes long.
            byte[] dataByte = new byte[alignLen];
            System.arraycopy(data, 0, dataByte, 0, len);
            // The database handle is closed right after the lookup, so no connection stays open
            // across the Ddi calls.
            DBUtils dbUtils = new DBUtils();
            WKeyBean bean = dbUtils.queryBywKeyIndex(realWKeyIdx);
            dbUtils.close();
            if (bean == null) {
                return null;
            }
            byte[] outBuf = new byte[alignLen];
            int ret;
            Ddi.ddi_innerkey_open();
            if (mode == CalcModeEnum.ENCRYPT) {
                ret = Ddi.ddi_innerkey_encrypt(1, bean.getwKeyRealIndex(), dataByte.length, dataByte, outBuf);
            } else {
                ret = Ddi.ddi_innerkey_decrypt(1, bean.getwKeyRealIndex(), dataByte.length, dataByte, outBuf);
            }
            Ddi.ddi_innerkey_close();
            // Only a zero status from the Ddi call is treated as success.
            if (ret == 0) {
                return outBuf;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypt-only DES under a master key, reached through calcByMKey. The master key's real slot
     * comes from the KeyBean saved by writeMKey. Padding and null results follow the same rules as
     * desByPlainKey.
     */
    private byte[] desByMKey(int realMKeyIdx, byte[] data, int len) {
        try {
            if (data == null || data.length == 0) {
                return null;
            }
            if (len > data.length) {
                return null;
            }
            //8字节对齐
            int alignLen = ((len + 7) / 8) * 8;
            byte[] dataByte = new byte[alignLen];
            System.arraycopy(data, 0, dataByte, 0, len);

            LogUtils.debug("encryptByMKey mKeyIdx {}", realMKeyIdx);

            DBUtils dbUtils = new DBUtils();
            KeyBean bean = dbUtils.queryBymKeyIndex(realMKeyIdx);
            dbUtils.close();
            if (bean == null) {
                return null;
            }

            // The first Ddi argument is 1 only for records flagged as TMS keys. writeMKey and
            // writeWKey apply the same rule when they decrypt under a master key.
            int needKdf = (bean.getIsTmsKey() == 1 ? 1 : 0);

            LogUtils.debug("encryptByMKey mKeyRealIdx {}", bean.getmKeyRealIndex());
            byte[] outBuf = new byte[alignLen];
            Ddi.ddi_innerkey_open();
            int ret = Ddi.ddi_innerkey_encrypt(needKdf,
                    bean.getmKeyRealIndex(), dataByte.length, dataByte, outBuf);
            Ddi.ddi_innerkey_close();

            if (ret == 0) {
                return outBuf;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runs DES with one of the four work keys attached to a master-key record. The work key's real
     * slot is read from the KeyBean fields that writeWKey fills. Output has the 8-byte-padded
     * length of the input.
     */
    private byte[] desByWKey(int mkeyIndex, WorkKeyTypeEnum keyType,
                             byte[] inputData, int dataLen, CalcModeEnum calcModeEnum) {
        try {
            if (inputData == null || inputData.length == 0) {
                return null;
            }
            if (dataLen > inputData.length) {
                return null;
            }
            if (dataLen > inputData.length) {
                return null;
            }
            //8字节对齐
            int alignLen = ((dataLen + 7) / 8) * 8;
            byte[] dataByte = new byte[alignLen];
            System.arraycopy(inputData, 0, dataByte, 0, dataLen);
            DBUtils dbUtils = new DBUtils();
            KeyBean bean = dbUtils.queryBymKeyIndex(mkeyIndex);
            dbUtils.close();
            if (bean == null) {
                return null;
            }
            byte[] outBuf = new byte[dataByte.length];
            int realwKeyIdx;
            // MACKEY uses the tak slot, TDKEY the tdk slot and PINKEY the tpk slot. Any other
            // type, such as ENCRYPTIONKEY, falls through to the tek slot.
            if (keyType == WorkKeyTypeEnum.MACKEY) {
                realwKeyIdx = bean.getTakRealIndex();
            } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                realwKeyIdx = bean.getTdkRealIndex();
            } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                realwKeyIdx = bean.getTpkRealIndex();
            } else {
                realwKeyIdx = bean.getTekRealIndex();
            }
            LogUtils.debug("realIdx {}", realwKeyIdx);
            int ret;
            Ddi.ddi_innerkey_open();
            // Without GM support the innerkey_encrypt/decrypt calls get 1 as their first argument.
            // With GM support the des_encrypt/decrypt calls get KEY_TYPE, zero and null as extra
            // arguments.
            if (!mIsSupportGM) {
                if (calcModeEnum == CalcModeEnum.ENCRYPT) {
                    ret = Ddi.ddi_innerkey_encrypt(1, realwKeyIdx, dataByte.length, dataByte, outBuf);
                } else {
                    ret = Ddi.ddi_innerkey_decrypt(1, realwKeyIdx, dataByte.length, dataByte, outBuf);
                }
            } else {
                if (calcModeEnum == CalcModeEnum.ENCRYPT) {
                    ret = Ddi.ddi_innerkey_des_encrypt(KEY_TYPE, realwKeyIdx, 0, null, dataByte, dataByte.length, outBuf);
                } else {
                    ret = Ddi.ddi_innerkey_des_decrypt(KEY_TYPE, realwKeyIdx, 0, 0, null, dataByte, dataByte.length, outBuf);
                }
            }
            Ddi.ddi_innerkey_close();
            if (ret == 0) {
                return outBuf;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Starts PIN entry without computing a pin block: every result is forwarded with an 8-byte
     * array of zeros. The return value only tells whether input started (0, or -1 on failure); the
     * outcome arrives later, on the timer thread, through the listener. A null listener gives -2
     * at once.
     */
    @Override
    public int inputOfflinePin(int[] pinLenArray, int timeout_second, final OnPinPadInputListener listener) {
        if (listener == null) {
            return -2;
        }
        int ret = -1;
        try {
            ret = inputPin(pinLenArray, timeout_second, new OnInputPinListener() {
                @Override
                public void onInputResult(int retCode) {
                    // Called for success, cancel, timeout and error alike; only retCode tells them
                    // apart.
                    listener.onInputResult(retCode, new byte[8]);
                }

                @Override
                public void onSendKey(byte keyCode) {
                    listener.onSendKey(keyCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Starts PIN entry and, after a successful entry, builds an online pin block with the tpk work
     * key of master key mKeyId. Like inputOfflinePin, it returns only the start status; the pin
     * block or an error code reaches the listener later. A panBlock shorter than 13 bytes gives -2
     * before any input starts.
     */
    @Override
    public int inputOnlinePin(int[] pinLenArray, int timeout_second, final byte[] panBlock,
                              int mKeyId, PinAlgorithmModeEnum pinAlgorithmModeEnum, final OnPinPadInputListener listener) {
        int ret = -1;
        try {
            // A null panBlock is allowed and leaves the 8-byte PAN field all zeros. Otherwise at
            // least 13 bytes are needed, because the digits are cut from its last 13 characters.
            if (panBlock != null && (panBlock.length == 0 || panBlock.length < 13)) {
                LogUtils.error("panBlock error");
                return -2;
            }
            ret = inputPin(pinLenArray, timeout_second, new OnInputPinListener() {
                @Override
                public void onInputResult(int retCode) {
                    // Only a zero result leads to pin block computation. Cancel, timeout and error
                    // codes take the else branch and pass through unchanged.
                    if (retCode == 0) {
                        int ret = -1;
                        byte[] pinBlock = new byte[8];

                        // This lookup runs on the timer thread, inside the synchronized poll of
                        // inputPin, so this class's synchronized methods such as cancelInput wait
                        // until it finishes.
                        DBUtils dbUtils = new DBUtils();
                        KeyBean bean = dbUtils.queryBymKeyIndex(mKeyId);
                        dbUtils.close();
                        if (bean == null) {
                            LogUtils.error("没有tpk密钥");
                        } else {
                            int realtpkIdx = bean.getTpkRealIndex();
                            //计算pinBlock
                            byte[] pan = new byte[8];
                            if (null != panBlock) {
                                LogUtils.debug("panBlock {}", ByteUtils.byteArray2HexString(panBlock));
                                String panBlockStr = ByteUtils.asciiByteArray2String(panBlock);
                                // The 12 digits before the last character are taken. For example,
                                // "1234567890123456" (16 characters) gives substring(3, 15) =
                                // "456789012345", which becomes the 6 bytes 45 67 89 01 23 45.
                                // Copied at offset 2, these make pan = 00 00 45 67 89 01 23 45.
                                byte[] bcdPan = ByteUtils.hexString2ByteArray(
                                        panBlockStr.substring(panBlockStr.length() - 13, panBlockStr.length() - 1));//不包含校验位，因此要减去一位
                                System.arraycopy(bcdPan, 0, pan, 2, 6);
                                LogUtils.debug("pan {}", ByteUtils.byteArray2HexString(pan));
                            }

                            LogUtils.debug("tpkIdx {}", realtpkIdx);

                            // With GM support only non-SM4 modes call ddi_pin_getonlinepinblock.
                            // Without GM support both modes use ddi_innerkey_get_pinblock_encrypt,
                            // and SM4 switches to 16-byte buffers.
                            if (mIsSupportGM) {
                                if (pinAlgorithmModeEnum != PinAlgorithmModeEnum.ISO9564FMT_SM4) {
                                    ret = Ddi.ddi_pin_getonlinepinblock(0, realtpkIdx, 8, pan, pinBlock);
                                }

                            } else {
                                int[] outblocklen = new int[1];
                                if (pinAlgorithmModeEnum == PinAlgorithmModeEnum.ISO9564FMT_SM4) {
                                    // For SM4 the 8-byte PAN field goes into the last 8 bytes of a
                                    // 16-byte zero buffer, and the pin block grows to 16 bytes.
                                    byte[] panTmp = new byte[16];
                                    pinBlock = new byte[16];
                                    System.arraycopy(pan, 0, panTmp, 8, 8);
                                    ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 3, realtpkIdx, (byte) 0,
                                            null, 16, panTmp, outblocklen, pinBlock);
                                } else {
                                    ret = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 3, realtpkIdx, (byte) 0,
                                            null, 8, pan, outblocklen, pinBlock);
                                }
                            }

                            LogUtils.debug("ddi_pin_getonlinepinblock return {}", ret);
                            LogUtils.debug("pinblock {}", ByteUtils.byteArray2HexString(pinBlock));
                        }
                        // ddi_pin_input_cancel is called on this path and on the failure path
                        // below, before the outer listener is called.
                        Ddi.ddi_pin_input_cancel();
                        if (ret == 0) {
                            listener.onInputResult(0, pinBlock);
                        } else {
                            // ret starts at -1, so a missing key record, or a branch that calls no
                            // Ddi function, ends here with -7999 and eight zero bytes.
                            listener.onInputResult(-7999, new byte[8]);
                        }
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        listener.onInputResult(retCode, new byte[8]);
                    }

                }

                @Override
                public void onSendKey(byte keyCode) {
                    listener.onSendKey(keyCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Reads keys from the keypad without PIN handling: every 200 ms ddi_key_read is polled, digits
     * and other keys collect in mBos, and enter delivers the collected bytes. Returns 0 once
     * polling starts, -2 for a null listener and -1 when busy, on a virtual pad or on an
     * exception.
     */
    @Override
    public int inputText(final int maxlen, final OnPinPadInputListener listener, final InputModeEnum inputModeEnum) {
        if (listener == null) {
            return -2;
        }
        int ret = -1;
        try {
            // Either check blocks a start while a PIN or text session holds the timer. isInputting
            // alone would miss a text session, because a text session leaves mOnInputPinListener
            // null.
            if (isInputting() || mTimer != null) {
                return -1;
            }

            if (Model.isVirtualPinPad()) {
                return -1;
            }

            // The key device is opened and cleared, and the buffer created, before the first tick,
            // because the task writes into mBos straight away.
            doOnStartGetKey();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                int ret;
                int[] key = new int[2];
                byte keyCode = 0;

                @Override
                public void run() {
                    // ret 0 means no key since the last tick and ret 1 means key[0] holds a raw
                    // key. Other values end the session with a mapped error code.
                    ret = Ddi.ddi_key_read(key);

                    switch (ret) {
                        case 0:
                            // no key pressed yet
                            return;
                        case 1:
                            keyCode = PinPadUtils.keyCodeConvert(key[0]);

                            // Code 13 is enter and delivers the bytes typed so far; code 24 is
                            // cancel and reports -7006 with no data. Both leave the switch through
                            // break, so doOnFinishGetKey ends the session.
                            if (keyCode == 13) {
                                listener.onInputResult(0, mBos.toByteArray());//enter
                            } else if (keyCode == 24) {
                                listener.onInputResult(-7006, null);//cancel
                            } else {
                                // -2 is a clear key: it empties the buffer and is still forwarded
                                // through onSendKey.
                                if (keyCode == -2) {
                                    mBos.reset();
                                } else {
                                    mBos.write(keyCode);
                                }

                                // In PASSWORD mode digit codes 0x30 to 0x39 are shown as 0x2a, but
                                // the buffer keeps the real digit. For example, pressing '7'
                                // stores 0x37 and reports 0x2a.
                                if (inputModeEnum == InputModeEnum.PASSWORD && keyCode >= (byte) 0x30 && keyCode <= (byte) 0x39) {
                                    keyCode = 0x2a;
                                }
                                listener.onSendKey(keyCode);
                                return;
                            }
                            break;
                        // Read status -2 maps to -7015, -5 maps to -7006 (the same code as the
                        // cancel key), and anything else maps to -7999. Each of these ends the
                        // session.
                        case -2:
                            listener.onInputResult(-7015, null);
                            break;
                        case -5:
                            listener.onInputResult(-7006, null);
                            break;
                        default:
                            listener.onInputResult(-7999, null);
                            break;
                    }

                    doOnFinishGetKey();
                }
            }, 0, 200);
            ret = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Computes a MAC with the MAC work key of master key mKeyId, using the chosen scheme. Null or
     * empty data gives null, and so does any failure inside the chosen helper.
     */
    @Override
    public byte[] calcMac(int mKeyId, MacAlgorithmModeEnum cmiMacAlgorithm, byte[] dataIn) {
        byte[] bMac = null;
        try {
            if (dataIn == null || dataIn.length == 0) {
                return null;
            }
            LogUtils.debug("getMac mKeyIdx {} dataLength {}", mKeyId, dataIn.length);
            // Algorithms not listed leave bMac null. The SM4 variants yield null whenever GM is
            // not supported.
            switch (cmiMacAlgorithm) {
                case ECB:
                    bMac = ecb(mKeyId, dataIn);
                    break;
                case CBC:
                    bMac = cbc(mKeyId, dataIn);
                    break;
                case X919:
                    bMac = calcX919Mac(mKeyId, dataIn);
                    break;
                case ECB_SM4:
                    if (!mIsSupportGM) {
                        bMac = null;
                    } else {
                        bMac = calcSm4EcbMac(mKeyId, dataIn);
                    }
                    break;
                case CBC_SM4:
                    if (!mIsSupportGM) {
                        bMac = null;
                    } else {
                        bMac = cbcSm4(mKeyId, dataIn);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bMac;
    }

    /**
     * The 16-byte SM4 form of ecb. All 16-byte blocks are XORed into one block, which is
     * hex-encoded as 32 uppercase ASCII bytes. The first 16 of those are encrypted, the result is
     * XORed with the last 16, and that is encrypted again. The final result is hex-encoded and its
     * first 8 ASCII bytes are returned.
     */
    private byte[] calcSm4EcbMac(int mKeyId, byte[] dataIn) {
        if (dataIn == null) {
            return null;
        }
        // Example: a 20-byte input is padded to (35/16)*16 = 32 bytes, so the loop XORs two
        // 16-byte blocks.
        int alignLen = ((dataIn.length + 15) / 16) * 16;
        byte[] dataByte = new byte[alignLen];
        //数组dataByte的所有元素初始化为0
        System.arraycopy(dataIn, 0, dataByte, 0, dataIn.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(dataByte));
        byte[] xorResult = new byte[16];
        for (int i = 0; i < dataByte.length / 16; i++) {
            xorResult = ByteUtils.xor16(
                    xorResult, Arrays.copyOfRange(dataByte, i * 16, i * 16 + 16));
            if (xorResult == null) {
                return null;
            }
        }
        LogUtils.debug("final Xor16 result {}", ByteUtils.byteArray2HexString(xorResult));
        // Hex encoding doubles the length, so the 16-byte XOR becomes 32 ASCII bytes. The two
        // copyOfRange calls below depend on that length.
        byte[] sXor = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(xorResult).toUpperCase());
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(sXor));
        byte[] result = null;
        result = calcByWKey(AlgorithmModeEnum.SM4, mKeyId, WorkKeyTypeEnum.MACKEY, Arrays.copyOfRange(sXor, 0, 16), 16, CalcModeEnum.ENCRYPT);
        if (result != null) {
            LogUtils.debug("first 16 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            byte[] xorLast = ByteUtils.xor16(result, Arrays.copyOfRange(sXor, 16, 32));
            if (xorLast == null) {
                return null;
            }
            LogUtils.debug("xor last 16 byte {}", ByteUtils.byteArray2HexString(xorLast));
            // The intermediate ciphertext is zeroed before result points to the second
            // encryption's output.
            Arrays.fill(result, (byte) 0);
            result = calcByWKey(AlgorithmModeEnum.SM4, mKeyId, WorkKeyTypeEnum.MACKEY, xorLast, 16, CalcModeEnum.ENCRYPT);
        }
        if (result != null) {
            LogUtils.debug("last 16 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            // The 16-byte final block becomes 32 ASCII hex characters, of which only the first 8
            // are kept.
            result = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(result).toUpperCase());
            LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(result));
            result = Arrays.copyOfRange(result, 0, 8);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(result));
        }
        return result;
    }

    /**
     * DES form of the same scheme with 8-byte blocks. For example, a 10-byte input is padded to 16
     * bytes, and its two blocks are XORed into one 8-byte value. That value becomes 16 ASCII hex
     * bytes; the first 8 are encrypted, XORed with the last 8 and encrypted again. The first 8 hex
     * characters of the result form the MAC.
     */
    private byte[] ecb(int mKeyId, byte[] dataIn) {
        if (dataIn == null) {
            return null;
        }
        int alignLen = ((dataIn.length + 7) / 8) * 8;
        byte[] dataByte = new byte[alignLen];
        //数组dataByte的所有元素初始化为0
        System.arraycopy(dataIn, 0, dataByte, 0, dataIn.length);
        LogUtils.debug("ecb srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(dataByte));
        byte[] xorResult = new byte[8];
        for (int i = 0; i < dataByte.length / 8; i++) {
            xorResult = ByteUtils.xor8(
                    xorResult, Arrays.copyOfRange(dataByte, i * 8, i * 8 + 8));
            if (xorResult == null) {
                return null;
            }
        }
        LogUtils.debug("final Xor8 result {}", ByteUtils.byteArray2HexString(xorResult));
        byte[] sXor = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(xorResult).toUpperCase());
        LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(sXor));
        byte[] result = null;
        // calcByWKey pads to 8 bytes, so the 8-byte input gives exactly 8 bytes back, the length
        // xor8 is given next.
        result = calcByWKey(AlgorithmModeEnum.DES, mKeyId, WorkKeyTypeEnum.MACKEY, Arrays.copyOfRange(sXor, 0, 8), 8, CalcModeEnum.ENCRYPT);
        if (result != null) {
            LogUtils.debug("first 8 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            byte[] xorLast = ByteUtils.xor8(result, Arrays.copyOfRange(sXor, 8, 16));
            if (xorLast == null) {
                return null;
            }
            LogUtils.debug("xor last 8 byte {}", ByteUtils.byteArray2HexString(xorLast));
            Arrays.fill(result, (byte) 0);
            result = calcByWKey(AlgorithmModeEnum.DES, mKeyId, WorkKeyTypeEnum.MACKEY, xorLast, 8, CalcModeEnum.ENCRYPT);
        }
        if (result != null) {
            LogUtils.debug("last 8 byte encrypt {}", ByteUtils.byteArray2HexString(result));
            result = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(result).toUpperCase());
            LogUtils.debug("to asc {}", ByteUtils.byteArray2HexString(result));
            result = Arrays.copyOfRange(result, 0, 8);
            LogUtils.debug("ecb {}", ByteUtils.byteArray2HexString(result));
        }
        return result;
    }


    /**
     * CBC chaining with 16-byte SM4 blocks and a zero starting value. Each block is XORed with the
     * previous ciphertext and encrypted with the MAC work key. The last ciphertext, 16 bytes, is
     * returned, or null if an XOR or an encryption fails.
     */
    private byte[] cbcSm4(int mKeyId, byte[] dataIn) {
        if (dataIn == null) {
            return null;
        }
        int alignLen = ((dataIn.length + 15) / 16) * 16;
        byte[] dataByte = new byte[alignLen];
        //数组dataByte的所有元素初始化为0
        System.arraycopy(dataIn, 0, dataByte, 0, dataIn.length);
        LogUtils.debug("cbc srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(dataByte));
        byte[] xorResult = new byte[16];
        for (int i = 0; i < dataByte.length / 16; i++) {
            byte[] block = ByteUtils.xor16(xorResult, Arrays.copyOfRange(dataByte, i * 16, i * 16 + 16));
            if (block == null) {
                return null;
            }
            // The previous chaining value is zeroed before xorResult points to the new ciphertext.
            Arrays.fill(xorResult, (byte) 0);
            xorResult = calcByWKey(AlgorithmModeEnum.SM4, mKeyId, WorkKeyTypeEnum.MACKEY,
                    block, 16, CalcModeEnum.ENCRYPT);
        }
        if (xorResult != null) {
            LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(xorResult));
        }
        return xorResult;
    }

    /**
     * CBC chaining with 8-byte DES blocks and a zero starting value; the MAC is the final 8-byte
     * ciphertext. For example, 20 bytes of data are padded to 24, so three chained encryptions
     * run.
     */
    private byte[] cbc(int mKeyId, byte[] dataIn) {
        if (dataIn == null) {
            return null;
        }
        int alignLen = ((dataIn.length + 7) / 8) * 8;
        byte[] dataByte = new byte[alignLen];
        //数组dataByte的所有元素初始化为0
        System.arraycopy(dataIn, 0, dataByte, 0, dataIn.length);
        LogUtils.debug("cbc srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(dataByte));
        byte[] xorResult = new byte[8];
        for (int i = 0; i < dataByte.length / 8; i++) {
            byte[] block = ByteUtils.xor8(xorResult, Arrays.copyOfRange(dataByte, i * 8, i * 8 + 8));
            if (block == null) {
                return null;
            }
            Arrays.fill(xorResult, (byte) 0);
            xorResult = calcByWKey(AlgorithmModeEnum.DES, mKeyId, WorkKeyTypeEnum.MACKEY,
                    block, 8, CalcModeEnum.ENCRYPT);
        }
        if (xorResult != null) {
            LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(xorResult));
        }
        return xorResult;
    }

    /**
     * Chains every 8-byte block by XOR and encrypts it with half 0 of the tak slot. The last value
     * is then decrypted with half 1 and encrypted again with half 0, all through the hkey ioctl
     * calls. For example, three data blocks give three half-0 encryptions, one half-1 decryption
     * and one final half-0 encryption. Returns 8 bytes, or null on any failure.
     */
    private byte[] calcX919Mac(int mKeyId, byte[] dataIn) {
        if (dataIn == null) {
            return null;
        }
        //8字节对齐
        int alignLen = ((dataIn.length + 7) / 8) * 8;
        byte[] dataByte = new byte[alignLen];
        //数组dataByte的所有元素初始化为0
        System.arraycopy(dataIn, 0, dataByte, 0, dataIn.length);
        LogUtils.debug("x919 srcData \n{}", ByteUtils.byteArray2HexStringWithSpace(dataByte));
        int ret = 0;
        DBUtils dbUtils = new DBUtils();
        KeyBean bean = dbUtils.queryBymKeyIndex(mKeyId);
        dbUtils.close();
        if (bean == null) {
            return null;
        }
        LogUtils.debug("getMac mKeyIdx realIdx {}", bean.getmKeyRealIndex());
        int takIdx = bean.getTakRealIndex();

        byte[] xorResult = new byte[8];
        // One innerkey session covers the whole chain, so every early return below closes it
        // first.
        Ddi.ddi_innerkey_open();

        for (int i = 0; i < dataByte.length / 8; i++) {
            byte[] block = ByteUtils.xor8(xorResult, Arrays.copyOfRange(dataByte, i * 8, i * 8 + 8));
            if (block == null) {
                Ddi.ddi_innerkey_close();
                return null;
            }
            Arrays.fill(xorResult, (byte) 0);
            StrHkey hkey = new StrHkey();
            hkey.setArea(1);
            hkey.setIndex(takIdx);
            hkey.setHalf(0);
            hkey.setIndata(block);
            hkey.setLen(block.length);
            ret = Ddi.ddi_innerkey_ioctl_hkey_encrypt(hkey);
            // The output of each step becomes the chaining value for the next block.
            xorResult = hkey.getOutdata();

            if (ret != 0) {
                Ddi.ddi_innerkey_close();
                return null;
            }
        }
        // After the chain, half 1 of the same slot decrypts the last value. Only if that succeeds
        // is it encrypted once more with half 0.
        StrHkey hkey = new StrHkey();
        hkey.setArea(1);
        hkey.setIndex(takIdx);
        hkey.setHalf(1);
        hkey.setIndata(xorResult);
        hkey.setLen(xorResult.length);
        ret = Ddi.ddi_innerkey_ioctl_hkey_decrypt(hkey);
        if (ret == 0) {
            xorResult = hkey.getOutdata();

            StrHkey encHkey = new StrHkey();
            encHkey.setArea(1);
            encHkey.setIndex(takIdx);
            encHkey.setHalf(0);
            encHkey.setIndata(xorResult);
            encHkey.setLen(xorResult.length);
            ret = Ddi.ddi_innerkey_ioctl_hkey_encrypt(encHkey);
            if (ret == 0) {
                xorResult = encHkey.getOutdata();
            }
        }
        Ddi.ddi_innerkey_close();

        // ret holds the status of the last Ddi call that ran, so a failed decrypt or a failed
        // final encrypt both give null.
        if (ret == 0) {
            LogUtils.debug("cbc {}", ByteUtils.byteArray2HexString(xorResult));
            return xorResult;
        }
        return null;
    }

    /**
     * Ends an active PIN session by reporting -7006 to its internal listener and then running the
     * finish helper. For inputOnlinePin that listener also calls ddi_pin_input_cancel. Returns
     * true even when no PIN session exists. A text session from inputText is not affected, because
     * it never sets mOnInputPinListener.
     */
    @Override
    public synchronized boolean cancelInput() {
        try {
            if (mOnInputPinListener != null) {
                mOnInputPinListener.onInputResult(-7006);
                doOnFinishGetPinPress();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only during a PIN session, when both the listener and the timer are set. A text session
     * sets only the timer, so this reports false while one runs.
     */
    @Override
    public boolean isInputting() {
        try {
            return mOnInputPinListener != null && mTimer != null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Runs ImportMkey.byCom with 0 and bws and maps its status: 0 stays 0, -2 becomes -3 and
     * anything else, including an exception, becomes -1.
     */
    @Override
    public int loadKeyByCom(final int analog, final int bws) {
        try {
            int ret = new ImportMkey().byCom(0, bws);
            if (ret == 0) {
                return 0;
            } else if (ret == -2) {
                return -3;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void cancelLoadKey() {
    }

    /**
     * Injects a plain work key into a hardware slot and records the logical-to-real mapping used
     * by desByPlainKey. len must be a multiple of 8 and at least 8; an 8-byte key selects type 0
     * and longer keys type 1. Indexes of 20 or more give -7012, empty data -2, bad lengths -7014
     * and a failed injection or exception -1.
     */
    @Override
    public int writePlainKey(int realWKeyIdx, byte[] data, int len) {
        if (realWKeyIdx >= 20) {
            return -7012;
        }
        try {
            if (data == null || data.length == 0) {
                return -2;
            }
            if (len > data.length) {
                return -7014;
            }
            if (len > data.length || len < 8 || len % 8 > 0) {
                return -7014;
            }

            if (realWKeyIdx >= 20) {
                return -7012;
            }
            int realwKeyIdx = PinPadUtils.getRealIndex(1, (len == 8) ? 0 : 1,
                    realWKeyIdx);
            // Plain work keys use the slot getRealIndex returns plus 80.
            realwKeyIdx += 80;
            Ddi.ddi_innerkey_open();

            LogUtils.debug("loadPlainDesKey realwKeyIdx {}", realwKeyIdx);

            int ret = Ddi.ddi_innerkey_inject(1, realwKeyIdx, data);
            Ddi.ddi_innerkey_close();
            if (ret == 0) {
                // The mapping is recorded only after the injection succeeds.
                DBUtils dbUtils = new DBUtils();
                dbUtils.addKey(new WKeyBean(realWKeyIdx, realwKeyIdx));
                dbUtils.close();
                return 0;
            } else {
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads a plain master key. Without GM support an 8-byte key uses type 0 and longer keys type
     * 1; the key goes to the slot from getRealIndex through ddi_innerkey_inject. With GM support
     * ddi_innerkey_update_mk stores it with the algorithm code from getAlgrithmValue, and the
     * logical index is also used as the real index. Only on success is a KeyBean saved; otherwise
     * -1 is returned.
     */
    @Override
    public int writeMKey(AlgorithmModeEnum cmiMkeyEnum, int realMKeyIdx, byte[] data, int len) {
        try {
            if (data == null || data.length == 0) {
                return -2;
            }
            if (realMKeyIdx >= 20) {
                return -7012;
            }
            // len must fit inside data, be at least 8 and be a whole number of 8-byte blocks. For
            // example, 16 passes, while 12 fails with -7014.
            if (len <= data.length && len >= 8 && len % 8 <= 0) {
                LogUtils.debug("loadPlainMKey keyLength {}", len);

                if (!mIsSupportGM) {
                    // SM4 master keys are refused without GM support.
                    if (cmiMkeyEnum == AlgorithmModeEnum.SM4) {
                        return -1;
                    }
                    int mKeyType = (len == 8) ? 0 : 1;
                    int mKeyRealIdx = PinPadUtils.getRealIndex(0, mKeyType, realMKeyIdx);

                    Ddi.ddi_innerkey_open();
                    LogUtils.debug("loadPlainMKey mKeyIdex {} mKeyRealIdx {}", realMKeyIdx, mKeyRealIdx);
                    int ret = Ddi.ddi_innerkey_inject(0, mKeyRealIdx, data);
                    Ddi.ddi_innerkey_close();
                    if (ret == 0) {
                        DBUtils dbUtils = new DBUtils();
                        dbUtils.addKey(new KeyBean(realMKeyIdx, mKeyRealIdx, 0));
                        dbUtils.close();
                        return 0;
                    }
                } else {
                    Ddi.ddi_innerkey_open();
                    int ret = Ddi.ddi_innerkey_update_mk(getAlgrithmValue(cmiMkeyEnum, len), realMKeyIdx, data, len);
                    Ddi.ddi_innerkey_close();
                    if (ret == 0) {
                        DBUtils dbUtils = new DBUtils();
                        dbUtils.addKey(new KeyBean(realMKeyIdx, realMKeyIdx, 0));
                        dbUtils.close();
                        return 0;
                    }
                }
            } else {
                return -7014;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Maps an algorithm and key length to the code passed to update_mk and update_wk. DES with 8
     * bytes gives 0, with 16 bytes gives 1 and with any other length gives 2; SM4 gives 3; any
     * other algorithm gives 0.
     */
    private byte getAlgrithmValue(AlgorithmModeEnum cmiMkeyEnum, int len) {
        switch (cmiMkeyEnum) {
            case DES:
                switch (len) {
                    case 8:
                        return 0;
                    case 16:
                        return 1;
                    default:
                        return 2;
                }
            // Case order in a switch does not affect matching, so SM4 still reaches its own case
            // even though it is written after default.
            default:
                break;
            case SM4:
                return 3;
        }
        return 0;
    }

    /**
     * Loads a master key sent encrypted under another master key, realDecMKeyIdx, which must
     * already have a database record; without one, -7001 is returned. The ciphertext is decrypted
     * with that key, and the new key is then injected with ioctl_tkey_inject into the slot
     * getRealIndex computes. Unlike the plain overload, a bad enlen gives -2 here rather than
     * -7014.
     */
    @Override
    public int writeMKey(AlgorithmModeEnum cmiMkeyEnum, int realMKeyIdx, byte[] enData, int enlen, int realDecMKeyIdx) {
        if (realMKeyIdx >= 20 || realDecMKeyIdx >= 20) {
            return -7012;
        }
        try {
            if (enData == null || enData.length == 0) {
                return -2;
            }
            if (enlen < 8 || enlen % 8 > 0) {
                return -2;
            }
            if (enlen > enData.length) {
                return -7014;
            }
            LogUtils.debug("loadEncryptMKey keyData {}", ByteUtils.byteArray2HexStringWithSpace(enData));
            int ret;
            if (!mIsSupportGM) {
                if (cmiMkeyEnum == AlgorithmModeEnum.SM4) {
                    return -1;
                }
                // The key type follows the ciphertext length: 8 bytes gives type 0 and longer
                // gives type 1.
                byte[] bMKey = new byte[enlen];
                int keyType = ((enlen == 8) ? 0 : 1);
                DBUtils dbUtils = new DBUtils();
                KeyBean bean = dbUtils.queryBymKeyIndex(realDecMKeyIdx);
                if (bean == null) {
                    dbUtils.close();
                    return -7001;
                }
                LogUtils.debug("loadEncryptMKey decMKeyIdx {} decMKeyRealIdx {}", realDecMKeyIdx, bean.getmKeyRealIndex());
                Ddi.ddi_innerkey_open();
                ret = Ddi.ddi_innerkey_decrypt((bean.getIsTmsKey() == 1 ? 1 : 0),
                        bean.getmKeyRealIndex(), enlen,
                        enData, bMKey);
                // Injection and the database record happen only after a successful decryption, and
                // the record only after a successful injection. The same database handle stays
                // open across the Ddi calls and is closed on every path.
                if (ret == 0) {
                    int keyRealIdx = PinPadUtils.getRealIndex(0, keyType, realMKeyIdx);
                    LogUtils.debug("loadEncryptMKey mKeyRealIdx {}", keyRealIdx);
                    ret = Ddi.ddi_innerkey_ioctl_tkey_inject(0, keyRealIdx);
                    if (ret == 0) {
                        dbUtils.addKey(new KeyBean(realMKeyIdx, keyRealIdx, 0));
                    }
                }
                Ddi.ddi_innerkey_close();
                dbUtils.close();
                if (ret == 0) {
                    return 0;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Loads one of the four work keys for master key realMKeyIdx from ciphertext and stores its
     * real slot in the master's KeyBean. The slots for a master are grouped by four, with offsets
     * 0 for MAC, 1 for PIN, 2 for TD and 3 for any other type. Returns -2 for empty data or a bad
     * length, -7014 when enlen exceeds the array, -7012 for an index of 20 or more, and -7001 when
     * the master has no record.
     */
    @Override
    public int writeWKey(AlgorithmModeEnum cmiComAlgorithmMode, int realMKeyIdx, WorkKeyTypeEnum wKeyTypeEnum, byte[] enData, int enlen) {
        try {
            if (enData == null || enData.length == 0) {
                return -2;
            }
            if (enlen < 8 || enlen % 8 > 0) {
                return -2;
            }
            if (enlen > enData.length) {
                return -7014;
            }
            if (realMKeyIdx >= 20) {
                return -7012;
            }
            LogUtils.debug("loadWKey keyData {},keyType {}", ByteUtils.byteArray2HexStringWithSpace(enData), wKeyTypeEnum);

            int ret;
            //get mKeyRealIdx
            DBUtils dbUtils = new DBUtils();
            KeyBean bean = dbUtils.queryBymKeyIndex(realMKeyIdx);
            if (bean == null) {
                dbUtils.close();
                return -7001;
            }

            LogUtils.debug("loadWKey mKeyIdx {} realmKeyIdx {}", realMKeyIdx, bean.getmKeyRealIndex());

            //对密钥加密数据解密获取密钥数据
            if (!mIsSupportGM) {
                if (cmiComAlgorithmMode == AlgorithmModeEnum.SM4) {
                    dbUtils.close();
                    return -1;
                }
                byte[] bWKey = new byte[enlen];
                Ddi.ddi_innerkey_open();
                ret = Ddi.ddi_innerkey_decrypt(bean.getIsTmsKey() == 1 ? 1 : 0, bean.getmKeyRealIndex(), enlen, enData, bWKey);
                if (ret == 0) {

                    int wKeyType = ((enlen == 8) ? 0 : 1);
                    // The group base comes from getRealIndex applied to realMKeyIdx * 4, and the
                    // type offset is added after that.
                    int keyRealIdx = PinPadUtils.getRealIndex(1, wKeyType, realMKeyIdx * 4);
                    if (wKeyTypeEnum == WorkKeyTypeEnum.MACKEY) {
                        keyRealIdx += 0;
                        bean.setTakRealIndex(keyRealIdx);
                        LogUtils.debug("wKey is tak,idx {}", keyRealIdx);
                    } else if (wKeyTypeEnum == WorkKeyTypeEnum.PINKEY) {
                        keyRealIdx += 1;
                        bean.setTpkRealIndex(keyRealIdx);
                        LogUtils.debug("wKey is tpk,idx {}", keyRealIdx);
                    } else if (wKeyTypeEnum == WorkKeyTypeEnum.TDKEY) {
                        keyRealIdx += 2;
                        bean.setTdkRealIndex(keyRealIdx);
                        LogUtils.debug("wKey is tdk,idx {}", keyRealIdx);
                    } else {
                        keyRealIdx += 3;
                        bean.setTekRealIndex(keyRealIdx);
                        LogUtils.debug("wKey is tek,idx {}", keyRealIdx);
                    }
                    LogUtils.debug("loadWKey realwKeyIdx {}", keyRealIdx);

                    ret = bean.getIsTmsKey() == 1 ? Ddi.ddi_innerkey_inject(1, keyRealIdx,
                            bWKey) : Ddi.ddi_innerkey_ioctl_tkey_inject(1, keyRealIdx);
                    // The bean's slot setter already ran above, but the change is saved only when
                    // the injection returns 0.
                    if (ret == 0)
                        dbUtils.addKey(bean);
                }
                Ddi.ddi_innerkey_close();
                dbUtils.close();
                if (ret == 0) {
                    return 0;
                }
            } else {
                Ddi.ddi_innerkey_open();

                // With GM support the slot is simply realMKeyIdx * 4 plus the type offset. For
                // example, master 3 with a PIN key gives 12 + 1 = 13.
                int keyRealIdx = realMKeyIdx * 4;
                if (wKeyTypeEnum == WorkKeyTypeEnum.MACKEY) {
                    keyRealIdx += 0;
                    bean.setTakRealIndex(keyRealIdx);
                    LogUtils.debug("wKey is tak,idx {}", keyRealIdx);
                } else if (wKeyTypeEnum == WorkKeyTypeEnum.PINKEY) {
                    keyRealIdx += 1;
                    bean.setTpkRealIndex(keyRealIdx);
                    LogUtils.debug("wKey is tpk,idx {}", keyRealIdx);
                } else if (wKeyTypeEnum == WorkKeyTypeEnum.TDKEY) {
                    keyRealIdx += 2;
                    bean.setTdkRealIndex(keyRealIdx);
                    LogUtils.debug("wKey is tdk,idx {}", keyRealIdx);
                } else {
                    keyRealIdx += 3;
                    bean.setTekRealIndex(keyRealIdx);
                    LogUtils.debug("wKey is tek,idx {}", keyRealIdx);
                }

                byte[] outBuf = new byte[16];
                // update_wk receives the ciphertext together with the master's index from the bean
                // and writes up to 16 bytes into outBuf.
                ret = Ddi.ddi_innerkey_update_wk(getAlgrithmValue(cmiComAlgorithmMode, enlen), bean.getmKeyIndex(),
                        keyRealIdx, 0,
                        null, enData, enlen, outBuf, outBuf.length);
                Ddi.ddi_innerkey_close();
                if (ret == 0) {
                    dbUtils.addKey(bean);
                    dbUtils.close();
                    return 0;
                } else {
                    dbUtils.close();
                    return -1;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * A master key counts as present only when it has a database record and
     * ddi_innerkey_ioctl_key_check with area 0 succeeds on its real slot.
     */
    @Override
    public boolean isKeyExist(int realMKeyIdx) {
        DBUtils dbUtils = new DBUtils();
        KeyBean bean = dbUtils.queryBymKeyIndex(realMKeyIdx);
        dbUtils.close();
        if (bean == null) {
            return false;
        } else {
            Ddi.ddi_innerkey_open();
            int ret = Ddi.ddi_innerkey_ioctl_key_check(0, bean.getmKeyRealIndex());
            Ddi.ddi_innerkey_close();
            return ret == 0;
        }
    }

    /**
     * MAC, PIN and TD keys are checked in the hardware with area 1 at the slot recorded in the
     * bean. Any enum value without a case keeps ret at -1 and gives false.
     */
    @Override
    public boolean isKeyExist(int realMKeyIdx, WorkKeyTypeEnum wKeyTypeEnum) {
        DBUtils dbUtils = new DBUtils();
        KeyBean bean = dbUtils.queryBymKeyIndex(realMKeyIdx);
        dbUtils.close();
        if (bean == null) {
            return false;
        } else {
            Ddi.ddi_innerkey_open();
            int ret = -1;

            switch (wKeyTypeEnum) {
                case MACKEY:
                    int takRealIdx = bean.getTakRealIndex();
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, takRealIdx);
                    break;
                case PINKEY:
                    int tpkRealIdx = bean.getTpkRealIndex();
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, tpkRealIdx);
                    break;
                case TDKEY:
                    int tdkRealIdx = bean.getTdkRealIndex();
                    ret = Ddi.ddi_innerkey_ioctl_key_check(1, tdkRealIdx);
                    break;
                // The encryption key is judged only by a non-zero recorded slot, without a
                // hardware check. This means a tek placed in slot 0 (master 0 on the GM path gives
                // 0 + 3 = 3, so this applies only to other mappings) reads as absent.
                case ENCRYPTIONKEY:
                    int tekRealIdx = bean.getTekRealIndex();
                    if (tekRealIdx == 0) {
                        ret = -1;
                    } else {
                        ret = 0;
                    }
                    break;
            }
            Ddi.ddi_innerkey_close();

            return ret == 0;
        }
    }

    /**
     * Deletes every key record from the database. No Ddi call is made here. Returns false only if
     * the database work throws.
     */
    @Override
    public boolean format() {
        try {
            DBUtils dbUtils = new DBUtils();
            dbUtils.deleteKey();
            dbUtils.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the database record of one master key and returns true when at least one row was
     * deleted. Hardware slots are not touched.
     */
    @Override
    public boolean deleteMKey(int realMKeyIdx) {
        try {
            DBUtils dbUtils = new DBUtils();
            int count = dbUtils.deleteBymKeyIndex(realMKeyIdx);
            dbUtils.close();
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Encrypts 16 zero bytes with the chosen work key and returns the first 4 bytes of the result.
     * With DES the 16 bytes are two blocks; with SM4 they are one. A master index of 20 or more,
     * or any failure in calcByWKey, gives null.
     */
    @Override
    public byte[] calcWKeyKCV(AlgorithmModeEnum algorithmMode, int mKeyIdx, WorkKeyTypeEnum wKeyTypeEnum) {
        if (mKeyIdx >= 20) {
            return null;
        }
        try {
            byte[] src = new byte[16];
            byte[] dst = calcByWKey(algorithmMode, mKeyIdx, wKeyTypeEnum, src, src.length, CalcModeEnum.ENCRYPT);
            if (dst != null) {
                return Arrays.copyOfRange(dst, 0, 4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pad type is not consulted. Clearing pinModeActive makes the next PIN session skip the
     * custom-layout mode that setPinpadLayout turned on.
     */
    @Override
    public int initPinPad(PinPadTypeEnum pinPadTypeEnum) {
        pinModeActive = false;
        return 0;
    }

    /**
     * Encrypts with the master key itself: DES goes to desByMKey and SM4 to encryptByMasterKeySm4,
     * and any other algorithm returns null. There is no decrypt option.
     */
    @Override
    public byte[] calcByMKey(final AlgorithmModeEnum algorithmModeEnum,
                             int mKeyId, byte[] data,
                             int len) {
        byte[] result = null;
        switch (algorithmModeEnum) {
            case DES:
                result = desByMKey(mKeyId, data, len);
                break;
            case SM4:
                result = encryptByMasterKeySm4(mKeyId, data, len);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Central work-key dispatcher used by the MAC helpers, calcWKeyKCV and encryptTrackData. DES
     * uses 8-byte padding and SM4 16-byte padding; any other algorithm returns null.
     */
    @Override
    public byte[] calcByWKey(AlgorithmModeEnum algorithmModeEnum, int realMKeyIdx, WorkKeyTypeEnum workKeyType, byte[] data, int len, CalcModeEnum workMode) {
        byte[] result = null;
        switch (algorithmModeEnum) {
            case DES:
                result = desByWKey(realMKeyIdx, workKeyType, data, len, workMode);
                break;
            case SM4:
                result = calcSm4ByWorkKey(realMKeyIdx, workKeyType, data, len, workMode);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Runs only with GM support. The output buffer has the padded length of the input.
     */
    private byte[] encryptByMasterKeySm4(int mKeyIndex, byte[] inputData, int dataLen) {
        try {
            if (!mIsSupportGM) {
                return null;
            }

            if (inputData == null || inputData.length == 0) {
                return null;
            }
            if (dataLen > inputData.length) {
                return null;
            }
            //16字节对齐
            int alignLen = ((dataLen + 15) / 16) * 16;
            // Example: dataLen 20 is rounded up to (35/16)*16 = 32, so 12 zero bytes follow the
            // data.
            byte[] dataByte = new byte[alignLen];
            System.arraycopy(inputData, 0, dataByte, 0, dataLen);
            LogUtils.debug("encryptByMKey mKeyIdx {}", mKeyIndex);

            DBUtils dbUtils = new DBUtils();
            KeyBean bean = dbUtils.queryBymKeyIndex(mKeyIndex);
            dbUtils.close();
            if (bean == null) {
                return null;
            }
            LogUtils.debug("encryptByMKey mKeyRealIdx {}", bean.getmKeyRealIndex());
            byte[] outBuf = new byte[alignLen];
            int[] outLen = new int[1];
            int ret;
            Ddi.ddi_innerkey_open();
            // The master key's real slot from the database record is passed with zero and null
            // extra arguments. Only a zero status returns outBuf.
            ret = Ddi.ddi_innerkey_nes_sm4_encrypt(0,
                    bean.getmKeyRealIndex(), (byte) 0, null,
                    dataByte, dataByte.length, outBuf, outLen);
            Ddi.ddi_innerkey_close();

            if (ret == 0) {
                return outBuf;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SM4 work-key calculation that uses the same des_encrypt and des_decrypt calls and KEY_TYPE
     * as the GM branch of desByWKey. Only the padding differs: input is rounded up to 16 bytes, so
     * 20 bytes become 32. Returns null without GM support, for empty data, an oversized dataLen, a
     * missing record or a failed Ddi call.
     */
    private byte[] calcSm4ByWorkKey(int mkeyIndex, WorkKeyTypeEnum keyType,
                                    byte[] inputData, int dataLen, CalcModeEnum calcModeEnum) {
        if (!mIsSupportGM) {
            return null;
        }

        if (inputData == null || inputData.length == 0) {
            return null;
        }
        if (dataLen > inputData.length) {
            return null;
        }
        if (dataLen > inputData.length) {
            return null;
        }
        //16字节对齐
        int alignLen = ((dataLen + 15) / 16) * 16;
        byte[] dataByte = new byte[alignLen];
        System.arraycopy(inputData, 0, dataByte, 0, dataLen);
        DBUtils dbUtils = new DBUtils();
        KeyBean bean = dbUtils.queryBymKeyIndex(mkeyIndex);
        dbUtils.close();
        if (bean == null) {
            return null;
        }
        byte[] outBuf = new byte[dataByte.length];
        int realwKeyIdx;
        // The slot is chosen by the same rule as in desByWKey: tak, tdk, tpk, or tek for any other
        // type.
        if (keyType == WorkKeyTypeEnum.MACKEY) {
            realwKeyIdx = bean.getTakRealIndex();
        } else if (keyType == WorkKeyTypeEnum.TDKEY) {
            realwKeyIdx = bean.getTdkRealIndex();
        } else if (keyType == WorkKeyTypeEnum.PINKEY) {
            realwKeyIdx = bean.getTpkRealIndex();
        } else {
            realwKeyIdx = bean.getTekRealIndex();
        }
        int ret;
        Ddi.ddi_innerkey_open();
        if (calcModeEnum == CalcModeEnum.ENCRYPT) {
            ret = Ddi.ddi_innerkey_des_encrypt(KEY_TYPE, realwKeyIdx, 0, null, dataByte, dataByte.length, outBuf);
        } else {
            ret = Ddi.ddi_innerkey_des_decrypt(KEY_TYPE, realwKeyIdx, 0, 0, null, dataByte, dataByte.length, outBuf);
        }
        Ddi.ddi_innerkey_close();
        if (ret == 0) {
            return outBuf;
        } else {
            return null;
        }
    }

    /**
     * 设置自定义键盘布局
     *
     * @param entity 各按键的位置
     * @return 如果布局数据错误, 则返回null, 否则返回一个字节数组
     */
    @Override
    public byte[] setPinpadLayout(final PinpadLayoutEntity entity) {
        try {
            // Fifteen rectangles of four ints each (left, top, right, bottom) make 60 values. They
            // are listed row by row: 1, 2, 3, cancel; 4, 5, 6, clear; 7, 8, 9, an empty cell; 0,
            // an empty cell, confirm. Empty cells are all -1. A null entity or key throws
            // NullPointerException, which the catch below does not handle.
            int[] nativelayout = new int[]{entity.getKey1().left, entity.getKey1().top, entity.getKey1().right, entity.getKey1().bottom,   //1 pos
                    entity.getKey2().left, entity.getKey2().top, entity.getKey2().right, entity.getKey2().bottom,   //2 pos
                    entity.getKey3().left, entity.getKey3().top, entity.getKey3().right, entity.getKey3().bottom,   //3 pos
                    entity.getKeyCancle().left, entity.getKeyCancle().top, entity.getKeyCancle().right, entity.getKeyCancle().bottom, //cancel pos
                    entity.getKey4().left, entity.getKey4().top, entity.getKey4().right, entity.getKey4().bottom,   //4 pos
                    entity.getKey5().left, entity.getKey5().top, entity.getKey5().right, entity.getKey5().bottom,   //5 pos
                    entity.getKey6().left, entity.getKey6().top, entity.getKey6().right, entity.getKey6().bottom,   //6 pos
                    entity.getKeyClear().left, entity.getKeyClear().top, entity.getKeyClear().right, entity.getKeyClear().bottom,   //clear pos
                    entity.getKey7().left, entity.getKey7().top, entity.getKey7().right, entity.getKey7().bottom,   //7 pos
                    entity.getKey8().left, entity.getKey8().top, entity.getKey8().right, entity.getKey8().bottom,   //8 pos
                    entity.getKey9().left, entity.getKey9().top, entity.getKey9().right, entity.getKey9().bottom,   //9 pos
                    -1, -1, -1, -1,         //empty pos
                    entity.getKey10().left, entity.getKey10().top, entity.getKey10().right, entity.getKey10().bottom, //0 pos
                    -1, -1, -1, -1,         //empty pos
                    entity.getKeyConfirm().left, entity.getKeyConfirm().top, entity.getKeyConfirm().right, entity.getKeyConfirm().bottom, //ok confirm pos
            };

            // pinModeActive becomes true only when both entering pin mode and reading the 10
            // random bytes succeed. From then on inputPin uses the hardware polling task, and
            // doOnFinishGetPinPress leaves pin mode.
            if (Ddi.ddi_enter_pinMode(2, nativelayout) != 0) {
                return null;
            } else {
                byte[] random = new byte[10];
                if (Ddi.ddi_pin_getPinRandom(random) != 0) {
                    return null;
                } else {
                    pinModeActive = true;
                    return random;
                }
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encrypts one block near the end of the data with the TD work key and returns a copy with
     * that block replaced, so inputData is not changed. DES replaces the 8 bytes that end just
     * before the last byte, and SM4 the 16 bytes that end there. Any other algorithm, too little
     * data or a failed encryption gives null.
     */
    @Override
    public byte[] encryptTrackData(final AlgorithmModeEnum algorithmMode,
                                   final int mKeyId,
                                   final byte[] inputData,
                                   final int dataLen) {
        byte[] outBuf = null;
        byte[] data = null;
        int offset = 0;
        if (algorithmMode == AlgorithmModeEnum.DES) {
            if (inputData == null ||
                    inputData.length < 9 ||
                    dataLen < 9 ||
                    inputData.length < dataLen) {
                return null;
            }
            data = Arrays.copyOfRange(inputData, 0, dataLen);
            // Example: dataLen 20 gives offset 11, so bytes 11 to 18 are encrypted and byte 19
            // stays as it was.
            offset = data.length - 9;
            byte[] src = Arrays.copyOfRange(data, offset, offset + 8);
            outBuf = calcByWKey(algorithmMode, mKeyId, WorkKeyTypeEnum.TDKEY, src, 8, CalcModeEnum.ENCRYPT);
        } else if (algorithmMode == AlgorithmModeEnum.SM4) {
            if (inputData == null ||
                    inputData.length < 17 ||
                    dataLen < 17 || inputData.length < dataLen) {
                return null;
            }
            data = Arrays.copyOfRange(inputData, 0, dataLen);
            // Example: dataLen 40 gives offset 23, so bytes 23 to 38 are encrypted and byte 39
            // stays as it was.
            offset = data.length - 17;
            byte[] src = Arrays.copyOfRange(data, offset, offset + 16);
            outBuf = calcByWKey(algorithmMode, mKeyId, WorkKeyTypeEnum.TDKEY, src, 16, CalcModeEnum.ENCRYPT);
        }
        if (outBuf != null) {
            // calcByWKey returns exactly 8 or 16 bytes here, because its input is already
            // block-sized, so the copy stays inside data.
            System.arraycopy(outBuf, 0, data, offset, outBuf.length);
        } else {
            return null;
        }
        return data;
    }

    /**
     * Passed as the first argument of ddi_innerkey_des_encrypt and ddi_innerkey_des_decrypt in
     * desByWKey and calcSm4ByWorkKey.
     */
    private static final int KEY_TYPE = 1;

    /**
     * Starts a PIN session and returns 0 once polling is scheduled. It returns -2 for a length
     * above 12 or a null listener, and -1 when busy or when setup throws. The scheduled task
     * reports keys through onSendKey and ends the session with onInputResult followed by
     * doOnFinishGetPinPress.
     */
    private int inputPin(final int[] pinLenArray,
                         final int timeout_second,
                         final OnInputPinListener listener) {
        try {
            // The caller's array is sorted in place, so its last element is the maximum. For
            // example, {6, 4, 13} becomes {4, 6, 13}, and 13 > 12 gives -2. An empty or null array
            // throws here and returns -1 from the catch.
            Arrays.sort(pinLenArray);
            if (pinLenArray[Math.max(pinLenArray.length - 1, 0)] > 12) {
                return -2;
            }

            if (listener == null) {
                return -2;
            }

            if (isInputting() || mTimer != null) {
                return -1;
            }

            // The listener is stored before the task starts, so the identity check in run()
            // matches from the first tick.
            mOnInputPinListener = listener;

            doOnStartGetPinPress(pinLenArray, timeout_second);

            mTimer = new Timer();
            // The PinControl event task runs only on a virtual pad that is not in custom-layout
            // mode. Every other case polls hardware keys with ddi_pin_input_press. Both run
            // immediately and then every 200 ms.
            mTimer.schedule(Model.isVirtualPinPad() && !pinModeActive ? new TimerTask() {
                int rc;
                int[] evt_id = new int[1];
                int[] buf_len = new int[1];
                byte[] m_evt_buf = new byte[1024];

                @Override
                public void run() {
                    // Locking the instance serialises each tick with cancelInput. The identity
                    // check lets a tick that started after the session ended or was replaced do
                    // nothing.
                    synchronized (PinPadImpl.this) {
                        if (mOnInputPinListener == listener) {
                            poll();
                        }
                    }
                }

                private void poll() {
                    // A result of 0 or less means no event, so nothing happens on that tick.
                    rc = pinControl.get_next_event(evt_id, buf_len, m_evt_buf);
                    if (rc > 0) {
                        // Event 4 is a digit: only a 0x2a placeholder is stored, so the buffer
                        // records how many digits were typed, not their values. Event 5 forwards
                        // -2 and leaves the buffer unchanged.
                        if (evt_id[0] == 4 || evt_id[0] == 5) {//下面是send_key
                            byte keyCode = -2;
                            if (evt_id[0] == 4)
                                mBos.write(keyCode = 0x2a); // 0x2a = '*'
                            listener.onSendKey(keyCode);
                            return;
                        }
                        int retCode = 0;
                        if (evt_id[0] == 1) {//下面是返回
                            retCode = -7006;
                            pinControl.exit_check();
                            pinControl.hide_surface();
                        } else if (evt_id[0] == 2 || evt_id[0] == 3) {//下面是按确认
                            // Confirm ends the session only when the typed count equals one of the
                            // allowed lengths. For example, with {4, 6}, confirm after 5 digits is
                            // ignored and confirm after 6 digits reports 0. A count of 0, which is
                            // possible only if 0 is allowed, reports -7005.
                            if (pinLenArray != null) {
                                for (int i : pinLenArray) {
                                    if (i == mBos.toByteArray().length) {
                                        pinControl.exit_check();
                                        pinControl.hide_surface();
                                        LogUtils.debug("上报确认按键");
                                        retCode = mBos.toByteArray().length > 0 ? 0 : -7005;
                                        listener.onInputResult(retCode);
                                        doOnFinishGetPinPress();
                                        return;
                                    }
                                }
                                // entered length matches none of the allowed lengths: keep waiting
                                return;
                            } else {
                                pinControl.exit_check();
                                pinControl.hide_surface();
                                retCode = mBos.toByteArray().length > 0 ? 0 : -7005;
                                listener.onInputResult(retCode);
                                doOnFinishGetPinPress();
                                return;
                            }
                        } else {
                            // Any unrecognised event closes the pad and ends the session with
                            // -7999.
                            retCode = -7999;
                            pinControl.exit_check();
                            pinControl.hide_surface();
                        }
                        listener.onInputResult(retCode);
                        doOnFinishGetPinPress();
                    }
                }
            } : new TimerTask() {
                int ret;
                byte[] keyCode = new byte[2];

                @Override
                public void run() {
                    synchronized (PinPadImpl.this) {
                        if (mOnInputPinListener == listener) {
                            poll();
                        }
                    }
                }

                private void poll() {
                    // The key buffer is cleared each tick so a stale code from an earlier read
                    // cannot be mistaken for a new key.
                    Arrays.fill(keyCode, (byte) 0);
                    ret = Ddi.ddi_pin_input_press(keyCode);
                    // Status -3 is treated as nothing to report yet, and the tick ends without
                    // output.
                    if (ret == -3) {
                        return;
                    }
                    int retCode = 0;
                    switch (ret) {
                        case 0:
                            // Enter follows the same allowed-length rule as the virtual path, and
                            // a non-matching count waits for more keys. Here the buffer holds the
                            // real key codes returned by the device.
                            if (keyCode[0] == 13) {
                                for (int i : pinLenArray) {
                                    if (i == mBos.toByteArray().length) {
                                        retCode = mBos.toByteArray().length > 0 ? 0 : -7005;
                                        listener.onInputResult(retCode);
                                        doOnFinishGetPinPress();
                                        return;
                                    }
                                }
                                return;
                            }
                            // Key 24 cancels with -7006. Key -2 empties the buffer and, like every
                            // other key, is still forwarded through onSendKey.
                            if (keyCode[0] == 24) {
                                listener.onInputResult(-7006);
                                doOnFinishGetPinPress();
                                return;
                            }

                            if (keyCode[0] == -2) {
                                mBos.reset();
                            } else {
                                mBos.write(keyCode[0]);
                            }

                            listener.onSendKey(keyCode[0]);
                            return;
                        // Status -2 maps to -7015 and -5 to -7006; other statuses map to -7999.
                        // Each of these ends the session.
                        case -2:
                            retCode = -7015;
                            break;
                        case -5:
                            listener.onInputResult(-7006);
                            doOnFinishGetPinPress();
                            return;
                        default:
                            retCode = -7999;
                            break;
                    }
                    listener.onInputResult(retCode);
                    doOnFinishGetPinPress();
                }
            }, 0, 200);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Internal callback between the polling tasks and the public methods. onSendKey fires for each
     * key, and onInputResult carries the code that ends the session, where 0 means success.
     */
    interface OnInputPinListener {
        void onSendKey(byte key);

        void onInputResult(int retCode);
    }

    /**
     * Starts the device side of a PIN session: ddi_pin_input gets the shortest and longest allowed
     * lengths, the timeout and 1. In custom-layout mode the key device is also opened. On the
     * virtual path the on-screen pad is opened, told the length range and mode, and shown. A fresh
     * mBos is created in every case.
     */
    private void doOnStartGetPinPress(int[] pinLen, int timeout_second) {
        int[] pinLenRange = Arrays.copyOf(pinLen, pinLen.length);
        Arrays.sort(pinLenRange);
        int min_len = pinLenRange[0];
        // For example, {4, 6, 12} gives a minimum of 4 and a maximum of 12.
        int max_len = pinLenRange[Math.max(pinLenRange.length - 1, 0)];

        LogUtils.debug("ddi_pin_input return {}", Ddi.ddi_pin_input(min_len, max_len, timeout_second, 1));
        if (pinModeActive)
            Ddi.ddi_key_open();
        mBos = new ByteArrayOutputStream();
        if (Model.isVirtualPinPad() && !pinModeActive) {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            pinControl.set_asterisk_count(min_len, max_len);
            pinControl.set_pinmode(loadPinMode());
            pinControl.show_new_pad();
        }
    }

    /**
     * Reads the integer "mode" from the classpath resource /assets/pinpad.properties. A missing
     * resource, a missing or empty value, or an IOException gives 0. A non-numeric value throws
     * NumberFormatException, which this method does not catch.
     */
    private int loadPinMode() {
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/assets/pinpad.properties");
            if (in != null) {
                final Properties props = new Properties();
                props.load(in);
                final String mode = props.getProperty("mode");
                if (!TextUtils.isEmpty(mode)) {
                    return Integer.valueOf(mode);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including when the value was already returned
            // from inside the try block.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    enum LocalEvent {
        NORMAL,
        CONFIRM,
        CANCEL,
        CLEAR,
        TIMEOUT,
        ERROR,
    }

    /**
     * Set only after setPinpadLayout succeeds, and cleared by initPinPad and at the end of each
     * PIN session. While it is true, inputPin takes the hardware polling task and the finish
     * helper leaves pin mode.
     */
    private boolean pinModeActive;

    /**
     * Ends a PIN session by releasing the buffer, stopping the timer, tearing down the on-screen
     * pad or leaving pin mode, and clearing the listener. It is called from inside a timer tick;
     * Timer.cancel stops later ticks and lets the current one finish.
     */
    private void doOnFinishGetPinPress() {
        try {
            mBos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mBos = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // The conditions on the on-screen pad and on pin mode exclude each other, so at most one
        // teardown block runs. The pin-mode block runs second, so the flag is still true when it
        // is checked.
        if (Model.isVirtualPinPad() && !pinModeActive) {
            pinControl.exit_check();
            pinControl.hide_surface();
            pinControl.close_pincontrol();
        }

        if (pinModeActive) {
            Ddi.ddi_exit_pinMode();
            Ddi.ddi_key_close();
            pinModeActive = false;
        }

        // Clearing the listener last makes any tick still queued fail its identity check.
        mOnInputPinListener = null;
    }

    /**
     * Opens the key device and clears pending keys before text polling starts, so keys pressed
     * earlier are not read as input.
     */
    private void doOnStartGetKey() {
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        mBos = new ByteArrayOutputStream();
    }

    /**
     * Ends a text session: it releases the shared buffer, closes the key device and stops the
     * timer, so a new PIN or text session can start.
     */
    private void doOnFinishGetKey() {
        try {
            mBos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mBos = null;
        }
        Ddi.ddi_key_close();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
