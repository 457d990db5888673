/*
 * Adapts the MemoryCardHandler interface to the Ddi driver for contact memory cards such as the
 * AT24Cxx, AT88SCxx, IS23SC1604, SLE4442 and SLE4428 families. Each operation switches on the card
 * type held in the request entity, fills the driver struct for that chip family with the address,
 * length, zone and a small chip-type code, then makes one static Ddi call. The Ddi return code is
 * turned into this class's own results: the data or a counter on success, null or -1 on failure,
 * and -2 where a card family has no such operation. Requests are independent; no card state is
 * kept between calls.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import com.dorvovan.oaf.apiv3.card.memory.EraseEntity;
import com.dorvovan.oaf.apiv3.card.memory.MemoryCardHandler;
import com.dorvovan.oaf.apiv3.card.memory.ReadECEntity;
import com.dorvovan.oaf.apiv3.card.memory.ReadEntity;
import com.dorvovan.oaf.apiv3.card.memory.UpdateECEntity;
import com.dorvovan.oaf.apiv3.card.memory.VerifyEntity;
import com.dorvovan.oaf.apiv3.card.memory.WriteEntity;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.dorvovan.oaf.apiv3.device.reader.CardTypeEnum;
import com.obmelio.ddiinterface.Ddi;
import com.obmelio.ddiinterface.struct.StrAT24CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXX;
import com.obmelio.ddiinterface.struct.StrAT88CXXReadEc;
import com.obmelio.ddiinterface.struct.StrAT88CXXVerify;
import com.obmelio.ddiinterface.struct.StrIs23sc1604;
import com.obmelio.ddiinterface.struct.StrIs23sc1604ReadRc;
import com.obmelio.ddiinterface.struct.StrIs23sc1604Verify;
import com.obmelio.ddiinterface.struct.StrSle4428;
import com.obmelio.ddiinterface.struct.StrSle4442;

import java.util.Arrays;

/**
 * Within a family, the chip-type code sent to the driver is what tells the variants apart. For
 * example AT24C01 through AT24C64 map to 0 through 6, and AT88SC101, AT88SC102 and IS23SC1604 map
 * to 0, 1 and 2. The same codes recur in every method, so a new variant needs matching cases in
 * all of them.
 */
public class DdiMemoryCardHandler implements MemoryCardHandler {

    private int slot;

    DdiMemoryCardHandler(CardSlotTypeEnum slottype) {
        slot = CardSearcher.slotIndexOf(slottype);
    }

    @Override
    public byte[] read(ReadEntity readEntity) {
        // The driver returns the number of bytes it read through this one-element array, used as
        // an out-parameter.
        int[] outlen = new int[1];
        // Stays null unless the driver call returns 0, so the caller sees null both for a failed
        // read and for an unsupported card type.
        byte[] rspOut = null;
        CardTypeEnum cardType = readEntity.getCardType();
        int ret = -1;
        byte[] outdata;
        StrAT24CXX strAT24CXX;
        // Each case sizes its own buffer from the requested read length; a negative length throws
        // NegativeArraySizeException before the driver is called.
        switch (cardType) {
            case AT24C01:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                // Type 0 selects AT24C01 in the shared AT24CXX read; the cases below step the code
                // by one per size, up to 6 for AT24C64.
                strAT24CXX.setType(0);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C02:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(1);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C04:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(2);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C08:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(3);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C16:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(4);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C32:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(5);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT24C64:
                outdata = new byte[readEntity.getReadLen()];
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(readEntity.getAddress());
                strAT24CXX.setType(6);
                strAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(strAT24CXX, outdata, outlen);
                break;
            case AT88SC101:
                // AT88SC101 and AT88SC102 are driven through the IS23SC1604 struct and call, told
                // apart only by type codes 0 and 1, with 2 for the IS23SC1604 itself.
                outdata = new byte[readEntity.getReadLen()];
                StrIs23sc1604 strIs23sc1604;
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(readEntity.getAddress());
                strIs23sc1604.setLe(readEntity.getReadLen());
                // The entity's zone selects the card zone here; the SLE cases below reuse the same
                // field with a different meaning.
                strIs23sc1604.setZoneId(readEntity.getZone());
                strIs23sc1604.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604, outdata, outlen);
                break;
            case AT88SC102:
                outdata = new byte[readEntity.getReadLen()];
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(readEntity.getAddress());
                strIs23sc1604.setLe(readEntity.getReadLen());
                strIs23sc1604.setZoneId(readEntity.getZone());
                strIs23sc1604.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604, outdata, outlen);
                break;
            case IS23SC1604:
                outdata = new byte[readEntity.getReadLen()];
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(readEntity.getAddress());
                strIs23sc1604.setLe(readEntity.getReadLen());
                strIs23sc1604.setZoneId(readEntity.getZone());
                strIs23sc1604.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(strIs23sc1604, outdata, outlen);
                break;
            case AT88SC153:
                outdata = new byte[readEntity.getReadLen()];
                // AT88SC153 and AT88SC1608 share the AT88SCXX read with type codes 1 and 2; there
                // is no case here that sends code 0.
                StrAT88CXX strAT88CXX = new StrAT88CXX();
                strAT88CXX.setAddr(readEntity.getAddress());
                strAT88CXX.setLe(readEntity.getReadLen());
                strAT88CXX.setType(1);
                strAT88CXX.setZone(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(strAT88CXX, outdata, outlen);
                break;
            case AT88SC1608:
                outdata = new byte[readEntity.getReadLen()];
                strAT88CXX = new StrAT88CXX();
                strAT88CXX.setAddr(readEntity.getAddress());
                strAT88CXX.setLe(readEntity.getReadLen());
                strAT88CXX.setType(2);
                strAT88CXX.setZone(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(strAT88CXX, outdata, outlen);
                break;
            case SLE4442:
                // This initial buffer is replaced when the area is 1, so the requested length has
                // no effect for that area.
                outdata = new byte[readEntity.getReadLen()];
                StrSle4442 strSle4442 = new StrSle4442();
                strSle4442.setAddr(readEntity.getAddress());
                strSle4442.setLe(readEntity.getReadLen());
                // For area 1 the override below sizes the buffer to the 8 bytes read. The
                // returned length then follows outlen[0], not the requested length.
                strSle4442.setArea(readEntity.getZone());
                // Area 1 is always read as 8 bytes from address 0
                if (strSle4442.getArea() == 1) {
                    outdata = new byte[8];
                    strSle4442.setAddr(0);
                    strSle4442.setLe(8);
                }
                // For other areas the requested address and length pass through unchanged.
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_read(strSle4442, outdata, outlen);
                break;
            case SLE4428:
                outdata = new byte[readEntity.getReadLen()];
                StrSle4428 strSle4428 = new StrSle4428();
                strSle4428.setAddr(readEntity.getAddress());
                strSle4428.setLe(readEntity.getReadLen());
                // For SLE4428 the zone value is passed as the protect setting rather than as a
                // zone id.
                strSle4428.setProtect(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_read(strSle4428, outdata, outlen);
                break;
            default:
                // Unknown card types return null at once, with no driver call, and so look the
                // same to the caller as a failed read.
                return null;
        }
        if (ret == 0) {
            // The copy is cut to the length the driver reported, not the length requested. For
            // example, a request for 16 bytes where the driver reports 10 yields a 10-byte array.
            // If the driver reported more than the buffer holds, Arrays.copyOfRange would pad the
            // extra bytes with zeros.
            rspOut = Arrays.copyOfRange(outdata, 0, outlen[0]);
        }
        return rspOut;
    }

    @Override
    public int reset(CardTypeEnum cardType) {
        // Starts false so that card types reaching the default branch report -1.
        boolean isSuccess = false;
        switch (cardType) {
            // The SLE cards have no struct; their reset calls take no arguments.
            case SLE4442:
                isSuccess = Ddi.ddi_iccpsam_ioctl_sle4442_reset() == 0;
                break;
            case SLE4428:
                isSuccess = Ddi.ddi_iccpsam_ioctl_sle4428_reset() == 0;
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx cards have no reset in this handler and report -2, which is kept apart
                // from a driver failure.
                return -2;
            case AT88SC101:
            case AT88SC102:
            case IS23SC1604:
                // All three cards on the IS23SC1604 path share one reset that takes no type code,
                // so the variant is not passed to the driver here.
                isSuccess = Ddi.ddi_iccpsam_ioctl_IS23SC1604_reset() == 0;
                break;
            case AT88SC153:
                // This reset takes its own byte selector, 0 for AT88SC153 and 1 for AT88SC1608,
                // unlike the type codes 1 and 2 that the read and write structs use for the same
                // chips.
                isSuccess = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 0) == 0;
                break;
            case AT88SC1608:
                isSuccess = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 1) == 0;
                break;
            default:
                break;
        }
        // Any nonzero driver code becomes -1, so the driver's specific error is not passed on to
        // the caller.
        return isSuccess ? 0 : -1;
    }

    @Override
    public void powerOff() {
        // Makes one driver call whatever card is present, and ignores the driver's return value,
        // so the caller gets no sign of failure.
        Ddi.ddi_iccpsam_ioctl_memory_poweroff();
    }

    @Override
    public int write(WriteEntity writeEntity) {
        // Stays -1 unless a case overwrites it with the driver result.
        int ret = -1;
        CardTypeEnum cardType = writeEntity.getCardType();
        StrAT24CXX strAT24CXX;
        StrIs23sc1604 strIs23sc1604;
        StrAT88CXX strAT88CXX;
        switch (cardType) {
            case AT24C01:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(0);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                // The write length goes both into the struct's Le field and as a separate
                // argument. The shown code does not check it against the size of the write data
                // array, so callers must keep the two consistent.
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C02:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(1);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C04:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(2);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C08:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(3);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C16:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(4);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C32:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(5);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C64:
                strAT24CXX = new StrAT24CXX();
                strAT24CXX.setAddr(writeEntity.getAddress());
                strAT24CXX.setType(6);
                strAT24CXX.setLe(writeEntity.getWriteLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_write(strAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // The IS23SC1604 path is reused for AT88SC101 with type 0, as in read, and the zone
            // selects where the data is written.
            case AT88SC101:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(writeEntity.getAddress());
                strIs23sc1604.setLe(writeEntity.getWriteLen());
                strIs23sc1604.setZoneId(writeEntity.getZone());
                strIs23sc1604.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT88SC102:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(writeEntity.getAddress());
                strIs23sc1604.setLe(writeEntity.getWriteLen());
                strIs23sc1604.setZoneId(writeEntity.getZone());
                strIs23sc1604.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case IS23SC1604:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(writeEntity.getAddress());
                strIs23sc1604.setLe(writeEntity.getWriteLen());
                strIs23sc1604.setZoneId(writeEntity.getZone());
                strIs23sc1604.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(strIs23sc1604, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT88SC153:
                strAT88CXX = new StrAT88CXX();
                strAT88CXX.setAddr(writeEntity.getAddress());
                strAT88CXX.setLe(writeEntity.getWriteLen());
                // Here the zone is set before the type, which has no effect on the struct; the
                // AT88SC153 and AT88SC1608 cases differ only in type codes 1 and 2.
                strAT88CXX.setZone(writeEntity.getZone());
                strAT88CXX.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(strAT88CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT88SC1608:
                strAT88CXX = new StrAT88CXX();
                strAT88CXX.setAddr(writeEntity.getAddress());
                strAT88CXX.setLe(writeEntity.getWriteLen());

                strAT88CXX.setZone(writeEntity.getZone());
                strAT88CXX.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(strAT88CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case SLE4442:
                StrSle4442 strSle4442 = new StrSle4442();
                strSle4442.setAddr(writeEntity.getAddress());
                strSle4442.setLe(writeEntity.getWriteLen());
                // Unlike read, the SLE4442 write makes no special case for area 1; address and
                // length are sent exactly as given.
                strSle4442.setArea(writeEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_write(strSle4442, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case SLE4428:
                StrSle4428 strSle4428 = new StrSle4428();
                strSle4428.setAddr(writeEntity.getAddress());
                strSle4428.setLe(writeEntity.getWriteLen());
                // As in read, the SLE4428 zone value is sent as the protect setting.
                strSle4428.setProtect(writeEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_write(strSle4428, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            default:
                // Unsupported types return -1 here, not the -2 that erase, verify and the EC
                // methods use. A caller cannot tell an unsupported card from a failed write.
                return -1;
        }
        // Any nonzero driver code is collapsed to -1.
        return ret == 0 ? 0 : -1;
    }

    @Override
    public int earse(EraseEntity eraseEntity) {
        int ret;
        CardTypeEnum cardType = eraseEntity.getCardType();
        StrIs23sc1604 strIs23sc1604;
        // Only the three cards on the IS23SC1604 path support erase; the struct is built in the
        // switch and sent by the single call after it.
        switch (cardType) {
            case AT88SC101:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(eraseEntity.getAddress());
                strIs23sc1604.setLe(eraseEntity.getEraseLen());
                strIs23sc1604.setZoneId(eraseEntity.getZone());
                strIs23sc1604.setType(0);
                break;
            case AT88SC102:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(eraseEntity.getAddress());
                strIs23sc1604.setLe(eraseEntity.getEraseLen());
                strIs23sc1604.setZoneId(eraseEntity.getZone());
                strIs23sc1604.setType(1);
                break;
            case IS23SC1604:
                strIs23sc1604 = new StrIs23sc1604();
                strIs23sc1604.setAddr(eraseEntity.getAddress());
                strIs23sc1604.setLe(eraseEntity.getEraseLen());
                strIs23sc1604.setZoneId(eraseEntity.getZone());
                strIs23sc1604.setType(2);
                break;
            default:
                // Every other card type, including AT24Cxx, AT88SC153, AT88SC1608 and the SLE
                // cards, reports -2 without touching the driver.
                return -2;
        }
        // Reached only after one of the three cases has assigned the struct, which the compiler's
        // definite-assignment check also guarantees.
        ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_erase(strIs23sc1604);
        return ret != 0 ? -1 : 0;
    }

    @Override
    public int verify(VerifyEntity verifyEntity) {
        // On success the driver writes the value returned to the caller into outLen[0].
        int[] outLen = new int[1];
        CardTypeEnum cardType = verifyEntity.getCardType();
        int ret = -1;
        StrIs23sc1604Verify strIs23sc1604Verify;
        StrAT88CXXVerify strAT88CXXVerify;
        switch (cardType) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx cards have no password check here and report -2.
                return -2;
            case AT88SC101:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                // The password bytes, the mode and the zone are passed unchanged. The type code
                // picks the variant as in read, 0 here for AT88SC101.
                strIs23sc1604Verify.setKey(verifyEntity.getPwd());
                strIs23sc1604Verify.setMode(verifyEntity.getMode());
                strIs23sc1604Verify.setZone(verifyEntity.getZone());
                strIs23sc1604Verify.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify, outLen);
                break;
            case AT88SC102:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(verifyEntity.getPwd());
                strIs23sc1604Verify.setMode(verifyEntity.getMode());
                strIs23sc1604Verify.setZone(verifyEntity.getZone());
                strIs23sc1604Verify.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify, outLen);
                break;
            case IS23SC1604:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(verifyEntity.getPwd());
                strIs23sc1604Verify.setMode(verifyEntity.getMode());
                strIs23sc1604Verify.setZone(verifyEntity.getZone());
                strIs23sc1604Verify.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(strIs23sc1604Verify, outLen);
                break;
            case AT88SC153:
                strAT88CXXVerify = new StrAT88CXXVerify();
                strAT88CXXVerify.setType(1);
                // The zone is narrowed to a byte for the AT88SCXX index, so values above 127 wrap;
                // for example 200 becomes -56.
                strAT88CXXVerify.setIndex((byte) verifyEntity.getZone());
                strAT88CXXVerify.setMode(verifyEntity.getMode());
                strAT88CXXVerify.setKey(verifyEntity.getPwd());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(strAT88CXXVerify, outLen);
                break;
            case AT88SC1608:
                strAT88CXXVerify = new StrAT88CXXVerify();
                strAT88CXXVerify.setType(2);
                strAT88CXXVerify.setIndex((byte) verifyEntity.getZone());
                strAT88CXXVerify.setMode(verifyEntity.getMode());
                strAT88CXXVerify.setKey(verifyEntity.getPwd());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(strAT88CXXVerify, outLen);
                break;
            case SLE4442:
                // The SLE cards take only the password; the entity's zone and mode are not used
                // for them.
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_verify(verifyEntity.getPwd(), outLen);
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_verify(verifyEntity.getPwd(), outLen);
                break;
            default:
                // Unknown types leave ret at -1 and so report -1.
                break;
        }
        // On success the caller gets whatever count the driver put in outLen[0], not 0. Only the
        // failure value -1 is fixed by this method.
        return ret == 0 ? outLen[0] : -1;
    }

    @Override
    public int readEC(ReadECEntity readECEntity) {
        // Works like verify, but sends no password; the driver returns its counter through
        // outLen[0].
        int[] outLen = new int[1];
        CardTypeEnum cardType = readECEntity.getCardType();
        int ret = -1;
        StrAT88CXXReadEc strAT88CXXReadEc;
        StrIs23sc1604ReadRc strIs23sc1604ReadRc;
        switch (cardType) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            case AT88SC101:
                strIs23sc1604ReadRc = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc.setType(0);
                strIs23sc1604ReadRc.setMode(readECEntity.getMode());
                strIs23sc1604ReadRc.setZone(readECEntity.getZone());
                // The IS23SC1604 readec call uses a StrIs23sc1604ReadRc struct and takes the mode,
                // zone and the same 0, 1, 2 type codes as the other methods.
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc, outLen);
                break;
            case AT88SC102:
                strIs23sc1604ReadRc = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc.setType(1);
                strIs23sc1604ReadRc.setMode(readECEntity.getMode());
                strIs23sc1604ReadRc.setZone(readECEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc, outLen);
                break;
            case IS23SC1604:
                strIs23sc1604ReadRc = new StrIs23sc1604ReadRc();
                strIs23sc1604ReadRc.setType(2);
                strIs23sc1604ReadRc.setMode(readECEntity.getMode());
                strIs23sc1604ReadRc.setZone(readECEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(strIs23sc1604ReadRc, outLen);
                break;
            case AT88SC153:
                strAT88CXXReadEc = new StrAT88CXXReadEc();
                strAT88CXXReadEc.setType(1);
                // As in verify, the zone becomes a byte index, with the same wrap above 127.
                strAT88CXXReadEc.setIndex((byte) readECEntity.getZone());
                strAT88CXXReadEc.setMode(readECEntity.getMode());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(strAT88CXXReadEc, outLen);
                break;
            case AT88SC1608:
                strAT88CXXReadEc = new StrAT88CXXReadEc();
                strAT88CXXReadEc.setType(2);
                strAT88CXXReadEc.setIndex((byte) readECEntity.getZone());
                strAT88CXXReadEc.setMode(readECEntity.getMode());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(strAT88CXXReadEc, outLen);
                break;
            case SLE4442:
                // The SLE counter reads need no zone or mode; only the out-parameter is passed.
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_readec(outLen);
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_readec(outLen);
                break;
            default:
                break;
        }
        // Returns the driver's counter on success; failed calls and types that reach the default
        // both give -1.
        return ret == 0 ? outLen[0] : -1;
    }

    @Override
    public int updateEC(UpdateECEntity updateECEntity) {
        // Stays -1 for types that reach the default branch, so those report failure rather than
        // -2.
        int ret = -1;
        CardTypeEnum cardType = updateECEntity.getCardType();
        StrAT88CXXVerify strAT88CXXVerify;
        StrIs23sc1604Verify strIs23sc1604Verify;
        switch (cardType) {
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                return -2;
            case AT88SC101:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                // The verify structs are reused here to carry the password, mode and zone for the
                // update, and their fields are filled the same way as in verify.
                strIs23sc1604Verify.setKey(updateECEntity.getPwd());
                strIs23sc1604Verify.setMode(updateECEntity.getMode());
                strIs23sc1604Verify.setZone(updateECEntity.getZone());
                strIs23sc1604Verify.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify);
                break;
            case AT88SC102:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(updateECEntity.getPwd());
                strIs23sc1604Verify.setMode(updateECEntity.getMode());
                strIs23sc1604Verify.setZone(updateECEntity.getZone());
                strIs23sc1604Verify.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify);
                break;
            case IS23SC1604:
                strIs23sc1604Verify = new StrIs23sc1604Verify();
                strIs23sc1604Verify.setKey(updateECEntity.getPwd());
                strIs23sc1604Verify.setMode(updateECEntity.getMode());
                strIs23sc1604Verify.setZone(updateECEntity.getZone());
                strIs23sc1604Verify.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(strIs23sc1604Verify);
                break;
            case AT88SC153:
                strAT88CXXVerify = new StrAT88CXXVerify();
                strAT88CXXVerify.setType(1);
                strAT88CXXVerify.setIndex((byte) updateECEntity.getZone());
                strAT88CXXVerify.setMode(updateECEntity.getMode());
                strAT88CXXVerify.setKey(updateECEntity.getPwd());
                // The update call takes only the struct, so no counter is returned, unlike verify
                // and readEC.
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(strAT88CXXVerify);
                break;
            case AT88SC1608:
                strAT88CXXVerify = new StrAT88CXXVerify();
                strAT88CXXVerify.setType(2);
                strAT88CXXVerify.setIndex((byte) updateECEntity.getZone());
                strAT88CXXVerify.setMode(updateECEntity.getMode());
                strAT88CXXVerify.setKey(updateECEntity.getPwd());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(strAT88CXXVerify);
                break;
            case SLE4442:
                // The SLE updates send only the password bytes; zone and mode are not passed.
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_updatesc(updateECEntity.getPwd());
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_updatesc(updateECEntity.getPwd());
                break;
            default:
                break;
        }
        // Success is reported as 0 and any nonzero driver code as -1.
        return ret == 0 ? 0 : -1;
    }
}
