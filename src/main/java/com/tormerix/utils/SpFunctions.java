package com.tormerix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.tormerix.log.LogUtil;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.card.PosCardInfo;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PedRsaPinKey;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;

/**
 * This class wraps the POS security, card and accessory managers as int-returning calls. Output
 * arrays supplied by the caller are filled by copying the managers' buffers back, mostly only on a
 * 0 return.
 */
public class SpFunctions {
	/**
	 * These are cipher mode codes: even values encrypt and odd values decrypt, with ECB below CBC.
	 */
	public static final int PED_ECB_ENC = 0;
	public static final int PED_ECB_DEC = 1;
	public static final int PED_CBC_ENC = 2;
	public static final int PED_CBC_DEC = 3;

	public static final int PED_DES = 0;
	/**
	 * PED_DES and PED_TDES are both 0, so the algorithm field carries no difference between them.
	 * PED_AES (0x10) and PED_SM4 (0x20) match the algorithm flags listed for PedWriteKey.
	 */
	public static final int PED_TDES = 0;
	public static final int PED_AES = 16;
	public static final int PED_SM4 = 32;
	/**
	 * Key types 1 to 6 follow the source and destination type numbers listed for PedWriteKey.
	 * PED_TTK (9) lies outside that list.
	 */
	public static final int PED_TLK = 1;
	public static final int PED_TMK = 2;
	public static final int PED_TPK = 3;
	public static final int PED_TAK = 4;
	public static final int PED_TDK = 5;
	public static final int PED_TEK = 6;
	public static final int PED_TTK = 9;

	/**
	 * MAC_KEY_INDEX and TRACK_KEY_INDEX are used as TDK destinations by the four-argument
	 * PedWriteTAK and PedWriteTRK.
	 */
	public static final int PIN_KEY_INDEX = 10;
	public static final int MAC_KEY_INDEX = 11;
	public static final int TRACK_KEY_INDEX = 12;
	public static final int PROTECTKEYINDEX = 9;
	/**
	 * This has the same value as TRACK_KEY_INDEX, so both name TDK index 12 in the write methods
	 * below.
	 */
	public static final int TMPKEYINDEX = 12;

	private PosSecurityManager mPosSecurityManager = null;

	private PosCardManager mPosCardManager = null;

	private PosAccessoryManager mPosAccessoryManager = null;

	/**
	 * The three managers are obtained once here and reused by every call on this instance.
	 */
	public SpFunctions() {
		mPosSecurityManager = PosSecurityManager.getDefault();
		mPosCardManager = PosCardManager.getDefault();
		mPosAccessoryManager = PosAccessoryManager.getDefault();
	}

	/**
	 *
	 * @param version
	 *            Return of SDK version [in] data buffer that saves the SDK
	 *            version
	 * @return Always return -1
	 */
	@SuppressLint("NewApi")
	public int GetVer(byte[] version) {
		String sdkver = mPosAccessoryManager.getSdkVersion();
		if (!sdkver.isEmpty()) {
			// The StrToBCD result is copied whole, so version must be at least as long as it. An
			// empty version string leaves the buffer as it was.
			byte[] bytesver = BCDHelper.StrToBCD(sdkver);
			System.arraycopy(bytesver, 0, version, 0, bytesver.length);
		}
		
		return -1;
	}

	public String GetVer() {
		return mPosAccessoryManager.getSdkVersion();
	}

	/*******************************************************************
	Function: IccApduTransmit
	Description: Send ICCard Communication Protocol for ICCard

	Input: byte* apduLen:length of the command. byte* apduSndLen, The length
				 of apduSndBuf
			   byte* apduSndBuf:command for operation (APDU)

	Output: byte* apduRcvLen: the length of responce data
		byte* apduRcvBuf: responce data,including SW1,SW2

	Return:
			   =0: 		Success
			  <0: 		Failure return
			  -1  IFD error
			  -2  ICC is not active state
			  -3  Incorrect parameter
			  -4  No SAM module connected
			  -5  Failed to select APDU slot
			  -6 Illegal access between IFD and ICC

	********************************************************************/
	public int IccApduTransmit(byte[] apduSndBuf, int apduSndLen, byte[] apduRcvBuf, byte[] apduRcvLen) {
		int ret;
		// The receive buffers are wrapped with their full lengths. On 0 the manager's buffers are
		// copied back whole, so apduRcvBuf and apduRcvLen must be at least as long as what comes
		// back, or arraycopy throws IndexOutOfBoundsException.
		PosByteArray retValue = new PosByteArray(apduRcvBuf,apduRcvBuf.length);
		PosByteArray RcvLen = new PosByteArray(apduRcvLen,apduRcvLen.length);
		ret = mPosCardManager.transmitApduToCard(apduSndBuf, apduSndLen, retValue,
				RcvLen);
		if(ret == 0){
			System.arraycopy(retValue.buffer, 0, apduRcvBuf, 0, retValue.buffer.length);
			System.arraycopy(RcvLen.buffer, 0, apduRcvLen, 0, RcvLen.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: IccDetect
	Description: Detect smart card insertion

	Input:	 No

	Output: No

	Return:  >0:  Failure("0x12" indicates that no card is detected when the
				   detection function is terminated)
			  =0:  Success
			  -1:  Failed to operate
			  -2:  Incorrect parameter


	********************************************************************/
	public int IccDetect() {
		Bundle b = new Bundle();
		// IccDetect, MagCardCheck and PedEncryMagDetect all make this same detectCard(null, 0)
		// call, so the result does not depend on which one is used.
		int re = mPosCardManager.detectCard(null, 0);
		return re;
	}

	/*******************************************************************
	Function: IccEject
	Description: Eject smart card

	Input:	 No

	Output: NO

	Return:  >0:  Card operation failure
			  =0:  Success
			  -1:  Failure of card operation


	********************************************************************/
	public int IccEject() {
		Bundle b = new Bundle();
		b.putInt("picccard-mode", 82);
		int re = mPosCardManager.removeCard(b);
		return re;
	}

	/*******************************************************************
	Function: IccGetAtr
	Description:Power on and obtain Answer-to-Reset

	Input: NO

	Output: byte* atrData: receiving the contents of ATR, the maximum
							 length of which is 32 bytes

	Return:  >0:  Length for ATR
			  -1: Power on abnormal
			  -2: Incorrect status of processor in the positive or side socket
			  -3: IFD chip status error
			  Other failure code please find the chip information


	********************************************************************/
	public int IccGetAtr(byte[] atrData) {
		int rex;
		PosCardInfo info = new PosCardInfo(1, 0, 0, null, atrData);
		rex = mPosCardManager.getCardInfo(1,info);
		// The ATR is copied only for positive codes, which give its length. atrData must be large
		// enough to hold info.mAttribute in full.
		if (rex > 0) {
			System.arraycopy(info.mAttribute, 0, atrData, 0, info.mAttribute.length);
		}
		return rex;
	}

	/*******************************************************************
	Function: IccReset
	Description: Reset ICCard

	Input: NO

	Output: NO

	Return: 0x80: normal state but not all signals are active
			     0xC0: normal state and all the signals are active
			    <0: Failure code


	********************************************************************/
	public int IccReset() {
		int re = mPosCardManager.resetCard();
		return re;
	}

	/*******************************************************************
	Function: IccSelectSlot
	Description: select slot for IC card

	Input: int slot: 0: contactless zone; 1: contact zone; 2:SAM1; 3:SAM2; 4:SAM3; 5:SAM4

	Output: NO

	Return: >0:  Failure
			  0:  Success


	********************************************************************/
	public int IccSelectSlot(int slot) {
		int re;
		Bundle b = new Bundle();
		b.putInt("icccard-slot", slot);
		re = mPosCardManager.open(1,b);
		return re;
	}

	
	/*******************************************************************
	Function: MagCardCancel
	Description: Cancel magnetic stripe operation and exit


	Input:	No

	Output: No

	Return:	 =0: Success
			  <0: Failure


	********************************************************************/
	public int MagCardCancel() {
		int re;
		re = mPosCardManager.close();
		return re;
	}

	/*******************************************************************
	Function: MagCardCheck
	Description: Detect magnetic stripe operation

	Input: No

	Return:	 >0: Failure
			  =0: Success
			    0x00 Data not ready
				others: fail


	********************************************************************/
	public int MagCardCheck() {
		int re;
		re = mPosCardManager.detectCard(null,0);
		return re;
	}

	/*******************************************************************
	Function:  MagCardGetAllStripInfo
	Description: Not supported, always returns -1

	********************************************************************/
	public int MagCardGetAllStripInfo(byte[] trackSet) {
		return -1;
	}

	/*******************************************************************
	Function: MagCardGetSingleStripInfo
	Description: Read magnetic stripe information

	Input: byte TrackNo:  1,2,3  (1: Track 1; 2: Track 2; 3: Track 3;)

	Output: trackdata: magnetic stripe data

	Return: Number of track data. Make sure that the length of trackdata is not
		less than the number of magnetic track data.
		If there is magnetic stripe data, this function returns number of bytes of
		the magnetic stripe data;
		<=0: Return code defined in the chip of magnetic stripe device
	        -1 Parameter error

	********************************************************************/
	public int MagCardGetSingleStripInfo(int TrackNo, byte[] trackdata) {
		int rex;
		// Card type 4 is the one MagCardInit opens with its magnetic stripe options. TrackNo picks
		// the track, from 1 to 3.
		PosCardInfo info = new PosCardInfo(4, 1, TrackNo, trackdata, null);
		rex = mPosCardManager.getCardInfo(4,info);
		// A positive return is the byte count of the track data. The copy takes all of mSerialNum,
		// so trackdata must be at least that long.
		if (rex > 0) {
			System.arraycopy(info.mSerialNum, 0, trackdata, 0, info.mSerialNum.length);
		}
		return rex;
	}

	/*******************************************************************
	Function: MagCardInit
	Description: Power on magnetic stripe module, order to swipe card, <get card data>,
		 after power off magnetic stripe module.


	Input: No

	Output: No

	Return:	 =0: Success
			    <0:  failure

	********************************************************************/
	public int MagCardInit() {
		int re;
		Bundle b = new Bundle();
		// Fetch type 1 is used here. PedEncryMagInit uses type 2 together with a key index and
		// mode.
		b.putInt("magcard-fetch-data-type", 1);
		re = mPosCardManager.open(4, b);
		return re;
	}

	/**
	 * Closes the contactless (PICC) reader session.
	 */
	public int PiccClose() {
		return mPosCardManager.close();
	}

	/*******************************************************************
	Function: PedDes
	Description: Encrypted by a specified key is stored in the system.

	Input: DesMode:     0x00:encode；01:decode

		 desKeyMode:  Symmetric key modes of operation
						ECB mode : 0
						CBC mode : 2
		  byte* bufIn:  Buffer holding the data to be encrypted/decrypted
		 int keyIndex: key index

	Output: byte* bufOut: buffer will be filled with the encrypted/decrypted data

	Return: =0:  Success
	         <0: Failure return.

	********************************************************************/
	public int PedDes(int DesMode, int desKeyMode, byte[] bufIn, byte[] bufOut, int keyIndex) {
		int ret;
		PosByteArray outData = new PosByteArray(bufOut,bufOut.length);
		ret = mPosSecurityManager.PedCalDes(DesMode, keyIndex, bufIn, outData);
		int currentNum = 0;
		// The first call plus up to three retries makes at most four calls. Each failure sleeps
		// 100 ms first, so a device that keeps failing costs about 400 ms, including one last
		// sleep before the final negative code is returned.
		while (ret < 0) {
			try {
				Thread.currentThread();
				Thread.sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (currentNum >= 3) {
				return ret;
			}
			ret = mPosSecurityManager.PedCalDes(DesMode, keyIndex, bufIn, outData);
			currentNum++;
		}
		// Positive codes leave the loop at once without a retry. Only 0 copies the result back, so
		// bufOut is left as it was on any non-zero return.
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, bufOut, 0, outData.buffer.length);
		}
		return ret;
	}

	public int PedDukptDes(int KeyIdx,int iReadIndex,int iWriteIndex,byte[] ksnData,int desKeyMode,byte[] body,byte[] pedKsn,byte[] checkVal,int bodyLen){
		int ret;
		// checkVal receives the result data and pedKsn receives the KSN, both only when the call
		// returns 0.
		PosByteArray outData = new PosByteArray(checkVal,checkVal.length);
		PosByteArray Ksn = new PosByteArray(pedKsn,pedKsn.length);
		ret = mPosSecurityManager.PedDukptDes(KeyIdx, iReadIndex, ksnData, bodyLen, body, outData, Ksn);
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, checkVal, 0, outData.buffer.length);
			System.arraycopy(Ksn.buffer, 0, pedKsn, 0, Ksn.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedDukptIncreaseKsn
	Description:  DUKPT Encryption Key [KSN] increased by 1, it will automatically be updated
		in memory after increasing the key

	Input: KeyIdx: DUKPT Key Index  (2,3,4,5)

	Output: No

	Return: >0: Failure return code



	********************************************************************/
	public int PedDukptIncreaseKsn(int KeyIdx) {
		int ret;
		ret = mPosSecurityManager.PedDukptIncreaseKsn(KeyIdx);
		return ret;
	}

	/*******************************************************************
	Function:  PedEncryMagDetect
	Description:  Start to detect magnetic stripe or IC card


	Input: No

	Output: NO

	Return:  >0: Failure return code
			  0: Success


	********************************************************************/
	public int PedEncryMagDetect() {
		int ret;
		ret = mPosCardManager.detectCard(null, 0);
		return ret;
	}

	/*******************************************************************
	Function:  PedEncryMagInit
	Description:  Power on magnetic stripe module


	Input:  int TDK:  Index of TDK key index
		int mode:  Index of encryption mode  0--- track 1,2,3;  1--- track 2 ;

	Output:  No

	Return:  >0: failure
			  0: success


	********************************************************************/
	public int PedEncryMagInit(int TDK, byte mode) {
		int ret;
		Bundle b = new Bundle();
		// Fetch type 2 is sent with the TDK index and the encryption mode. The byte mode is
		// widened to int for the bundle.
		b.putInt("magcard-fetch-data-type", 2);
		b.putInt("magcard-encrypt-data-ttkidx", TDK);
		b.putInt("magcard-encrypt-data-mode", mode);
		ret = mPosCardManager.open(4, b);
		return ret;
	}

	/*******************************************************************
	Function:  PedEncryMagRead
	Description:  Read the encrypted magnetic stripe data


	Input: No

	Output: byte* TkData: TkData data buffer, with <G> separater

	Return: >0  : Failure
			  0 : Success

	********************************************************************/
	public int PedEncryMagRead(byte[] TkData) {
		int ret;
		PosCardInfo info = new PosCardInfo(4,
				2, 0, TkData ,null);
		ret = mPosCardManager.getCardInfo(4,
				info);
		// Encrypted track data is copied back from mSerialNum only on a positive return. TkData
		// must hold all of it.
		if (ret > 0) {
			System.arraycopy(info.mSerialNum, 0, TkData, 0, info.mSerialNum.length);
		}
		return ret;
	}


	/*******************************************************************
	Function: PedErase
	Description: Clears all the keys with indexes in the module

	Input: No

	Output: No

	Return:  =0: Success
			 <0: Failure code


	********************************************************************/
	public int PedErase() {
		int ret;
		ret = mPosSecurityManager.PedErase();
		return ret;
	}

	/*******************************************************************
	Function: PedGetDukptKSN
	Description: Read DUKPT key KSN from module


	Input: int  KeySrcType ： Key source type   Keysource type  0x00 built-in （62）
		 byte* ksnData: data buffer, < =10 bytes, serial data in big endian

	Output: No

	Return: =0: Success
			 !=0: Failure code. Invalid keysrc type (return -6 )


	********************************************************************/
	public int PedGetDukptKSN(int KeySrcType, byte[] ksnData) {
		int ret;
		// The KSN is copied only on 0. ksnData must be at least as long as the returned buffer.
		PosByteArray outData = new PosByteArray(ksnData,ksnData.length);
		ret = mPosSecurityManager.PedGetDukptKsn(KeySrcType, outData);
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, ksnData, 0, outData.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedGetDukptMac

	Input:  MacKeyIdx: The index of DUKPT Mac Encryption Key
	byte* bufIn:  input byte arra of encrypted data
	int DataLen:  passed to the module together with the key index

	Output: byte* bufOut:  output data buffer , data length <mac length in
					the module
	byte* KsnData:  KSN buffer, 10bytes

	Return:  =0: Success
			  !=0: Failure code

	********************************************************************/
	public int PedGetDukptMac(int MacKeyIdx, int mode, byte[] bufIn, byte[] bufOut, byte[] KsnData, int DataLen) {
		int ret;
		PosByteArray outData = new PosByteArray(bufOut,bufOut.length);
		// The MAC and KSN are copied back only on 0, and each target array must hold its whole
		// returned buffer.
		PosByteArray KsnMac = new PosByteArray(KsnData,KsnData.length);
		ret = mPosSecurityManager.PedGetMacDukpt(MacKeyIdx, DataLen, bufIn, outData, KsnMac);
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, bufOut, 0, outData.buffer.length);
			System.arraycopy(KsnMac.buffer, 0, KsnData, 0, KsnMac.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedGetKcv
	Description: Get the key check value of a key

	Input: byte keyIndexl:Input index in card reading PED (0~19)
			 byte GetKcvmode:Kcv byte number(0～16)
			 byte keyType1:  KCV mode
			 byte keyType2:  unused
			 byte* bufKcv:  buffer saves the Kcv

	Output: byte* keyInforet: Return key information

	Return:  =0: Success
			  !=0: Failure

	********************************************************************/
	public int PedGetKcv(int keyIndex, int GetKcvmode,int keyType1 ,int keyType2,byte[] bufKcv, byte[] keyInforet) {
		int ret = -1;
		// keyType1 becomes the KCV mode and bufKcv the KCV buffer. The key info is copied back
		// only on 0.
		PedKcvInfo kcvInfo = new PedKcvInfo(keyType1,bufKcv);
		PosByteArray keyInfo = new PosByteArray(keyInforet,keyInforet.length);
		ret = mPosSecurityManager.PedGetKcv(keyIndex,GetKcvmode,kcvInfo,keyInfo);
		if (ret == 0){
			System.arraycopy(keyInfo.buffer, 0, keyInforet, 0, keyInfo.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedGetMac
	Description: Through key/main key, a data block calculate out the MAC value
		and store it. Mac algorithm is the algorithm of ANSI9.19 2 DES.

	Input: byte MacKeyIdx: Input MAC Key Index
		 byte* pucData:   Input MAC Data
		 int Micro:  The length of MAC data must (multiple times), 2048 bytes.

	Output: byte* pvMac:   Output MAC Data, msc used for MAC algorithm

	Parameters:Return:	=0: Success
					<0: Failure

	********************************************************************/
	public int PedGetMac(int MacKeyIdx, int mode, byte[] pucData, byte[] pvMac, int Micro) {
		int ret;
		// Micro is passed as the data length. The MAC is copied back only on 0.
		PosByteArray outData = new PosByteArray(pvMac,pvMac.length);
		ret = mPosSecurityManager.PedGetMac(MacKeyIdx, Micro,pucData, outData);
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, pvMac, 0, outData.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedGetRandom
	Description:  Generate 8 byte random number

	Input:  unsigned int mode:  length of random number 4,8,16
	Output: byte* body:   Random number, code in ASCII

	Return: =0: success ;  <0: fail

	********************************************************************/
	public int PedGetRandom(int mode, byte[] body) {
		int ret;
		// The random bytes are copied only on 0. body must be at least as long as the returned
		// buffer.
		PosByteArray outData = new PosByteArray(body,body.length);
		ret = mPosSecurityManager.PedGetRandom(mode, outData);
		if(ret == 0){
			System.arraycopy(outData.buffer, 0, body, 0, outData.buffer.length);
		}
		return ret;
	}

	/*******************************************************************
	Function: PedPinBlock
	Description: Not supported, always returns -1

	********************************************************************/
	public int PedPinBlock(Activity Context, int pinKeyIndex, String CryptPlainTxt, String pan, byte[] pucKeyLen, byte mode, long timeout, byte[] outData) {
		return -1;
	}

/*******************************************************************
Function: PedPinDukptInit
Description: Not supported, always returns -1

********************************************************************/
	public int PedPinDukptInit(Activity Context, int PinkeyIndex, String desstr, String panstr, byte[] pucKeyLen, byte[] bufKsn,byte[] KsnData,byte mode, long TimeOut) {
		return -1;
	}

	/*******************************************************************
	Function: PedPsamPinBlockInit
	Description: Not supported, always returns -1

	********************************************************************/
	public int PedPsamPinBlockInit(byte KeyMode, byte[] szPin, byte PinLen,byte[] szPan,byte[] sKeyInfo,byte bKeyInfoLen,byte[] pszOut, byte bOutLen,long lTimeout) {
       return -1;
	}

	/*******************************************************************
	Function: define interval times
	Description:

	Input:

	Output:

	Return:  =0: Success
			  !=0: Failure

	********************************************************************/
	public int PedSetIntervaltime(int intervalTime) {
		// The same value is passed for both interval arguments.
		int ret = mPosSecurityManager.PedSetIntervalTime(intervalTime,intervalTime);
		return ret;
	}


	/*******************************************************************
	Function: PedVerifyCipherPin
	Description: According to the entered password, construct the Pin Block and
				 send to IC card  for authentication.

	Input:
		   				 	0x00 online
				 		  	0x01 offline plaintext
	            			0x02 offline RSA

		  byte* szIcCdata:  interact data buffer
			byte* szExponent:  public key exponent
			int Rec_Timeout:  timeout of pin (s)

	Output: byte keyInforet : Returned information

   Return:  =0: Success
	    	!=0: Failure Return

	********************************************************************/
	public int PedVerifyCipherPin(Activity mContext, int pinMode, String KeyStr,
                                  int PinBufLen, byte[] szRamdonNum, int RamdonNumLen, byte[] szIcCdata,
                                  int IcCdataLen, byte[] szExponent, int ExponentLen, long Rec_Timeout, int len, byte[] keyInforet) {
		int ret = -1;
        PedRsaPinKey rsakey = new PedRsaPinKey(szRamdonNum,szIcCdata,szExponent);
		// The timeout is cast from long to int, which keeps only its low 32 bits, so 4294967297L
		// arrives as 1.
		ret = mPosSecurityManager.PedVerifyCipherPin(pinMode,ExponentLen,(int)Rec_Timeout,KeyStr,rsakey);

		return ret;
	}

	/*******************************************************************
	Function: PedVerifyPlainPin
	Description: According to the entered password, construct the Pin Block and
				 send to IC card  for authentication.

	Input:  contactless
		   				 	0x00 online
				 		  	0x01 offline plaintext
	            			0x02 offline RSA

			szIcCdata:  interact data
			Rec_Timeout:  timeout of pin (s)

	Output: keyInforet : Returned information

   Return:  =0: Success
	    	!=0: Failure Return

	********************************************************************/
	public int PedVerifyPlainPin(Activity mContext, int pinMode, String KeyStr,
                                 int data, int timeout, int len, byte[] keyInforet) {
		int ret = -1;
		ret = mPosSecurityManager.PedVerifyPlainPin(pinMode,data,timeout,KeyStr);
		return ret;
	}
	public int PedWriteSM4(int keyIndex,byte[] key,int keyLen){
        byte[] kcv = new byte[5];
        // This is a plain SM4 write into TDK slot keyIndex with no KCV check.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TDK,keyIndex,PED_SM4,keyLen,key);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
    }
	/*******************************************************************
	Function: PedWriteKey
	Description:Write key

	Input:  srcKeyType: source material type
						1: LK
						2: MK/SK
						3: TPK (only support MK/SK)
						4: TAK (only support MK/SK)
						5: TDK (only support MK/SK)
						6: TEK (only support MK/SK)
		  srcKeyIdx:  source material index, refer to the index value defined in key encryption system
		  dstKeyType: destinatin key type
						 1: LK
						 2: MK/SK
						 3: TPK (only support MK/SK)
						 4: TAK (only support MK/SK)
						 5: TDK (only support MK/SK)
						 6: TEK (only support MK/SK)
		 dstKeyIdx: destination key inde, refer to the index value defined in key encryption system
		 algthfalg: Algorithm
				   0x00: 3DES
				   0x10: AES
				   0x20: SM4
		 dstKeyLen: the key data length after decryption , 8 : single length ; 16 : double length
		 mode: verification mode
			   0: without verification
			   1: TDES-ECB
			   2: SM4-ECB
		  bufIn: ciphertext
		  aucCheckBufIn: verification data

	Output: NO

   Return:  =0: Success
	   		!=0: Failure Return

	********************************************************************/



	public int PedWriteKey(int srcKeyType,int srcKeyIdx,int dstKeyType,int dstKeyIdx,
						   int algthflag,int dstKeyLen,byte[] bufIn,int mode,byte[] aucCheckBufIn) {
        LogUtil.i(SpFunctions.class,"PedWriteKey:");
        // bufIn.length is read for this log line, so bufIn must not be null even before the device
        // is called.
        LogUtil.i(SpFunctions.class,"srcKeyType:"+srcKeyType+" srcKeyIdx:"+srcKeyIdx+" dstKeyType:"+dstKeyType+" dstKeyIdx:"+dstKeyIdx+
                " algthflag:"+algthflag+" dstKeyLen:"+dstKeyLen+" bufInLen:"+bufIn.length);
        byte[] kcv=null;
        LogUtil.i(SpFunctions.class,"mode:"+mode);

        if (aucCheckBufIn!=null){
            String strCheckBufIn = BCDHelper.hex2DebugHexString(aucCheckBufIn, aucCheckBufIn.length);
            LogUtil.i(SpFunctions.class,"aucCheckBufIn:"+strCheckBufIn);
        }

        // With mode 0 the caller's check buffer is swapped for a fresh 5-byte array after it has
        // been logged, so what reaches the device in that mode never depends on aucCheckBufIn.
        if(mode==0){
            kcv = new byte[5];
            aucCheckBufIn = kcv;
        }
        // The arguments follow the device's order: source type and index, destination type and
        // index, algorithm flag, length, then key data.
        PedKeyInfo pedKeyInfo = new PedKeyInfo(srcKeyType,srcKeyIdx,dstKeyType,dstKeyIdx,algthflag,dstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo = new PedKcvInfo(mode,aucCheckBufIn);
		return mPosSecurityManager.PedWriteKey(pedKeyInfo,pedKcvInfo);
	}
    public int PedWriteKey(int dstKeyType,int dstKeyIdx,int srcKeyIdx,byte[] KeyData,int mode,byte[] aucCheckBufIn) {
        // The source type is always TMK and the algorithm always TDES. The length comes from
        // KeyData.length, so KeyData must not be null.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,srcKeyIdx, dstKeyType,
				dstKeyIdx,PED_TDES,KeyData.length,KeyData);
		byte[] kcv = null;
		// A null check buffer is replaced by a fresh 5-byte array. The mode is passed through
		// unchanged in both branches.
		if (aucCheckBufIn!=null){
			PedKcvInfo pedKcvInfo = new PedKcvInfo(mode,aucCheckBufIn);
			return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo);
		}else {
			kcv = new byte[5];
			PedKcvInfo pedKcvInfo = new PedKcvInfo(mode,kcv);
			return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo);
		}
    }

	/*******************************************************************
	Function: PedWriteKeyVar
	Description: Write dynamic master key

	Input: MasterKey:
			TKeyId: 12：tmk  ; 13： tek ; 14： istkKey
			bufIn: ciphertext

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/
	public int PedWriteKeyVar(int MasterKey, int TKeyId, int srcKeyType, int dstKeyType, byte[] bufIn, int algthfalg, int icKeyslot, byte[] aucCheckBufIn) {
		int ret = -1;
        ret = mPosSecurityManager.PedWriteKeyVar(MasterKey, TKeyId, bufIn);
		return ret;
	}

	/*******************************************************************
	Function: PedWriteProtectKeyWithoutKcv
	Description: Write plain protect key to index PROTECTKEYINDEX without KCV check

	Input: bufIn: key data
			DstKeyLen: key length

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/
	public int PedWriteProtectKeyWithoutKcv(byte[] bufIn,int DstKeyLen) {
        byte[] kcv = new byte[5];
        // This is a plain TDK write to PROTECTKEYINDEX (9) with no KCV check.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TDK,PROTECTKEYINDEX,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
		return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
	}
   public int PedWriteTEK(byte[] bufIn,int DstKeyLen) {
        byte[] kcv = new byte[5];
        // This is a plain TEK write, fixed at slot 4.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TEK,4,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
    }
	/*******************************************************************
	Function: PedWriteTAK
	Description: Writing key PK(MK/SK encryption) Key index:0~9 [0-9]

	Input: KeyIndex
	         bufIn:   ciphertext
			 DstKeyLen Length of the decrypted key

	Output: NO

	Return:  =0: Success
			 !=0: return failure

	********************************************************************/
   public int PedWriteTAK(int keyIndex,int keyType,byte[] key,int keyLen,byte[] keyinfor){
	   byte[] kcv=null;
	   int mode=0;
	   // A null keyinfor selects KCV mode 0 with a fresh 5-byte buffer. Any other array is sent as
	   // the check value with mode 1.
	   if(keyinfor==null){
		   kcv = new byte[5];
		   LogUtil.e(SpFunctions.class,"PedWriteTAK 不校验 kcv");
	   }else{
		   kcv=keyinfor;
		   mode=1;
		   LogUtil.e(SpFunctions.class,"PedWriteTAK 校验 kcv");
	   }

	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TAK,keyType,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

	   LogUtil.i(SpFunctions.class,"[pedKeyInfo] = "+ pedKeyInfo1.toString());
	   LogUtil.i(SpFunctions.class,"[pedKcvInfo] = "+ pedKcvInfo1.toString());

	   // The TDK copy is written first, under the same TMK index at slot keyType+1, so keyType 2
	   // gives TDK slot 3. Its result is dropped, so the return value reports only the TAK write.
	   PedWriteTDKByIndex(keyIndex,keyType+1,key,keyLen);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   public int PedWriteTAK(int keyIndex,byte[] key,int keyLen,byte[] keyinfor){
	   int mode=1;
	   // This follows the same rule inverted: mode starts at 1 and drops to 0 only when keyinfor
	   // is null, in which case keyinfor is replaced by a 5-byte array.
	   if(keyinfor==null){
		   LogUtil.e(SpFunctions.class,"PedWriteTAK 不校验 kcv");
		   mode=0;
		   keyinfor = new byte[5];
	   }else{
		   LogUtil.e(SpFunctions.class,"PedWriteTAK 校验 kcv");
	   }
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TAK,2,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,keyinfor);
	   // The TDK copy is decrypted under TMK keyIndex and stored at
	   // MAC_KEY_INDEX (11). Its result is dropped.
	   PedWriteTDKByIndex(keyIndex,MAC_KEY_INDEX,key,keyLen);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   /**
    * Despite the name, the key is stored as PED_TEK index 8 under TMK keyIndex, with KCV mode 0
    * and no TDK copy.
    */
   public int PedWriteTAK_NEW(int keyIndex,byte[] key,int keyLen,byte[] keyinfor){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TEK,8,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   /**
    * The key goes to TAK slot 2 under TMK keyIndex, always with KCV mode 0 and no TDK copy.
    */
   public int PedWriteTAK_NotCheck(int keyIndex,byte[] key,int keyLen){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TAK,2,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   /**
    * This is a plain write (source 0, 0) of a TDES key into TDK slot keyIndex without a KCV check.
    */
   public int PedWriteTDK(int keyIndex,byte[] key,int keyLen){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
			   PED_TDK,keyIndex,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   /**
    * The key is decrypted under TMK keyIndex and stored at TDK slot keyType. The TAK, TPK and TRK
    * writers call this with their own slot plus one.
    */
   public int PedWriteTDKByIndex(int keyIndex,int keyType,byte[] key,int keyLen){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TDK,keyType,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

   /**
    * The source is always TMK index 1 and keyIndex is the TDK destination.
    */
   public int PedWriteTDKByIndex(int keyIndex,byte[] key,int keyLen){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,1,
			   PED_TDK,keyIndex,PED_TDES,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

	public int PedWriteTAKSM4(int keyIndex,int keyType, byte[] key,int keyLen,byte[] keyinfor){
		byte[] kcv=null;
		int mode=0;
		// A null keyinfor gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
		if(keyinfor==null){
			kcv = new byte[5];
			LogUtil.e(SpFunctions.class,"PedWriteTAK 不校验 kcv");
		}else{
			kcv=keyinfor;
			mode=1;
			LogUtil.e(SpFunctions.class,"PedWriteTAK 校验 kcv");
		}
		PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
				PED_TAK,keyType,PED_SM4,keyLen,key);
		PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

		// The TDK copy is written with SM4 at keyType+1 under the same TMK before the TAK. Its
		// result is dropped.
		PedWriteTDKByIndexSM4(keyIndex,keyType+1,key,keyLen);
		return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
	}
   /**
    * This is the SM4 form of the four-argument PedWriteTDKByIndex, called by the SM4 TAK, TPK and
    * TRK writers.
    */
   public int PedWriteTDKByIndexSM4(int keyIndex,int keyType,byte[] key,int keyLen){
	   byte[] kcv = new byte[5];
	   PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
			   PED_TDK,keyType,PED_SM4,keyLen,key);
	   PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
	   return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }
    public int PedWriteTMK(byte[] bufIn,int mode,int DstKeyLen){		//创建主密钥
        byte[] kcv = new byte[5];
        // Source type and index 0 give a plain write with no decrypting key. Here mode is the
        // destination TMK slot, not a KCV mode.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TMK,mode,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
        LogUtil.e(SpFunctions.class,"PedWriteTMK PedKeyInfo = " + pedKeyInfo1.toString());
        LogUtil.e(SpFunctions.class,"PedWriteTMK PedKcvInfo = " + pedKcvInfo1.toString());
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
    }
	/*******************************************************************
	Function: PedWriteTMK
	Description: Write TDES/TEMK

	Input: MasterKey:
			bufIn: ciphertext

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/
	public int PedWriteTMK(byte[] bufIn,int Flag,int DstKeyLen,byte[] KeyCheckValue) {		//创建主密钥
		byte[] kcv=null;
        int mode=0;
        // A null KeyCheckValue means no KCV check (mode 0). Otherwise it is checked with mode 1.
        if(KeyCheckValue==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTMK 不校验 kcv");
        }else{
            kcv=KeyCheckValue;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTMK 校验 kcv");
        }
        // Unlike the three-argument overload, this one decrypts under TMK index 64 instead of
        // writing plain. Flag picks the destination TMK slot.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,64,
                PED_TMK,Flag,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

		LogUtil.i(SpFunctions.class,"[pedKeyInfo] = "+ pedKeyInfo1.toString());
        LogUtil.i(SpFunctions.class,"[pedKcvInfo] = "+ pedKcvInfo1.toString());

        int ret = mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
        LogUtil.i(SpFunctions.class,"[PedWriteTMK] = " + ret);
		return ret;
	}
    /*******************************************************************
     Function: PedWriteTMKByTlk
     Description: Write TDES/TEMK

     Input: MasterKey:
     bufIn: ciphertext

     Output: NO

     Return:  =0: Success
     !=0: Failure Return

     ********************************************************************/
    public int PedWriteTMKByTlk(byte[] bufIn, int keyIndex, int keyLen, byte[] checkValue) {        //创建主密钥
        byte[] kcv=null;
        int mode=0;
        // A null checkValue gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(checkValue==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTMK 不校验 kcv");
        }else{
            kcv=checkValue;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTMK 校验 kcv");
        }
        // The new TMK is decrypted under TLK index 1 and stored in TMK slot keyIndex.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TLK,1,
                PED_TMK, keyIndex, PED_TDES, keyLen, bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
    }

        public int PedWriteTMKSM4(byte[] bufIn,int Flag,int DstKeyLen) {        //创建主密钥
            byte[] kcv = new byte[5];
            // This is a plain SM4 write into TMK slot Flag with no KCV check.
            PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                    PED_TMK,Flag,PED_SM4,DstKeyLen,bufIn);
            PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
            return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
        }

        public int PedWriteTMKSM4(byte[] bufIn, int Flag, int DstKeyLen, byte[] checkValue) {        //创建主密钥
            byte[] kcv=null;
            int mode=0;
            // A supplied checkValue fills the KCV buffer. A null one is replaced by a fresh 5-byte
            // array.
            if(checkValue==null){
                kcv = new byte[5];
                LogUtil.e(SpFunctions.class,"PedWriteTMK 不校验 kcv");
            }else{
                kcv=checkValue;
                mode=1;
                LogUtil.e(SpFunctions.class,"PedWriteTMK 校验 kcv");
            }
            // The key is decrypted under TLK index 1 into TMK slot Flag using SM4.
            PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TLK,1,
                    PED_TMK, Flag, PED_SM4, DstKeyLen, bufIn);
            PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);
            return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);

        }
	/*******************************************************************
	Function: PedWriteTPK
	Description: Writing key PK(MK/SK encryption) Key index:0~9 [0-9]

	Input: KeyIndex
	         bufIn:   ciphertext
			 DstKeyLen Length of the decrypted key

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/
    public int PedWriteTPK(int keyIndex,int keyType,byte[] key,int keyLen,byte[] keyinfor){
        byte[] kcv=null;
        int mode=0;
        // A null keyinfor gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(keyinfor==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTPK 不校验 kcv");
        }else{
            kcv=keyinfor;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTPK 校验 kcv");
        }
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
                PED_TPK,keyType,PED_TDES,keyLen,key);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

        LogUtil.i(SpFunctions.class,"[pedKeyInfo] = "+ pedKeyInfo1.toString());
        LogUtil.i(SpFunctions.class,"[pedKcvInfo] = "+ pedKcvInfo1.toString());

        // This uses the same pairing as PedWriteTAK: the TDK copy goes to keyType+1, so keyType 1
        // gives slot 2, and its result is dropped.
        PedWriteTDKByIndex(keyIndex,keyType+1,key,keyLen);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
    }

    public int PedWriteTPK(int keyIndex, byte[] bufIn, int DstKeyLen, byte[] KeyCheckValue) {
        byte[] kcv=null;
        int mode=0;
        // A null KeyCheckValue gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(KeyCheckValue==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTPK 不校验 kcv");
        }else{
            kcv=KeyCheckValue;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTPK 校验 kcv");
        }
        // The TPK always goes to slot 1 under TMK keyIndex.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
                PED_TPK,1,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);
        // The TDK copy is written under TMK keyIndex at index 10, the same value as PIN_KEY_INDEX,
        // before the TPK. Only the TPK write's result is returned.
        PedWriteTDKByIndex(keyIndex,10,bufIn,DstKeyLen);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
    }

    public int PedWriteTPKSM4(int keyIndex,int keyType, byte[] key,int keyLen,byte[] keyinfor){
        byte[] kcv=null;
        int mode=0;
        // A null keyinfor gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(keyinfor==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTPK 不校验 kcv");
        }else{
            kcv=keyinfor;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTPK 校验 kcv");
        }
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
                PED_TPK,keyType,PED_SM4,keyLen,key);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

        // The SM4 TDK copy goes to keyType+1 under the same TMK. Its result is dropped.
        PedWriteTDKByIndexSM4(keyIndex,keyType+1,key,keyLen);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
    }

	/*******************************************************************
	Function: PedWriteTRK
	Description: Writing key PK(TDES) Key index:0~9 [0-9]

	Input: keyIndex
	         bufIn:   ciphertext
			 DstKeyLen Length of the decrypted key

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/

   public int PedWriteTRK(int keyIndex,int trackIndex,byte[] key,int keyLen,byte[] keyinfor){
       byte[] kcv=null;
       int mode=0;
       // A null keyinfor gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
       if(keyinfor==null){
           kcv = new byte[5];
           LogUtil.e(SpFunctions.class,"PedWriteTRK 不校验 kcv");
       }else{
           kcv=keyinfor;
           mode=1;
           LogUtil.e(SpFunctions.class,"PedWriteTRK 校验 kcv");
       }
       PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
               PED_TEK,trackIndex,PED_TDES,keyLen,key);
       PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

       LogUtil.i(SpFunctions.class,"[pedKeyInfo] = "+ pedKeyInfo1.toString());
       LogUtil.i(SpFunctions.class,"[pedKcvInfo] = "+ pedKcvInfo1.toString());

       // The TDK copy goes to trackIndex+1 under the same TMK, so trackIndex 6 gives TDK slot 7.
       // Its result is dropped.
       PedWriteTDKByIndex(keyIndex,trackIndex+1,key,keyLen);
       return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
   }

    public int PedWriteTRK(int keyIndex, byte[] bufIn, int DstKeyLen, byte[] checkValue) {
        byte[] kcv=null;
        int mode=0;
        // A null checkValue gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(checkValue==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTRK 不校验 kcv");
        }else{
            kcv=checkValue;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTRK 校验 kcv");
        }
        // The track key always lands in TEK slot 6 under TMK keyIndex.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
                PED_TEK,6,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);
        // TRACK_KEY_INDEX is 12, the same value as TMPKEYINDEX, so this TDK copy and
        // PedWriteTmpKeyWithoutKcv address the same TDK index.
        PedWriteTDKByIndex(keyIndex,TRACK_KEY_INDEX,bufIn,DstKeyLen);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
    }

    public int PedWriteTRKSM4(int keyIndex,int trackIndiex, byte[] key,int keyLen,byte[] keyinfor){
        byte[] kcv=null;
        int mode=0;
        // A null keyinfor gives mode 0 with a 5-byte buffer, and a supplied one gives mode 1.
        if(keyinfor==null){
            kcv = new byte[5];
            LogUtil.e(SpFunctions.class,"PedWriteTRK 不校验 kcv");
        }else{
            kcv=keyinfor;
            mode=1;
            LogUtil.e(SpFunctions.class,"PedWriteTRK 校验 kcv");
        }
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(PED_TMK,keyIndex,
                PED_TEK,trackIndiex,PED_SM4,keyLen,key);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode,kcv);

        // The SM4 TDK copy goes to trackIndiex+1 under the same TMK. Its result is dropped.
        PedWriteTDKByIndexSM4(keyIndex,trackIndiex+1,key,keyLen);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1,pedKcvInfo1);
    }


	/*******************************************************************
	Function: PedWriteTTK
	Description: Writing double length ttk to index 5

	Input: bufIn: ciphertext
			DstKeyLen: double length

	Output: NO

	Return:  =0: Success
				 !=0: Failure Return

	********************************************************************/

	public int PedWriteTTK(byte[] bufIn, int DstKeyLen) {
        byte[] kcv = new byte[5];
        // This is a plain write into TTK slot 5 with no KCV check.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TTK,5,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
        return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
    }

	/*******************************************************************
	Function: PedWriteTmpKeyWithoutKcv
	Description: Write plain temporary key to index TMPKEYINDEX
				 This function doesn't check KCV

	Input:  bufIn: key data
			DstKeyLen: 8

	Output: NO

	Return:  =0: Success
			 <0: Failure Return

	********************************************************************/

	public int PedWriteTmpKeyWithoutKcv(byte[] bufIn,int DstKeyLen) {
        byte[] kcv = new byte[5];
        // This is a plain TDK write to TMPKEYINDEX (12) with no KCV check.
        PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
                PED_TDK,TMPKEYINDEX,PED_TDES,DstKeyLen,bufIn);
        PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,kcv);
		return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
	}

	/*******************************************************************
	Function: PedWriteTIK
	Description:

	Input:  srcMkIndex: tik index
				  0~9
			srcWkIndex:
			dstWkIndex
				 dstDataByteSrc
				 bufIn: ciphertext
				 cipherdata
				 mode: KCV mode

	Output: NO

	Return:  =0: Success
			 !=0: Failure Return

	********************************************************************/

	public int PedWriteTIK(int srcMkIndex, int srcWkIndex, int dstWkIndex, byte[] dstDataByteSrc, byte[] cipherdata, int mode, int len, byte[] KeyCheckValue) {
		// KeyCheckValue goes to the device as given, together with the given mode. A null array is
		// not replaced here as it is in the PedWriteKey overloads.
		PedKcvInfo pedKcvInfo1 = new PedKcvInfo(mode, KeyCheckValue);

		return mPosSecurityManager.PedWriteTIK(srcMkIndex, srcWkIndex, dstWkIndex, dstDataByteSrc, cipherdata, pedKcvInfo1);
	}

	public int PedWriteTAKNotDecrpt(byte[] bufIn,int DstKeyLen) {

		PedKeyInfo pedKeyInfo1 = new PedKeyInfo(0,0,
				PED_TAK,2,PED_TDES,DstKeyLen,bufIn);
		// Unlike the other writers, the KCV info here carries null instead of a 5-byte buffer. The
		// mode stays 0.
		PedKcvInfo pedKcvInfo1 = new PedKcvInfo(0,null);
		return mPosSecurityManager.PedWriteKey(pedKeyInfo1, pedKcvInfo1);
	}

	/*******************************************************************
	Function: getRandom
	Description: Get random data from the PED

	Input: mode: length of random number

	Return: random data buffer
	********************************************************************/
	public PosByteArray getRandom(int mode){
		PosByteArray outData = new PosByteArray();
		// The status code is not read, so the caller gets outData whether or not the device filled
		// it.
		mPosSecurityManager.PedGetRandom(mode,outData);
		return outData;
	}

	/*******************************************************************
	Function: SysActSecurity
	Description: Not supported, always returns -1

	********************************************************************/
	public int SysActSecurity(byte[] mode) {
		PosByteArray Rmode = new PosByteArray(mode,mode.length);
		return -1;
	}

	/*******************************************************************
	Function: SysSelfCheck
	Description: Hardware self check

	Input: selfCheckType

	Return:  =0: Success
		   	<0: Failure
	********************************************************************/
	public int SysSelfCheck(int selfCheckType) {
		return mPosSecurityManager.SysHwSelfCheck(selfCheckType);

	}

	/*******************************************************************
	Function: SysSensorCheck
	Description: Not supported, always returns -1

	********************************************************************/
	public int SysSensorCheck(byte[] mode) {
		PosByteArray Rmode = new PosByteArray(mode,mode.length);
		return -1;
	}

	/*******************************************************************
	Function: SysSetDateTime
	Description: Set system date and time

	Input: date time data

	Return:  always 0
	********************************************************************/
	public int SysSetDateTime(byte[] mode) {
		mPosAccessoryManager.setDateTime(mode);
		return 0;
	}

}
