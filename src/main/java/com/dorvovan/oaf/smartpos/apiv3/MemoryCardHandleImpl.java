/*
 * Adapts a generic memory-card interface to the native Ddi driver calls for contact memory cards.
 * Each operation switches on the card type from its request entity. It fills the driver struct for
 * that card family with the address, length, zone or key plus a per-model type code, calls the
 * matching Ddi function, and reduces the driver status to 0 on success or -1 on failure. The
 * supported families are AT24Cxx, the StrIs23sc1604 group (AT88SC101, AT88SC102, IS23SC1604), the
 * StrAT88CXX group (AT88SC153, AT88SC1608), SLE4442 and SLE4428. Most operations return -2 for
 * card types they do not handle. Apart from the slot number fixed at construction, the methods
 * keep no state between calls, so each call builds its own struct.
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

public class MemoryCardHandleImpl implements MemoryCardHandler{

    /**
     * Slot number that SearchCardUtils.getFactSlotNo derives from the slot enum in the
     * constructor; it is assigned once and never reassigned.
     */
    private int slot;

    /**
     * Package-private, so handlers are created only by code in this package, which supplies the
     * slot enum.
     */
    MemoryCardHandleImpl(CardSlotTypeEnum cardSlotTypeEnum){
        this.slot = SearchCardUtils.getFactSlotNo(cardSlotTypeEnum);
    }
    /**
     * 擦除数据
     *
     * @param eraseEntity 擦除实体参数
     * @return 结果代码 0：成功 其它：错误代码
     */
    @Override
    public int earse(EraseEntity eraseEntity) {
        // cardParams is still null only on the paths that return -2, so the Ddi erase call always
        // receives a filled struct.
        StrIs23sc1604 cardParams =null;
        // Only the three models sharing the StrIs23sc1604 layout can be erased; their type codes
        // 0, 1 and 2 match the ones read, write, readEC, updateEC and verify use for the same
        // models.
        switch (eraseEntity.getCardType()) {
            case AT88SC101:
                cardParams = new StrIs23sc1604();
                cardParams.setAddr(eraseEntity.getAddress());
                cardParams.setLe(eraseEntity.getEraseLen());
                cardParams.setZoneId(eraseEntity.getZone());
                // Type 0 selects AT88SC101 in the shared struct; the zone goes into zoneId and the
                // erase length into le.
                cardParams.setType(0);
                break;
            case AT88SC102:
                cardParams = new StrIs23sc1604();
                cardParams.setAddr(eraseEntity.getAddress());
                cardParams.setLe(eraseEntity.getEraseLen());
                cardParams.setZoneId(eraseEntity.getZone());
                cardParams.setType(1);
                break;
            case IS23SC1604:
                cardParams = new StrIs23sc1604();
                cardParams.setAddr(eraseEntity.getAddress());
                cardParams.setLe(eraseEntity.getEraseLen());
                cardParams.setZoneId(eraseEntity.getZone());
                cardParams.setType(2);
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
            case SLE4442:
            case SLE4428:
            case AT88SC153:
            case AT88SC1608:
            // The listed AT24Cxx, SLE and AT88SC153/1608 types share the default branch, so every
            // type outside the three above returns -2 without touching the driver.
            default:
                return -2;
        }
        // Any nonzero driver status becomes -1, so the specific driver code is not passed on; for
        // example, a driver return of 5 reaches the caller as -1.
        return  Ddi.ddi_iccpsam_ioctl_IS23SC1604_erase(cardParams)!=0?-1:0;
    }

    /**
     * 下电
     *
     */
    @Override
    public void powerOff() {
        // Makes a single driver call that takes neither a card type nor the slot, and its return
        // value is discarded, so callers get no sign of failure.
        Ddi.ddi_iccpsam_ioctl_memory_poweroff();
    }

    /**
     * 读数据
     *
     * @param readEntity 读取实体参数
     * @return 读取的数据
     */
    @Override
    public byte[] read(ReadEntity readEntity) {
        // result stays null and is the single failure value for both an unsupported card type and
        // a nonzero driver status.
        byte[] result = null;
        byte[] buffer = null;
        // One-element array used as an out parameter; the driver writes the number of bytes it
        // actually read into index 0.
        int[] lenIndicator = new int[1];
        // Every handled case overwrites ret with the driver status before the final check.
        int ret = -1;
        StrAT24CXX cardParamsAT24CXX =null;
        StrIs23sc1604 cardParamsIS23 = null;
        StrAT88CXX cardParamsAT88SCXX = null;
        StrSle4442 cardParams4442 =null;
        StrSle4428 cardParams4428 =null;
        // Every case sizes the buffer from readLen before the driver call, so a negative readLen
        // throws NegativeArraySizeException and a zero readLen gives an empty buffer.
        switch (readEntity.getCardType()) {
            // The AT24Cxx models map in capacity order to type codes 0 to 6 (01, 02, 04, 08, 16,
            // 32, 64); these cards take no zone.
            case AT24C01:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(0);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C02:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(1);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C04:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(2);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C08:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(3);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C16:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(4);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C32:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(5);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            case AT24C64:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(readEntity.getAddress());
                cardParamsAT24CXX.setType(6);
                cardParamsAT24CXX.setLe(readEntity.getReadLen());
                ret = Ddi.ddi_iccpsam_ioctl_AT24CXX_read(cardParamsAT24CXX, buffer, lenIndicator);
                break;
            // AT88SC101, AT88SC102 and IS23SC1604 share StrIs23sc1604 with type codes 0, 1 and 2,
            // and the zone goes into zoneId.
            case AT88SC101:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(readEntity.getAddress());
                cardParamsIS23.setLe(readEntity.getReadLen());
                cardParamsIS23.setZoneId(readEntity.getZone());
                cardParamsIS23.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(cardParamsIS23, buffer, lenIndicator);
                break;
            case AT88SC102:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(readEntity.getAddress());
                cardParamsIS23.setLe(readEntity.getReadLen());
                cardParamsIS23.setZoneId(readEntity.getZone());
                cardParamsIS23.setType(1);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(cardParamsIS23, buffer, lenIndicator);
                break;
            case IS23SC1604:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(readEntity.getAddress());
                cardParamsIS23.setLe(readEntity.getReadLen());
                cardParamsIS23.setZoneId(readEntity.getZone());
                cardParamsIS23.setType(2);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_read(cardParamsIS23, buffer, lenIndicator);
                break;
            // AT88SC153 and AT88SC1608 use StrAT88CXX with type codes 1 and 2, not 0 and 1, and
            // the zone goes through setZone.
            case AT88SC153:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT88SCXX = new StrAT88CXX();
                cardParamsAT88SCXX.setAddr(readEntity.getAddress());
                cardParamsAT88SCXX.setLe(readEntity.getReadLen());
                cardParamsAT88SCXX.setType(1);
                cardParamsAT88SCXX.setZone(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(cardParamsAT88SCXX, buffer, lenIndicator);
                break;
            case AT88SC1608:
                buffer = new byte[readEntity.getReadLen()];
                cardParamsAT88SCXX = new StrAT88CXX();
                cardParamsAT88SCXX.setAddr(readEntity.getAddress());
                cardParamsAT88SCXX.setLe(readEntity.getReadLen());
                cardParamsAT88SCXX.setType(2);
                cardParamsAT88SCXX.setZone(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_read(cardParamsAT88SCXX, buffer, lenIndicator);
                break;
            // For SLE4442 the entity's zone is stored as the struct's area, which is then checked
            // for the special case below.
            case SLE4442:
                buffer = new byte[readEntity.getReadLen()];
                cardParams4442 = new StrSle4442();
                cardParams4442.setAddr(readEntity.getAddress());
                cardParams4442.setLe(readEntity.getReadLen());
                cardParams4442.setArea(readEntity.getZone());
                // A zone of 1 on SLE4442 always reads 8 bytes from address 0, overriding the
                // caller's address and length. The buffer is sized to those 8 bytes, and the
                // returned length still comes from lenIndicator.
                if(cardParams4442.getArea()==1) {
                    buffer = new byte[8];
                    cardParams4442.setAddr(0);
                    cardParams4442.setLe(8);
                }
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_read(cardParams4442, buffer, lenIndicator);
                break;
            // For SLE4428 the entity's zone is passed as the protect field rather than as an area
            // or zone.
            case SLE4428:
                buffer = new byte[readEntity.getReadLen()];
                cardParams4428 = new StrSle4428();
                cardParams4428.setAddr(readEntity.getAddress());
                cardParams4428.setLe(readEntity.getReadLen());
                cardParams4428.setProtect(readEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_read(cardParams4428, buffer, lenIndicator);
                break;
            // Card types without a case return null at once, with no buffer allocated and no
            // driver call.
            default:
                return result;
        }
        // On success the buffer is trimmed to the length the driver reported. For example, readLen
        // 32 with lenIndicator[0] of 10 returns 10 bytes. Arrays.copyOfRange pads with zeros if
        // the reported length is larger than the buffer and throws IllegalArgumentException if it
        // is negative.
        return (ret==0)?Arrays.copyOfRange(buffer, 0, lenIndicator[0]):result;
    }

    /**
     * 读错误代码
     *
     * @param readECEntity 读错误代码实体参数
     * @return 错误代码
     */
    @Override
    public int readEC(ReadECEntity readECEntity) {
        int ret = -1;
        // Out parameter that receives the card's error counter from the driver.
        int[] value = new int[1];
        StrIs23sc1604ReadRc cardParamsIS23=null;
        StrAT88CXXReadEc cardParams =null;
        // Mode and zone are forwarded from the entity for the struct-based models; the SLE models
        // use neither.
        switch (readECEntity.getCardType()) {
            // Same 0, 1 and 2 type codes as in read and write, here carried in the
            // StrIs23sc1604ReadRc struct.
            case AT88SC101:
                cardParamsIS23 = new StrIs23sc1604ReadRc();
                cardParamsIS23.setType(0);
                cardParamsIS23.setMode(readECEntity.getMode());
                cardParamsIS23.setZone(readECEntity.getZone());
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(cardParamsIS23, value);
                break;
            case AT88SC102:
                cardParamsIS23 = new StrIs23sc1604ReadRc();
                cardParamsIS23.setType(1);
                cardParamsIS23.setMode(readECEntity.getMode());
                cardParamsIS23.setZone(readECEntity.getZone());
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(cardParamsIS23, value);
                break;
            case IS23SC1604:
                cardParamsIS23 = new StrIs23sc1604ReadRc();
                cardParamsIS23.setType(2);
                cardParamsIS23.setMode(readECEntity.getMode());
                cardParamsIS23.setZone(readECEntity.getZone());
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_readec(cardParamsIS23, value);
                break;
            // The zone is narrowed to a byte for the index, so values above 127 wrap; a zone of
            // 200 becomes index -56.
            case AT88SC153:
                cardParams = new StrAT88CXXReadEc();
                cardParams.setType(1);
                cardParams.setIndex((byte) readECEntity.getZone());
                cardParams.setMode(readECEntity.getMode());
                ret =  Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(cardParams, value);
                break;
            case AT88SC1608:
                cardParams = new StrAT88CXXReadEc();
                cardParams.setType(2);
                cardParams.setIndex((byte) readECEntity.getZone());
                cardParams.setMode(readECEntity.getMode());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_readec(cardParams, value);
                break;
            // The SLE4442 and SLE4428 calls take only the out value, so the entity's mode and zone
            // have no effect for these cards.
            case SLE4442:
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_readec(value);
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_readec(value);
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx cards have no error counter, so they get -2, which keeps them apart from
                // a driver failure (-1).
                return -2;
            // Card types not listed fall out of the switch with ret still at -1, so they return -1
            // without a driver call.
            default:
        }
        // On success the raw counter from value[0] is returned; any nonzero driver status gives
        // -1.
        return (ret==0)?value[0]:-1;
    }

    /**
     * 复位存储卡
     *
     * @param cardType 存储卡类型
     * @return 0：成功 其它：错误信息代码
     */
    @Override
    public int reset(CardTypeEnum cardType) {
        int ret = -1;
        // Switching on a null cardType throws NullPointerException before any driver call.
        switch (cardType) {
            // The three StrIs23sc1604 models share one reset call with no arguments, so nothing
            // here tells the driver which of them is present.
            case AT88SC101:
            case AT88SC102:
            case IS23SC1604:
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_reset();
                break;
            // The reset argument is 0 for AT88SC153 and 1 for AT88SC1608, unlike the type codes 1
            // and 2 these models use in the struct-based calls.
            case AT88SC153:
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 0);
                break;
            case AT88SC1608:
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_reset((byte) 1);
                break;
            case SLE4442:
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_reset();
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_reset();
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx types return -2 without a driver call, matching readEC, updateEC and
                // verify.
                return -2;
            default:
        }
        // Any nonzero driver status becomes -1; a type not listed also ends here with ret still at
        // -1.
        return ((ret==0)?0:-1);
    }

    /**
     * 修改密码/秘钥
     *
     * @param updateECEntity 修改密码/秘钥实体参数
     * @return 结果代码 0：成功 其它：错误代码
     */
    @Override
    public int updateEC(UpdateECEntity updateECEntity) {
        int ret = -1;
        StrIs23sc1604Verify cardParamsIS23=null;
        StrAT88CXXVerify cardParams = null;
        // Changes the stored password or key. The new key comes from getPwd, and the structs are
        // the same Verify structs that verify fills.
        switch (updateECEntity.getCardType()) {
            // StrIs23sc1604Verify carries key, mode, zone and the 0, 1 and 2 type codes shared
            // with the other operations.
            case AT88SC101:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(updateECEntity.getPwd());
                cardParamsIS23.setMode(updateECEntity.getMode());
                cardParamsIS23.setZone(updateECEntity.getZone());
                cardParamsIS23.setType(0);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(cardParamsIS23);
                break;
            case AT88SC102:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(updateECEntity.getPwd());
                cardParamsIS23.setMode(updateECEntity.getMode());
                cardParamsIS23.setZone(updateECEntity.getZone());
                cardParamsIS23.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(cardParamsIS23);
                break;
            case IS23SC1604:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(updateECEntity.getPwd());
                cardParamsIS23.setMode(updateECEntity.getMode());
                cardParamsIS23.setZone(updateECEntity.getZone());
                cardParamsIS23.setType(2);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_updatesc(cardParamsIS23);
                break;
            // The AT88 models put the zone into a byte index, with the same wrap above 127 as in
            // readEC, and use type codes 1 and 2.
            case AT88SC153:
                cardParams = new StrAT88CXXVerify();
                cardParams.setType(1);
                cardParams.setIndex((byte) updateECEntity.getZone());
                cardParams.setMode(updateECEntity.getMode());
                cardParams.setKey(updateECEntity.getPwd());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(cardParams);
                break;
            case AT88SC1608:
                cardParams = new StrAT88CXXVerify();
                cardParams.setType(2);
                cardParams.setIndex((byte) updateECEntity.getZone());
                cardParams.setMode(updateECEntity.getMode());
                cardParams.setKey(updateECEntity.getPwd());
                ret =  Ddi.ddi_iccpsam_ioctl_AT88SCXX_updatesc(cardParams);
                break;
            // The SLE models pass only the new password to the driver; mode and zone are not used.
            case SLE4442:
                ret =  Ddi.ddi_iccpsam_ioctl_sle4442_updatesc(updateECEntity.getPwd());
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_updatesc(updateECEntity.getPwd());
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx cards have no password, so -2 is returned with no driver call.
                return -2;
            // Card types not listed leave ret at -1 and so return -1.
            default:
        }
        // Success is only a driver status of 0; every other status becomes -1.
        return ((ret==0)?0:-1);
    }

    /**
     * 密码/秘钥校验
     *
     * @param verifyEntity 秘钥/密码校验实体参数
     * @return 校验错误计数结果 正数为计数值 -1为错误
     */
    @Override
    public int verify(VerifyEntity verifyEntity) {
        int ret = -1;
        // Out parameter that receives the counter the driver reports after the check.
        int[] value = new int[1];
        StrIs23sc1604Verify cardParamsIS23 =null;
        StrAT88CXXVerify cardParams = null;
        // The struct setup matches updateEC case by case; only the driver function differs, and
        // here it also fills the out value.
        switch (verifyEntity.getCardType()) {
            case AT88SC101:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(verifyEntity.getPwd());
                cardParamsIS23.setMode(verifyEntity.getMode());
                cardParamsIS23.setZone(verifyEntity.getZone());
                cardParamsIS23.setType(0);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(cardParamsIS23, value);
                break;
            case AT88SC102:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(verifyEntity.getPwd());
                cardParamsIS23.setMode(verifyEntity.getMode());
                cardParamsIS23.setZone(verifyEntity.getZone());
                cardParamsIS23.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(cardParamsIS23, value);
                break;
            case IS23SC1604:
                cardParamsIS23 = new StrIs23sc1604Verify();
                cardParamsIS23.setKey(verifyEntity.getPwd());
                cardParamsIS23.setMode(verifyEntity.getMode());
                cardParamsIS23.setZone(verifyEntity.getZone());
                cardParamsIS23.setType(2);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_verify(cardParamsIS23, value);
                break;
            // zone is narrowed to a byte for the AT88 index, so for example 300 becomes 44.
            case AT88SC153:
                cardParams = new StrAT88CXXVerify();
                cardParams.setType(1);
                cardParams.setIndex((byte) verifyEntity.getZone());
                cardParams.setMode(verifyEntity.getMode());
                cardParams.setKey(verifyEntity.getPwd());
                ret =  Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(cardParams, value);
                break;
            case AT88SC1608:
                cardParams = new StrAT88CXXVerify();
                cardParams.setType(2);
                cardParams.setIndex((byte) verifyEntity.getZone());
                cardParams.setMode(verifyEntity.getMode());
                cardParams.setKey(verifyEntity.getPwd());
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_verify(cardParams, value);
                break;
            // The SLE checks send only the password and return the counter through value.
            case SLE4442:
                ret = Ddi.ddi_iccpsam_ioctl_sle4442_verify(verifyEntity.getPwd(), value);
                break;
            case SLE4428:
                ret = Ddi.ddi_iccpsam_ioctl_sle4428_verify(verifyEntity.getPwd(), value);
                break;
            case AT24C01:
            case AT24C02:
            case AT24C04:
            case AT24C08:
            case AT24C16:
            case AT24C32:
            case AT24C64:
                // AT24Cxx types return -2 because they have no password to check.
                return -2;
            default:
        }
        // A driver status of 0 returns the counter, so a status of 0 with value 3 gives 3; a type
        // not listed or a nonzero status gives -1.
        return (ret==0)?value[0]:-1;
    }

    /**
     * 写数据
     *
     * @param writeEntity 写数据实体参数
     * @return 结果代码 0：成功 其它：错误代码
     */
    @Override
    public int write(WriteEntity writeEntity) {
        int ret = -1;
        StrAT24CXX cardParamsAT24CXX = null;
        StrIs23sc1604 cardParamsIS23 =null;
        StrAT88CXX cardParamsAT88SCXX = null;
        StrSle4442 cardParams4442 =null;
        StrSle4428 cardParams4428 =null;
        // Unlike the other operations, no card type gets -2 here: AT24Cxx is supported and any
        // other type falls to default with -1.
        switch (writeEntity.getCardType()) {
            // writeLen is set both as the struct's le and as the separate length argument, and the
            // data array is passed as given with no length check here.
            case AT24C01:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(0);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C02:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(1);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C04:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(2);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C08:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(3);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C16:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(4);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C32:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(5);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT24C64:
                cardParamsAT24CXX = new StrAT24CXX();
                cardParamsAT24CXX.setAddr(writeEntity.getAddress());
                cardParamsAT24CXX.setType(6);
                cardParamsAT24CXX.setLe(writeEntity.getWriteLen());
                ret =  Ddi.ddi_iccpsam_ioctl_AT24CXX_write(cardParamsAT24CXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // The StrIs23sc1604 models write with type codes 0, 1 and 2 and the zone as zoneId, as
            // in read and erase.
            case AT88SC101:
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(writeEntity.getAddress());
                cardParamsIS23.setLe(writeEntity.getWriteLen());
                cardParamsIS23.setZoneId(writeEntity.getZone());
                cardParamsIS23.setType(0);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(cardParamsIS23, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT88SC102:
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(writeEntity.getAddress());
                cardParamsIS23.setLe(writeEntity.getWriteLen());
                cardParamsIS23.setZoneId(writeEntity.getZone());
                cardParamsIS23.setType(1);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(cardParamsIS23, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case IS23SC1604:
                cardParamsIS23 = new StrIs23sc1604();
                cardParamsIS23.setAddr(writeEntity.getAddress());
                cardParamsIS23.setLe(writeEntity.getWriteLen());
                cardParamsIS23.setZoneId(writeEntity.getZone());
                cardParamsIS23.setType(2);
                ret =  Ddi.ddi_iccpsam_ioctl_IS23SC1604_write(cardParamsIS23, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // The AT88 models write through StrAT88CXX with type codes 1 and 2 and the zone set
            // through setZone.
            case AT88SC153:
                cardParamsAT88SCXX = new StrAT88CXX();
                cardParamsAT88SCXX.setAddr(writeEntity.getAddress());
                cardParamsAT88SCXX.setLe(writeEntity.getWriteLen());
                cardParamsAT88SCXX.setZone(writeEntity.getZone());
                cardParamsAT88SCXX.setType(1);
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(cardParamsAT88SCXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            case AT88SC1608:
                cardParamsAT88SCXX = new StrAT88CXX();
                cardParamsAT88SCXX.setAddr(writeEntity.getAddress());
                cardParamsAT88SCXX.setLe(writeEntity.getWriteLen());
                cardParamsAT88SCXX.setZone(writeEntity.getZone());
                cardParamsAT88SCXX.setType(2);
                ret = Ddi.ddi_iccpsam_ioctl_AT88SCXX_write(cardParamsAT88SCXX, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // For SLE4442 the zone becomes the area. Unlike read, area 1 gets no special address
            // or length here, so the caller's values reach the driver unchanged.
            case SLE4442:
                cardParams4442 = new StrSle4442();
                cardParams4442.setAddr(writeEntity.getAddress());
                cardParams4442.setLe(writeEntity.getWriteLen());
                cardParams4442.setArea(writeEntity.getZone());
                ret =  Ddi.ddi_iccpsam_ioctl_sle4442_write(cardParams4442, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // For SLE4428 the zone is passed as the protect field, the same mapping read uses.
            case SLE4428:
                cardParams4428 = new StrSle4428();
                cardParams4428.setAddr(writeEntity.getAddress());
                cardParams4428.setLe(writeEntity.getWriteLen());
                cardParams4428.setProtect(writeEntity.getZone());
                ret =  Ddi.ddi_iccpsam_ioctl_sle4428_write(cardParams4428, writeEntity.getWriteData(), writeEntity.getWriteLen());
                break;
            // Types without a case return -1 without a driver call, so a caller cannot tell them
            // apart from a driver failure.
            default:
                return -1;
        }
        // Any nonzero driver status is reported as -1, so the driver's own code is not passed on.
        return (ret==0)?0:-1;
    }
}
