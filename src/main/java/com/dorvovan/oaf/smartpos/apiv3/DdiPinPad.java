/*
 * Implements the PinPad contract on top of the Ddi native key and keypad calls. Each key operation
 * first looks in KeyDatabase for the record that maps a caller's master key index to real hardware
 * slots: its own slot plus the slots of its MAC (tak), PIN (tpk), data (tdk) and default (tek)
 * work keys. The write methods inject keys through Ddi and save that record only after the
 * injection succeeds; the calculation methods read the record back and give null when it is
 * missing. The newInterface flag, fixed in the constructor, chooses between the older DES-only Ddi
 * calls and newer calls that also cover SM4. PIN and text entry run a Timer that polls the keypad
 * every 200 ms and collects keys in the shared static inputBuffer. Each session ends through
 * stopInput or releaseInput, which clear the timer and buffer so another input can start.
 */
package com.dorvovan.oaf.smartpos.apiv3;

import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.pinpad.AlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.CalcModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.DesKeyModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.InputModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.MacAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.OnPinPadInputListener;
import com.dorvovan.oaf.apiv3.device.pinpad.PinAlgorithmModeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPad;
import com.dorvovan.oaf.apiv3.device.pinpad.PinPadTypeEnum;
import com.dorvovan.oaf.apiv3.device.pinpad.PinpadLayoutEntity;
import com.dorvovan.oaf.apiv3.device.pinpad.WorkKeyTypeEnum;
import com.dorvovan.oaf.smartpos.apiv3.db.KeyDatabase;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.KeyParamBean;
import com.dorvovan.oaf.smartpos.apiv3.db.bean.PlainKeyBean;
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

/**
 * Input state (timer, callback, pinModeActive) belongs to each instance, but the PinControl and
 * the input buffer are static and so shared by all instances. Only one input session per instance
 * can run at a time, because startPinInput and inputText refuse to start while a timer exists.
 */
class DdiPinPad implements PinPad {
    /**
     * Bridge between a polling task and the public listener. onKey receives each key as it is
     * read: a real key code, '*' for a virtual-pad digit, or -2. onResult receives the code that
     * ends the session, which is 0 when a PIN of an accepted length was confirmed.
     */
    interface InputCallback {
        void onKey(byte key);

        void onResult(int code);
    }

    private final String logTag = "PinPadService";
    /**
     * configurePinPad creates this afresh for each virtual-pad session, and the polling task and
     * stopInput use it. Because it is static, all instances see the same object.
     */
    private static PinControl pinControl;
    /**
     * Collects the keys of the live session. clearKeys or configurePinPad creates it, and
     * stopInput or releaseInput sets it to null, so the polling tasks may only touch it while
     * their session is running.
     */
    private static ByteArrayOutputStream inputBuffer;
    /**
     * Non-null while a polling session runs; isInputting, startPinInput and inputText treat it as
     * the busy marker.
     */
    private Timer timer;
    /**
     * Kept so that a later loadKeyByCom or cancelLoadKey can cancel a load that is still running.
     */
    private ImportMkey keyLoader;
    private InputCallback callback;
    /**
     * setPinpadLayout sets this once a custom layout and pin mode are active; initPinPad and
     * stopInput clear it. While it is true, PIN entry uses the Ddi keypad task even on a virtual
     * pad model.
     */
    private boolean pinModeActive;
    /**
     * When false, only the older DES-only Ddi calls are used and every SM4 request fails.
     */
    private boolean newInterface = false;

    DdiPinPad() {

        // This is the only place the flag is set, so a firmware change only takes effect in a new
        // instance.
        newInterface = SmartPosUtils.isFirmwareSupported();
        LogUtils.debug("{}", newInterface ? "supportNewInterface" : "not supportNewInterface");

    }

    /**
     * Turns the algorithm and key length into the code the newer Ddi key calls take. DES gives 0
     * for an 8-byte key, 1 for 16 bytes and 2 for any other length, so 24 bytes gives 2. SM4 gives
     * 3, and any other mode falls back to 0.
     */
    private byte getAlgorithmCode(AlgorithmModeEnum algorithmModeEnum, int keyLen) {
        byte algorithmCode = 0;
        switch (algorithmModeEnum) {
            case DES:
                algorithmCode = (byte) (keyLen == 8 ? 0 : keyLen == 16 ? 1 : 2);
                break;
            case SM4:
                algorithmCode = 3;
                break;
            default:
                break;
        }

        return algorithmCode;
    }

    /**
     * base method for sm4 work key encrypt / decrypt
     */
    private byte[] calcSm4ByWorkKey(final int mKeyIdx, WorkKeyTypeEnum keyTypeEnum, byte[] srcData, int srcDataLen, CalcModeEnum calcModeEnum) {
        // SM4 is only available on the newer interface, so on older firmware this returns null
        // before any key lookup.
        if (!newInterface) {
            return null;
        }
        if (srcData == null || srcData.length == 0) {
            return null;
        }
        // A length beyond the end of the array returns null instead of letting arraycopy throw.
        if (srcDataLen > srcData.length) {
            return null;
        }
        if (srcDataLen > srcData.length) {
            return null;
        }
        // Zero-pads the data to whole 16-byte SM4 blocks. For example, srcDataLen 20 gives (20 +
        // 15) / 16 * 16 = 32, while 16 stays 16.
        byte[] desData = new byte[(srcDataLen + 15) / 16 * 16];
        System.arraycopy(srcData, 0, desData, 0, srcDataLen);
        // Each lookup opens its own KeyDatabase and closes it straight after reading the record,
        // so no handle outlives the call.
        KeyDatabase keyDatabase = new KeyDatabase();
        KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
        keyDatabase.close();
        if (keyParamBean == null) {
            return null;
        }

        byte[] dstData = new byte[desData.length];
        int readIdx;
        // The work key slot comes from the record that writeWKey updated. Any key type other than
        // MAC, data or PIN uses the default (tek) slot.
        if (keyTypeEnum == WorkKeyTypeEnum.MACKEY) {
            readIdx = keyParamBean.getTakRealIndex();
        } else if (keyTypeEnum == WorkKeyTypeEnum.TDKEY) {
            readIdx = keyParamBean.getTdkRealIndex();
        } else if (keyTypeEnum == WorkKeyTypeEnum.PINKEY) {
            readIdx = keyParamBean.getTpkRealIndex();
        } else { // DEFAULT
            readIdx = keyParamBean.getTekRealIndex();
        }
        LogUtils.debug("readIdx {}", readIdx);

        // Passed to the SM4 calls as an output argument; its value is never read afterwards.
        int[] iVDate = new int[1];

        // Open and close bracket each key operation, and the result is only checked after closing,
        // so the key device is closed whether the call returned zero or not.
        Ddi.ddi_innerkey_open();
        int result;
        // Both directions use area 1, while encryptByMasterKeySm4 uses area 0 for master keys.
        if (calcModeEnum == CalcModeEnum.ENCRYPT) {
            result = Ddi.ddi_innerkey_nes_sm4_encrypt(1, readIdx, (byte) 0x00, null, desData, desData.length, dstData, iVDate);
        } else {
            result = Ddi.ddi_innerkey_nes_sm4_decrypt(1, readIdx, 0x00, (byte) 0x00, null, desData, desData.length, dstData, iVDate);
        }
        Ddi.ddi_innerkey_close();

        // Any non-zero Ddi result becomes null. On success the array has the padded length, not
        // srcDataLen.
        if (result == 0) {
            return dstData;
        }

        return null;
    }

    /**
     * base method for sm4 work key ecb mac
     */
    private byte[] calcSm4EcbMac(int mKeyIdx, byte[] srcData) {

        if (srcData == null) {
            return null;
        }
        // Zero-pads to 16-byte blocks, so 20 bytes become 32 and the loop runs two rounds.
        byte[] mData = new byte[(srcData.length + 15) / 16 * 16];
        System.arraycopy(srcData, 0, mData, 0, srcData.length);

        // Starts as 16 zero bytes, so the first XOR gives the first block unchanged. Each later
        // block is XORed in, folding the whole message into one 16-byte value before any
        // encryption.
        byte[] tmpData = new byte[16];
        for (int i = 0; i < mData.length / 16; i++) {
            tmpData = ByteUtils.xor16(tmpData, Arrays.copyOfRange(mData, i * 16, i * 16 + 16));
            if (tmpData == null) {
                return null;
            }
        }
        // Renders the 16-byte fold as 32 uppercase hex characters in ASCII. The first 16
        // characters are encrypted with the SM4 MAC key, that result is XORed with the last 16
        // characters, and the XOR is encrypted again.
        byte[] ascData = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(tmpData).toUpperCase());

        byte[] encData = calcByWKey(AlgorithmModeEnum.SM4, mKeyIdx, WorkKeyTypeEnum.MACKEY, Arrays.copyOfRange(ascData, 0, 16), 16, CalcModeEnum.ENCRYPT);
        if (encData != null) {
            byte[] xorData = ByteUtils.xor16(encData, Arrays.copyOfRange(ascData, 16, 32));
            if (xorData == null) {
                return null;
            }

            // Wipes the first ciphertext before the second encryption replaces the reference.
            Arrays.fill(encData, (byte) 0x00);

            encData = calcByWKey(AlgorithmModeEnum.SM4, mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 16, CalcModeEnum.ENCRYPT);
        }

        if (encData != null) {
            // The final 16-byte ciphertext is rendered as uppercase hex ASCII again, and its first
            // 8 characters are returned, so the MAC is 8 bytes of hex text.
            byte[] ascResult = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(encData).toUpperCase());

            byte[] mac = Arrays.copyOfRange(ascResult, 0, 8);

            return mac;
        }

        return null;
    }

    /**
     * base method for sm4 work key cbc mac
     */
    private byte[] calcSm4CbcMac(int mKeyIdx, byte[] srcData) {

        if (srcData == null) {
            return null;
        }
        // CBC chaining over zero-padded 16-byte blocks from a zero start value. Each block is
        // XORed with the previous ciphertext and encrypted with the SM4 MAC key through
        // calcByWKey, and all 16 bytes of the last ciphertext are the MAC.
        byte[] mData = new byte[(srcData.length + 15) / 16 * 16];
        System.arraycopy(srcData, 0, mData, 0, srcData.length);

        byte[] tmpData = new byte[16];
        for (int i = 0; i < mData.length / 16; i++) {
            byte[] xorData = ByteUtils.xor16(tmpData, Arrays.copyOfRange(mData, i * 16, i * 16 + 16));
            if (xorData == null) {
                return null;
            }
            // Wipes the previous chain value before the next encryption takes its place.
            Arrays.fill(tmpData, (byte) 0x00);
            tmpData = calcByWKey(AlgorithmModeEnum.SM4, mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 16, CalcModeEnum.ENCRYPT);
        }

        // A null from the last encryption means the MAC is null.
        if (tmpData != null) {
            return tmpData;

        }

        return null;
    }

    /**
     * base method for sm4 encrypt by master key
     */
    private byte[] encryptByMasterKeySm4(int mKeyIdx, byte[] srcData, int keyLen) {

        // The whole body sits in a try, so any runtime error from the lookup or the Ddi calls
        // becomes null.
        try {
            if (!newInterface) {
                return null;
            }
            if (srcData == null || srcData.length == 0) {
                return null;
            }
            // keyLen is the number of source bytes to use, not a key size, and it may not exceed
            // the array.
            if (keyLen > srcData.length) {
                return null;
            }
            // The input is padded to 16 bytes, and so is the output.
            byte[] desData = new byte[(keyLen + 15) / 16 * 16];
            System.arraycopy(srcData, 0, desData, 0, keyLen);
            LogUtils.debug("encryptByMKey mKeyIdx {}", mKeyIdx);
            KeyDatabase keyDatabase = new KeyDatabase();
            KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
            keyDatabase.close();
            if (keyParamBean == null) {
                return null;
            }
            LogUtils.debug("encryptByMKey mKeyRealIdx {}", keyParamBean.getKeyRealIndex());

            byte[] dstData = new byte[desData.length];
            // Area 0 is used for master key encryption here; the SM4 work key path uses area 1.
            byte area = 0;
            int readIdx = keyParamBean.getKeyRealIndex();
            int[] iVDate = new int[1];

            Ddi.ddi_innerkey_open();
            int result = Ddi.ddi_innerkey_nes_sm4_encrypt(area, readIdx, (byte) 0x00, null, desData, desData.length, dstData, iVDate);
            Ddi.ddi_innerkey_close();

            if (result == 0) {
                return dstData;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * base method for work key encrypt / decrypt
     */
    private byte[] calcDesByWorkKey(int mKeyIdx, WorkKeyTypeEnum keyTypeEnum, byte[] srcData, int srcDataLen, CalcModeEnum calcModeEnum) {

        // Any exception from the lookup or the Ddi calls is caught and becomes null.
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }
            if (srcDataLen > srcData.length) {
                return null;
            }
            if (srcDataLen > srcData.length) {
                return null;
            }
            // Zero-pads to 8-byte DES blocks, so 10 bytes become 16 and 8 stays 8.
            byte[] desData = new byte[(srcDataLen + 7) / 8 * 8];
            System.arraycopy(srcData, 0, desData, 0, srcDataLen);
            KeyDatabase keyDatabase = new KeyDatabase();
            KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
            keyDatabase.close();
            if (keyParamBean == null) {
                return null;
            }

            byte[] dstData = new byte[desData.length];
            int readIdx;
            // Slot selection is the same as in calcSm4ByWorkKey: MAC, data and PIN keys have their
            // own slots, and any other type uses the default slot.
            if (keyTypeEnum == WorkKeyTypeEnum.MACKEY) {
                readIdx = keyParamBean.getTakRealIndex();
            } else if (keyTypeEnum == WorkKeyTypeEnum.TDKEY) {
                readIdx = keyParamBean.getTdkRealIndex();
            } else if (keyTypeEnum == WorkKeyTypeEnum.PINKEY) {
                readIdx = keyParamBean.getTpkRealIndex();
            } else { // DEFAULT
                readIdx = keyParamBean.getTekRealIndex();
            }
            LogUtils.debug("realIdx {}", readIdx);

            // The older interface uses the generic encrypt and decrypt calls, while the newer one
            // uses the DES-specific calls with a null IV. Both work in area 1 and both fill an
            // output of the padded length.
            if (!newInterface) {
                int result;
                Ddi.ddi_innerkey_open();
                if (calcModeEnum == CalcModeEnum.ENCRYPT) {
                    result = Ddi.ddi_innerkey_encrypt(1, readIdx, desData.length, desData, dstData);
                } else {
                    result = Ddi.ddi_innerkey_decrypt(1, readIdx, desData.length, desData, dstData);
                }
                Ddi.ddi_innerkey_close();

                if (result == 0) {
                    return dstData;
                }
            } else {
                int result;
                int area = 1;
                byte[] iVDate = null;

                Ddi.ddi_innerkey_open();
                if (calcModeEnum == CalcModeEnum.ENCRYPT) {
                    result = Ddi.ddi_innerkey_des_encrypt(area, readIdx, 0, iVDate, desData, desData.length, dstData);
                } else {
                    result = Ddi.ddi_innerkey_des_decrypt(area, readIdx, 0, 0, iVDate, desData, desData.length, dstData);
                }
                Ddi.ddi_innerkey_close();

                if (result == 0) {
                    return dstData;
                }
            }

            // Reached when the chosen Ddi call returns non-zero.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * base method for encrypt by master key
     */
    private byte[] encryptByMasterKey(int mKeyIdx, byte[] srcData, int keyLen) {

        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }
            if (keyLen > srcData.length) {
                return null;
            }
            // Pads to 8-byte blocks, so keyLen 12 gives a 16-byte input and a 16-byte result.
            byte[] desData = new byte[(keyLen + 7) / 8 * 8];
            System.arraycopy(srcData, 0, desData, 0, keyLen);
            LogUtils.debug("encryptByMKey mKeyIdx {}", mKeyIdx);
            KeyDatabase keyDatabase = new KeyDatabase();
            KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
            keyDatabase.close();
            if (keyParamBean == null) {
                return null;
            }

            // A record flagged as a TMS key is used in area 1 and any other record in area 0. The
            // older paths of writeMKey and writeWKey use the same rule when they decrypt with a
            // master key.
            int area = keyParamBean.getIsTmsKey() == 1 ? 1 : 0;

            byte[] dstData = new byte[desData.length];
            int readIdx = keyParamBean.getKeyRealIndex();

            LogUtils.debug("encryptByMKey mKeyRealIdx {}", readIdx);

            Ddi.ddi_innerkey_open();
            // There is only an encrypt direction for master keys; calcByMKey offers no decryption.
            int result = Ddi.ddi_innerkey_encrypt(area, readIdx, desData.length, desData, dstData);
            Ddi.ddi_innerkey_close();

            if (result == 0) {
                return dstData;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * base method for clear input key
     */
    private void clearKeys() {
        // Opens the raw keypad, discards any keys already queued and gives inputText an empty
        // buffer. releaseInput undoes these steps.
        Ddi.ddi_key_open();
        Ddi.ddi_key_clear();
        inputBuffer = new ByteArrayOutputStream();
    }

    /**
     * base method for exiting keyboard input
     */
    private void releaseInput() {
        // Ends a text-input session: it drops the buffer, closes the keypad that clearKeys opened
        // and cancels the timer, which clears the busy state. It is called from inside the timer
        // task, and Timer.cancel still lets that current run finish.
        try {
            // Closing a ByteArrayOutputStream has no effect; what ends the buffer's use is the
            // null assignment in finally.
            inputBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            inputBuffer = null;
        }

        Ddi.ddi_key_close();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * quit pin input
     */
    private void stopInput() {
        // Ends a PIN session from startPinInput, whether it succeeded, failed or was cancelled.
        // The buffer and timer go first, then the virtual pad or pin mode is closed. callback is
        // cleared last, so any later run of the task fails its callback == inputCallback check and
        // does nothing.
        try {
            inputBuffer.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            inputBuffer = null;
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // Only a virtual-pad session opened in configurePinPad owns a PinControl to close. A
        // pin-mode session instead leaves pin mode and closes the keypad configurePinPad opened,
        // and clearing pinModeActive means a new layout must be set before the next pin-mode
        // entry.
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
        callback = null;
    }

    /**
     * Checks the lengths, stores the callback, configures the pad and starts a 200 ms polling
     * task. It returns 0 when polling has started, -2 for bad arguments, and -1 when a session is
     * already running or an exception occurs. Each path that ends the session reports one onResult
     * and then calls stopInput.
     */
    private int startPinInput(int[] pinLen, int timeoutSec, final InputCallback inputCallback) {
        try {
            // Sorting works in place and so reorders the caller's array, leaving the longest
            // allowed length last. An empty array makes pinLen[0] throw, and a null array makes
            // sort throw; the catch below turns either into -1.
            Arrays.sort(pinLen);
            int maxLen = Math.max(0, pinLen.length - 1);
            // Any allowed length above 12 is refused: {4, 14, 6} sorts to {4, 6, 14}, and 14 gives
            // -2.
            if (pinLen[maxLen] > 12) {
                return -2;
            }
            if (null == inputCallback) {
                return -2;
            }
            // Refuses with -1 while the timer is still set, even if callback has already been
            // cleared.
            if (isInputting() || timer != null) {
                return -1;
            }

            final int[] pinLength = pinLen;

            // The callback is stored before the task starts, because each run compares callback
            // with its own inputCallback and does nothing once stopInput or cancelInput has
            // cleared it.
            this.callback = inputCallback;

            configurePinPad(pinLen, timeoutSec);

            timer = new Timer();

            TimerTask task = null;
            // The PinControl task is only used when no custom layout is active. With pinModeActive
            // set, even a virtual pad model reads keys through ddi_pin_input_press.
            if (Model.isVirtualPinPad() && !pinModeActive) {
                task = new TimerTask() {
                    int result;
                    int[] keyTimes = new int[1];
                    int[] keyvalue = new int[1];
                    byte[] data = new byte[1024];

                    @Override
                    public void run() {
                        // Runs under the same instance lock that cancelInput takes, so a cancel
                        // cannot happen in the middle of a poll.
                        synchronized (DdiPinPad.this) {
                            if (callback == inputCallback) {
                                poll();
                            }
                        }
                    }

                    private void poll() {
                        // A positive result means an event arrived, and keyTimes[0] gives its
                        // kind. 1 cancels, 2 or 3 confirms, 4 is a digit, 5 is passed on as key -2
                        // without touching the buffer, and any other kind ends the session with
                        // -7999.
                        this.result = pinControl.get_next_event(this.keyTimes, this.keyvalue, this.data);
                        if (this.result > 0) {
                            if (this.keyTimes[0] != 4 && this.keyTimes[0] != 5) {
                                int code = 0;
                                if (this.keyTimes[0] == 1) { //cancel key
                                    code = -7006;
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    inputCallback.onResult(code);
                                    stopInput();
                                } else if (this.keyTimes[0] == 2 || this.keyTimes[0] == 3) { // confirm key
                                    // Confirm only succeeds when the number of entered digits
                                    // equals one of the allowed lengths. With lengths {4, 6} and
                                    // five digits entered, no length matches, so confirm is
                                    // ignored and polling goes on.
                                    if (null != pinLength) {
                                        for (int len : pinLength) {

                                            if (len == inputBuffer.toByteArray().length) {
                                                // A match with zero digits, possible when 0 is an
                                                // allowed length, reports -7005 instead of 0.
                                                code = -7005;
                                                pinControl.exit_check();
                                                pinControl.hide_surface();
                                                LogUtils.debug("上报确认按键");
                                                if (inputBuffer.toByteArray().length > 0) {
                                                    code = 0;
                                                }
                                                inputCallback.onResult(code);
                                                stopInput();
                                                return;
                                            }
                                        }

                                    } else { // any length OK
                                        code = -7005;
                                        pinControl.exit_check();
                                        pinControl.hide_surface();
                                        if (inputBuffer.toByteArray().length > 0) {
                                            code = 0;
                                        }
                                        inputCallback.onResult(code);
                                        stopInput();
                                    }
                                } else {
                                    code = -7999;
                                    pinControl.exit_check();
                                    pinControl.hide_surface();
                                    inputCallback.onResult(code);
                                    stopInput();
                                }
                            } else if (this.keyTimes[0] == 4) { // digit entered, counted as '*'
                                // The virtual pad only reports that a digit was pressed, so a '*'
                                // placeholder is stored. Confirm checks the buffer length, not its
                                // content.
                                inputBuffer.write('*');
                                inputCallback.onKey((byte) '*');
                            } else {
                                inputCallback.onKey((byte) -2);
                            }

                        }

                    }

                };

            } else {
                task = new TimerTask() {
                    int result;
                    byte[] key = new byte[2];

                    @Override
                    public void run() {
                        synchronized (DdiPinPad.this) {
                            if (callback == inputCallback) {
                                poll();
                            }
                        }
                    }

                    private void poll() {
                        int code = 0;
                        // Cleared before each read so an old key byte is never carried into the
                        // next poll.
                        Arrays.fill(key, (byte) 0x00);
                        // Result 0 carries a key in key[0], and -3 is ignored so polling
                        // continues. -5 ends the session with -7006, -2 with -7015, and any other
                        // value with -7999.
                        result = Ddi.ddi_pin_input_press(key);
                        switch (result) {
                            case 0: // valid key hit
                                if (key[0] == 0x0D) { // ENTER
                                    // ENTER is only accepted when the entered count matches an
                                    // allowed length; otherwise it is ignored and typing can go
                                    // on. A match with an empty buffer reports -7005, the same
                                    // rule as on the virtual pad.
                                    for (int len : pinLength) {
                                        if (len == inputBuffer.toByteArray().length) {
                                            if (inputBuffer.toByteArray().length > 0) {
                                                code = 0;
                                            } else {
                                                code = -7005;
                                            }
                                            inputCallback.onResult(code);
                                            stopInput();

                                            return;
                                        }
                                    }
                                } else if (key[0] == 0x18) {  // CANCEL
                                    code = -7006;
                                    inputCallback.onResult(code);
                                    stopInput();
                                } else {

                                    // Key -2 empties the buffer. Every key other than ENTER and
                                    // CANCEL, including -2, is forwarded to onKey.
                                    if (key[0] == -2) {
                                        inputBuffer.reset();
                                    } else {
                                        inputBuffer.write(key[0]);
                                    }
                                    inputCallback.onKey(key[0]);
                                }
                                break;
                            case -5:
                                code = -7006;
                                inputCallback.onResult(code);
                                stopInput();
                                break;
                            case -3:
                                break;
                            case -2:
                                code = -7015;
                                inputCallback.onResult(code);
                                stopInput();
                                break;
                            default:
                                code = -7999;
                                inputCallback.onResult(code);
                                stopInput();
                                break;
                        }
                    }
                };
            }

            // Polls at once and then every 200 ms on the Timer's own thread, so all callbacks run
            // off the caller's thread.
            timer.schedule(task, 0L, 200L);

            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was caught above.
        return -1;
    }

    /**
     * pass the parameters to ddi and open the pin control if needed
     */
    private void configurePinPad(int[] pinLen, int timeoutSec) {
        int[] tmpLen;
        // Works on a sorted copy, so the minimum and maximum are right whatever order pinLen has;
        // for example {6, 4, 12} gives 4 and 12.
        tmpLen = Arrays.copyOf(pinLen, pinLen.length);
        Arrays.sort(tmpLen);
        int minPinLength = tmpLen[0];
        int maxPinLength = tmpLen[Math.max(0, tmpLen.length - 1)];

        // The result is only logged, so a non-zero return here does not stop the session from
        // starting.
        int result = Ddi.ddi_pin_input(minPinLength, maxPinLength, timeoutSec, 1);
        LogUtils.debug("ddi_pin_input return {}", result);

        // In pin mode the keypad is opened here, and stopInput closes it again.
        if (pinModeActive) {
            Ddi.ddi_key_open();

        }
        inputBuffer = new ByteArrayOutputStream();
        // PinControl is created anew for each session, given the asterisk range and the mode from
        // pinpad.properties, and then shown.
        if (Model.isVirtualPinPad() && !pinModeActive) {
            pinControl = new PinControl();
            pinControl.open_pincontrol();
            pinControl.set_asterisk_count(minPinLength, maxPinLength);
            int pinSetPinMode = loadPinMode();
            pinControl.set_pinmode(pinSetPinMode);

            pinControl.show_new_pad();
        }
    }

    /**
     * Reads the integer property "mode" from /assets/pinpad.properties on the classpath. A missing
     * file, a missing or empty value, or an IOException leaves 0. A value that is not an integer
     * throws NumberFormatException, which the IOException catch does not handle, so it travels up
     * to startPinInput's catch and the start returns -1.
     */
    private int loadPinMode() {
        InputStream inputStream = getClass().getResourceAsStream("/assets/pinpad.properties");
        int mode = 0;
        try {
            if (null != inputStream) {
                Properties properties = new Properties();
                properties.load(inputStream);
                String modeStr = properties.getProperty("mode");
                if (!TextUtils.isEmpty(modeStr)) {
                    mode = Integer.valueOf(modeStr);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mode;
    }

    /**
     * X919 mac
     */
    private byte[] calcX919Mac(int mKeyIdx, byte[] data) {

        if (data == null) {
            return null;
        }
        // Zero-pads to 8-byte blocks, e.g. 13 bytes become 16 and give two chaining rounds.
        byte[] mData = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, mData, 0, data.length);

        KeyDatabase keyDatabase = new KeyDatabase();
        KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
        keyDatabase.close();
        if (keyParamBean == null) {
            return null;
        }
        // The log shows the master key slot, but the chaining below uses the MAC (tak) slot.
        LogUtils.debug("getMac mKeyIdx realIdx {}", keyParamBean.getKeyRealIndex());
        // Every hkey call below uses the tak slot in area 1. Half 0 is used for chaining
        // encryption, and half 1 for the final decrypt, as in an X9.19 retail MAC.
        int tmkIdx = keyParamBean.getTakRealIndex();
        int result;
        byte[] tmpData = new byte[8];

        // One open covers the whole chain, and each early return closes it before leaving.
        Ddi.ddi_innerkey_open();
        for (int i = 0; i < mData.length / 8; i++) {
            byte[] xorData = ByteUtils.xor8(tmpData, Arrays.copyOfRange(mData, i * 8, i * 8 + 8));
            if (xorData == null) {
                Ddi.ddi_innerkey_close();
                return null;
            }
            // Zeroes the old chain value before the next encryption output replaces it.
            Arrays.fill(tmpData, (byte) 0x00);

            StrHkey strHkey = new StrHkey();
            strHkey.setArea(1);
            strHkey.setIndex(tmkIdx);
            strHkey.setHalf(0);
            strHkey.setIndata(xorData);
            strHkey.setLen(xorData.length);
            result = Ddi.ddi_innerkey_ioctl_hkey_encrypt(strHkey);
            tmpData = strHkey.getOutdata();
            if (result != 0) {
                Ddi.ddi_innerkey_close();
                return null;
            }

        }

        // Final step: decrypt the last chain value with half 1, then encrypt it again with half 0.
        StrHkey strHkey = new StrHkey();
        strHkey.setArea(1);
        strHkey.setIndex(tmkIdx);
        strHkey.setHalf(1);
        strHkey.setIndata(tmpData);
        strHkey.setLen(tmpData.length);
        result = Ddi.ddi_innerkey_ioctl_hkey_decrypt(strHkey);

        if (result == 0) {
            tmpData = strHkey.getOutdata();
            StrHkey strHkey2 = new StrHkey();
            strHkey2.setArea(1);
            strHkey2.setIndex(tmkIdx);
            strHkey2.setHalf(0);
            strHkey2.setIndata(tmpData);
            strHkey2.setLen(tmpData.length);
            result = Ddi.ddi_innerkey_ioctl_hkey_encrypt(strHkey2);
            if (result == 0) {
                tmpData = strHkey2.getOutdata();
            }
        }
        Ddi.ddi_innerkey_close();

        // result holds the status of the last Ddi call made, so a failure in either final step
        // gives null.
        if (result == 0) {
            return tmpData;

        }

        return null;
    }

    /**
     * cbc mac
     */
    private byte[] calcCbcMac(int mKeyIdx, byte[] data) {

        if (data == null) {
            return null;
        }
        // Same chaining as calcSm4CbcMac, but over 8-byte blocks with the DES MAC key. All 8 bytes
        // of the last ciphertext are the MAC, and 12 input bytes pad to 16 and give two rounds.
        byte[] mData = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, mData, 0, data.length);

        byte[] tmpData = new byte[8];
        for (int i = 0; i < mData.length / 8; i++) {
            byte[] xorData = ByteUtils.xor8(tmpData, Arrays.copyOfRange(mData, i * 8, i * 8 + 8));
            if (xorData == null) {
                return null;
            }
            // Wipes the previous chain value before the next encryption replaces it.
            Arrays.fill(tmpData, (byte) 0x00);
            tmpData = calcByWKey(AlgorithmModeEnum.DES, mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 8, CalcModeEnum.ENCRYPT);
        }

        if (tmpData != null) {
            return tmpData;
        }
        return null;
    }


    /**
     * ecb mac
     */
    private byte[] calcEcbMac(int mKeyIdx, byte[] srcData) {

        if (srcData == null) {
            return null;
        }
        byte[] mData = new byte[(srcData.length + 7) / 8 * 8];
        System.arraycopy(srcData, 0, mData, 0, srcData.length);

        // Folds all padded 8-byte blocks together with XOR, with no encryption, so the message
        // becomes one 8-byte value.
        byte[] tmpData = new byte[8];
        for (int i = 0; i < mData.length / 8; i++) {
            tmpData = ByteUtils.xor8(tmpData, Arrays.copyOfRange(mData, i * 8, i * 8 + 8));
            if (tmpData == null) {
                return null;
            }
        }
        // Renders the fold as 16 uppercase hex characters in ASCII. The first 8 are encrypted with
        // the DES MAC key, XORed with the last 8, and encrypted again.
        byte[] ascData = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(tmpData).toUpperCase());

        byte[] encData = calcByWKey(AlgorithmModeEnum.DES, mKeyIdx, WorkKeyTypeEnum.MACKEY, Arrays.copyOfRange(ascData, 0, 8), 8, CalcModeEnum.ENCRYPT);
        if (encData != null) {
            byte[] xorData = ByteUtils.xor8(encData, Arrays.copyOfRange(ascData, 8, 16));
            if (xorData == null) {
                return null;
            }

            Arrays.fill(encData, (byte) 0x00);

            encData = calcByWKey(AlgorithmModeEnum.DES, mKeyIdx, WorkKeyTypeEnum.MACKEY, xorData, 8, CalcModeEnum.ENCRYPT);
        }

        if (encData != null) {
            // Only the first 8 hex characters of the last ciphertext are returned, so the MAC is 8
            // ASCII bytes.
            byte[] ascResult = ByteUtils.string2ASCIIByteArray(ByteUtils.byteArray2HexString(encData).toUpperCase());

            byte[] mac = Arrays.copyOfRange(ascResult, 0, 8);

            return mac;
        }

        return null;
    }

    @Override
    public boolean format() {
        // Clears only the index mapping; no Ddi call is made, so key slots are not touched.
        // Afterwards every lookup finds no record, so methods that need a mapped key return null,
        // false or -7001.
        try {
            KeyDatabase keyDatabase = new KeyDatabase();
            keyDatabase.clearAll();
            keyDatabase.close();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public int initPinPad(PinPadTypeEnum pinPadTypeEnum) {
        // Only drops any custom layout state. The pad type argument is ignored, and the result is
        // always 0.
        pinModeActive = false;
        return 0;
    }

    @Override
    public int writeMKey(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, byte[] cipherKey, int cipherKeyLen) {

        try {

            if (cipherKey == null || cipherKey.length == 0) {
                return -2;
            }
            // Any index from 20 upward gives -7012.
            if (mKeyIdx >= 20) {
                return -7012; // MK index out of range[0, 19]
            }
            // The key must be a whole number of 8-byte blocks, at least 8 bytes, and no longer
            // than the array; 16 passes and 12 gives -7014.
            if (cipherKeyLen > cipherKey.length || cipherKeyLen < 8 || (cipherKeyLen % 8) > 0) {
                return -7014; // Invalid master key length
            }
            LogUtils.debug("loadPlainMKey keyLen {}", cipherKeyLen);
            // Older interface: a plain DES key is injected into area 0 at a slot that
            // SmartPosUtils.getRealIndex computes from the single/double flag and the index. SM4
            // is refused with -1.
            if (!newInterface) {
                if (algorithmModeEnum == AlgorithmModeEnum.SM4) {
                    return -1;
                }
                int area = 0; // plain text
                // Any length other than 8 counts as the double form, so 16 and 24 both give flag
                // 1.
                int keyFlag = cipherKeyLen == 8 ? 0 : 1;
                int mKeyRealIdx = SmartPosUtils.getRealIndex(area, keyFlag, mKeyIdx);

                Ddi.ddi_innerkey_open();
                LogUtils.debug("loadPlainMKey mKeyIdex {} mKeyRealIdx {}", mKeyIdx, mKeyRealIdx);
                // The whole cipherKey array is passed, not only its first cipherKeyLen bytes.
                int result = Ddi.ddi_innerkey_inject(0, mKeyRealIdx, cipherKey);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    // The mapping is saved only after the injection succeeds, with TMS flag 0, so
                    // later area choices put this key in area 0.
                    KeyDatabase keyDatabase = new KeyDatabase(); // save map
                    keyDatabase.saveKeyParam(new KeyParamBean(mKeyIdx, mKeyRealIdx, 0));
                    keyDatabase.close();
                    return 0;
                }
                return -1;
            } else {
                // Newer interface: the algorithm code from getAlgorithmCode and mKeyIdx itself go
                // to ddi_innerkey_update_mk. The saved record then holds mKeyIdx in both positions
                // where the older path stores the index and the computed slot.
                Ddi.ddi_innerkey_open();
                byte algorithmCode = getAlgorithmCode(algorithmModeEnum, cipherKeyLen);
                int result = Ddi.ddi_innerkey_update_mk(algorithmCode, mKeyIdx, cipherKey, cipherKeyLen);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    KeyDatabase keyDatabase = new KeyDatabase(); // save map
                    keyDatabase.saveKeyParam(new KeyParamBean(mKeyIdx, mKeyIdx, 0));
                    keyDatabase.close();
                    return 0;
                }

                return -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int writeMKey(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, byte[] cipherKey, int cipherKeyLen, int decMKeyIdx) {
        // Loads a master key that arrives encrypted under master key decMKeyIdx; both indexes must
        // be below 20.
        if (mKeyIdx >= 20 || decMKeyIdx >= 20) {
            return -7012; // MK index out of range[0, 19]
        }
        try {
            if (cipherKey == null || cipherKey.length == 0) {
                return -2;
            }
            // Unlike the plain variant, a malformed length gives -2 here, and only a length beyond
            // the array gives -7014.
            if (cipherKeyLen < 8 || (cipherKeyLen % 8) > 0) {
                return -2;
            }
            if (cipherKeyLen > cipherKey.length) {
                return -7014; // Invalid master key length
            }
            LogUtils.debug("loadEncryptMKey keyLen {}", cipherKeyLen);
            // The database stays open to the end so the new record can be saved on the same
            // handle; each early return closes it first.
            KeyDatabase keyDatabase = new KeyDatabase();
            KeyParamBean decMKeyPara = keyDatabase.getKeyParam(decMKeyIdx);
            // The decrypting master key must already be mapped; otherwise the result is -7001.
            if (decMKeyPara == null) {
                keyDatabase.close();
                return -7001; // deMK is invalid
            }
            if (!newInterface) {
                if (algorithmModeEnum == AlgorithmModeEnum.SM4) {
                    keyDatabase.close();
                    return -1;
                }
                byte[] clearKey = new byte[cipherKeyLen];
                int keyFlag = cipherKeyLen == 8 ? 0 : 1;
                int result = -1;

                LogUtils.debug("loadEncryptMKey decMKeyIdx {} decMKeyRealIdx {}", decMKeyIdx, decMKeyPara.getKeyRealIndex());
                Ddi.ddi_innerkey_open();
                // Older path: decrypts with the decrypting key's area and slot, then calls
                // ddi_innerkey_ioctl_tkey_inject with only area 0 and the new slot; clearKey
                // itself is not passed to it.
                result = Ddi.ddi_innerkey_decrypt(decMKeyPara.getIsTmsKey() == 1 ? 1 : 0, decMKeyPara.getKeyRealIndex(), cipherKeyLen, cipherKey, clearKey);
                if (result == 0) {
                    int newMKeyRealIdx = SmartPosUtils.getRealIndex(0, keyFlag, mKeyIdx);
                    LogUtils.debug("loadEncryptMKey mKeyRealIdx {}", newMKeyRealIdx);

                    result = Ddi.ddi_innerkey_ioctl_tkey_inject(0, newMKeyRealIdx);
                    if (result == 0) {
                        // The record is saved only when both Ddi steps succeed, with TMS flag 0.
                        keyDatabase.saveKeyParam(new KeyParamBean(mKeyIdx, newMKeyRealIdx, 0));
                    }
                }
                Ddi.ddi_innerkey_close();
                keyDatabase.close();

                if (result == 0) {
                    return 0;
                }

                return -1;
            } else {
                // Newer path: the decrypt call itself receives mKeyIdx, and clearKek is a 16-byte
                // output buffer. Algorithms other than DES and SM4 give -1.
                byte[] clearKek = new byte[16];
                int result = -1;
                int outLen[] = new int[1];
                Ddi.ddi_innerkey_open();
                switch (algorithmModeEnum) {
                    case DES:
                        result = Ddi.ddi_innerkey_des_decrypt(0, decMKeyPara.getKeyRealIndex(), mKeyIdx, 0, null, cipherKey, cipherKeyLen, clearKek);
                        break;
                    case SM4:
                        result = Ddi.ddi_innerkey_nes_sm4_decrypt(0, decMKeyPara.getKeyRealIndex(), mKeyIdx, (byte) 0x00, null, cipherKey, cipherKeyLen, clearKek, outLen);
                        break;
                    default:
                        result = -1;
                        break;
                }
                if (result == 0) {

                    keyDatabase.saveKeyParam(new KeyParamBean(mKeyIdx, mKeyIdx, 0));
                }
                keyDatabase.close();
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    return 0;
                }
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public int writePlainKey(int wKeyIdx, byte[] keyData, int keyLen) {
        // Plain work keys go into their own table, read only by desByPlainKey, separate from the
        // master-key records.
        if (wKeyIdx >= 20) {
            return -7012;  // WK index out of range[0, 19]
        }
        try {
            if (keyData == null || keyData.length == 0) {
                return -2;
            }
            if (keyLen > keyData.length) {
                return -7014; // Invalid work key
            }
            if (keyLen < 8 || (keyLen % 8) > 0) {
                return -7014; // Invalid work key
            }
            if (wKeyIdx >= 20) {
                return -7012; // WK index out of range[0, 19]
            }
            int area;
            int index;
            int half;

            // The single/double flag doubles as the half argument: 8 bytes give 0 and longer keys
            // give 1.
            int keyFlag = keyLen == 8 ? 0 : 1;
            int wKeyRealIdx;
            area = 1;
            half = keyFlag;
            index = wKeyIdx;

            // plain work keys are stored from real index 80 on
            wKeyRealIdx = SmartPosUtils.getRealIndex(area, half, index) + 80;

            Ddi.ddi_innerkey_open();
            LogUtils.debug("loadPlainDesKey realwKeyIdx {}", wKeyRealIdx);
            // Injected into area 1 at the offset slot. desByPlainKey later reads that saved slot
            // and also uses area 1.
            int result = Ddi.ddi_innerkey_inject(area, wKeyRealIdx, keyData);
            Ddi.ddi_innerkey_close();
            if (result == 0) {
                KeyDatabase keyDatabase = new KeyDatabase();
                keyDatabase.savePlainKey(new PlainKeyBean(wKeyIdx, wKeyRealIdx));
                keyDatabase.close();
                return 0;
            }
            return -1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * mKeyIdx kMapRealIdx
     * mKeyIdx * 4 + 0 tak
     * mKeyIdx * 4 + 1 tpk
     * mKeyIdx * 4 + 2 tdk
     * mKeyIdx * 4 + 3 default
     */
    @Override
    public int writeWKey(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, WorkKeyTypeEnum keyType, byte[] cipherKey, int cipherKeyLen) {
        try {

            if (cipherKey == null || cipherKey.length == 0) {
                return -2;
            }
            if (cipherKeyLen < 8 || (cipherKeyLen % 8) > 0) {
                return -2;
            }
            if (cipherKeyLen > cipherKey.length) {
                return -7014; // Invalid work key length
            }
            if (mKeyIdx >= 20) {
                return -7012; // MK index out of range[0, 19]
            }
            LogUtils.debug("loadWKey keyType {}", keyType);
            // The master key must already be mapped. Its record is updated in place with the new
            // work key slot and then saved back.
            KeyDatabase keyDatabase = new KeyDatabase();
            KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
            if (keyParamBean == null) {
                keyDatabase.close();
                return -7001; // mk is invalid
            }
            LogUtils.debug("loadWKey mKeyIdx {} realmKeyIdx {}", mKeyIdx, keyParamBean.getKeyRealIndex());
            if (!newInterface) {
                if (algorithmModeEnum == AlgorithmModeEnum.SM4) {
                    keyDatabase.close();
                    return -1;
                }
                byte[] clearKey = new byte[cipherKeyLen];

                Ddi.ddi_innerkey_open();

                // Older path: the cipher key is decrypted with the master key's area and slot. For
                // a TMS master key the clear bytes are then injected; for a terminal master key,
                // ddi_innerkey_ioctl_tkey_inject receives only area 1 and the slot.
                int result = Ddi.ddi_innerkey_decrypt(keyParamBean.getIsTmsKey() == 1 ? 1 : 0, keyParamBean.getKeyRealIndex(), cipherKeyLen, cipherKey, clearKey);
                if (result == 0) {
                    int area = 1;
                    int keyFlag = cipherKeyLen == 8 ? 0 : 1;
                    int wKeyRealIdx;
                    int index = mKeyIdx;
                    // The slot is getRealIndex(1, flag, mKeyIdx * 4) plus an offset of 0 to 3 for
                    // the key type. For example, mKeyIdx 2 asks for base index 8, and a PIN key
                    // adds 1 to whatever slot that returns.
                    wKeyRealIdx = SmartPosUtils.getRealIndex(area, keyFlag, index * 4);
                    if (keyType == WorkKeyTypeEnum.MACKEY) {
                        wKeyRealIdx += 0; // tak
                        keyParamBean.setTakRealIndex(wKeyRealIdx);
                        LogUtils.debug("wKey is tak,idx {}", wKeyRealIdx);

                    } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                        wKeyRealIdx += 1; // tpk
                        keyParamBean.setTpkRealIndex(wKeyRealIdx);
                        LogUtils.debug("wKey is tpk,idx {}", wKeyRealIdx);
                    } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                        wKeyRealIdx += 2; // tdk
                        keyParamBean.setTdkRealIndex(wKeyRealIdx);
                        LogUtils.debug("wKey is tdk,idx {}", wKeyRealIdx);
                    } else { // DEFAULT
                        wKeyRealIdx += 3; // tek
                        keyParamBean.setTekRealIndex(wKeyRealIdx);
                        LogUtils.debug("wKey is tek,idx {}", wKeyRealIdx);
                    }
                    LogUtils.debug("loadWKey realwKeyIdx {}", wKeyRealIdx);
                    if (keyParamBean.getIsTmsKey() == 1) { // tms
                        result = Ddi.ddi_innerkey_inject(1, wKeyRealIdx, clearKey);
                    } else { // terminal
                        result = Ddi.ddi_innerkey_ioctl_tkey_inject(1, wKeyRealIdx);
                    }
                    // The record is only saved after injection succeeds, so after a failure the
                    // stored slot for that type stays as it was.
                    if (result == 0) {
                        keyDatabase.saveKeyParam(keyParamBean);
                    }
                }
                Ddi.ddi_innerkey_close();
                keyDatabase.close();
                if (result == 0) {
                    return 0;
                }

                return -1;
            } else {
                byte[] clearKey = new byte[16];
                int result = -1;
                Ddi.ddi_innerkey_open();
                // Newer path: the slot is mKeyIdx * 4 plus the type offset, so each master index
                // owns four consecutive slots. For example, master index 3 with a data key gives
                // 12 + 2 = 14.
                int index = mKeyIdx * 4;
                if (keyType == WorkKeyTypeEnum.MACKEY) {
                    index += 0; // tak
                    keyParamBean.setTakRealIndex(index);
                    LogUtils.debug("wKey is tak,idx {}", index);
                } else if (keyType == WorkKeyTypeEnum.PINKEY) {
                    index += 1; // tpk
                    keyParamBean.setTpkRealIndex(index);
                    LogUtils.debug("wKey is tpk,idx {}", index);
                } else if (keyType == WorkKeyTypeEnum.TDKEY) {
                    index += 2; // tdk
                    keyParamBean.setTdkRealIndex(index);
                    LogUtils.debug("wKey is tdk,idx {}", index);
                } else { // DEFAULT
                    index += 3; // tek
                    keyParamBean.setTekRealIndex(index);
                    LogUtils.debug("wKey is tek,idx {}", index);
                }

                // Receives the algorithm code, the master record's key index, the target slot and
                // the cipher key; clearKey is a 16-byte output buffer.
                result = Ddi.ddi_innerkey_update_wk(getAlgorithmCode(algorithmModeEnum, cipherKeyLen), keyParamBean.getKeyIndex(),
                        index, 0, null, cipherKey, cipherKeyLen, clearKey, clearKey.length);
                Ddi.ddi_innerkey_close();
                if (result == 0) {
                    keyDatabase.saveKeyParam(keyParamBean);
                    keyDatabase.close();
                    return 0;
                }
                // A failed update falls through to -1.
                keyDatabase.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    @Override
    public byte[] calcByMKey(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, byte[] srcData, int dataLen) {
        // Encrypts with the master key of mKeyIdx: DES pads to 8 bytes and SM4 to 16. Any other
        // mode gives null.
        switch (algorithmModeEnum) {
            case DES:
                return encryptByMasterKey(mKeyIdx, srcData, dataLen);
            case SM4:
                return encryptByMasterKeySm4(mKeyIdx, srcData, dataLen);
            default:
                break;
        }

        return null;
    }

    @Override
    public byte[] calcByWKey(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, WorkKeyTypeEnum keyType, byte[] srcData, int dataLen, CalcModeEnum calcModeEnum) {
        // Central work key entry used by the MAC, track and KCV methods. DES works in 8-byte
        // blocks on either interface; SM4 works in 16-byte blocks, on the newer one only.
        switch (algorithmModeEnum) {
            case DES:
                return calcDesByWorkKey(mKeyIdx, keyType, srcData, dataLen, calcModeEnum);
            case SM4:
                return calcSm4ByWorkKey(mKeyIdx, keyType, srcData, dataLen, calcModeEnum);
            default:
                return null;
        }
    }

    @Override
    public byte[] calcMac(int mKeyIdx, MacAlgorithmModeEnum macAlgorithmModeEnum, byte[] macData) {

        try {
            // Null or empty data gives null. The SM4 modes also give null on the older interface,
            // and any exception from the chosen routine is caught and becomes null.
            if (macData != null && macData.length != 0) {
                LogUtils.debug("getMac mKeyIdx {} dataLength {}", mKeyIdx, macData.length);
                // Every mode uses the MAC (tak) slot recorded for mKeyIdx.
                switch (macAlgorithmModeEnum) {
                    case ECB:
                        return calcEcbMac(mKeyIdx, macData);
                    case CBC:
                        return calcCbcMac(mKeyIdx, macData);
                    case X919:
                        return calcX919Mac(mKeyIdx, macData);
                    case ECB_SM4:
                        if (!newInterface) {
                            return null;
                        }
                        return calcSm4EcbMac(mKeyIdx, macData);
                    case CBC_SM4:
                        if (!newInterface) {
                            return null;
                        }
                        return calcSm4CbcMac(mKeyIdx, macData);
                    default:
                        return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public byte[] desByWKey(int mKeyIdx, WorkKeyTypeEnum keyType, byte[] srcData, int dataLen,
                            DesKeyModeEnum keyModeEnum, CalcModeEnum calcModeEnum) {

        // Unlike calcByWKey, this lets the caller choose which half of a double-length work key to
        // use, and it has no catch, so an exception from the database or Ddi reaches the caller.
        if (srcData == null || srcData.length == 0) {
            return null;

        }
        if (dataLen > srcData.length) {
            return null;
        }
        if (dataLen > srcData.length) {
            return null;
        }
        // Zero-pads to 8-byte blocks, e.g. dataLen 3 gives 8.
        byte[] desData = new byte[(dataLen + 7) / 8 * 8];
        System.arraycopy(srcData, 0, desData, 0, dataLen);
        KeyDatabase keyDatabase = new KeyDatabase();
        KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
        keyDatabase.close();
        if (keyParamBean == null) {
            return null;
        }

        byte[] dstData = new byte[desData.length];
        int readIdx;
        if (keyType == WorkKeyTypeEnum.MACKEY) {
            readIdx = keyParamBean.getTakRealIndex();
        } else if (keyType == WorkKeyTypeEnum.TDKEY) {
            readIdx = keyParamBean.getTdkRealIndex();
        } else if (keyType == WorkKeyTypeEnum.PINKEY) {
            readIdx = keyParamBean.getTpkRealIndex();
        } else { // DEFAULT
            readIdx = keyParamBean.getTekRealIndex();
        }
        LogUtils.debug("realIdx {}", readIdx);


        // The hkey calls take their input in a StrHkey struct and leave their output in it.
        StrHkey strHkey = new StrHkey();

        int result;
        Ddi.ddi_innerkey_open();
        strHkey.setIndata(desData);
        strHkey.setLen(desData.length);

        // KEY_FIRST selects half 0, and any other mode selects half 1.
        strHkey.setHalf(keyModeEnum == DesKeyModeEnum.KEY_FIRST ? 0 : 1);
        strHkey.setArea(1);
        strHkey.setIndex(readIdx);

        if (calcModeEnum == CalcModeEnum.ENCRYPT) {
            result = Ddi.ddi_innerkey_ioctl_hkey_encrypt(strHkey);
        } else {
            result = Ddi.ddi_innerkey_ioctl_hkey_decrypt(strHkey);
        }
        Ddi.ddi_innerkey_close();
        if (result == 0) {
            // Copies at most the padded length, so a shorter output leaves trailing zeros and a
            // longer one is cut off.
            System.arraycopy(strHkey.getOutdata(), 0, dstData, 0, Math.min(dstData.length, strHkey.getOutdata().length));
            return dstData;
        }

        return null;
    }

    @Override
    public byte[] desByPlainKey(int wKeyIdx, byte[] srcData, int dataLen, CalcModeEnum calcModeEnum) {

        // Uses the plain key table written by writePlainKey and runs the generic encrypt or
        // decrypt in area 1 on zero-padded data; dataLen 5 pads to 8.
        try {
            if (srcData == null || srcData.length == 0) {
                return null;
            }
            if (dataLen > srcData.length) {
                return null;
            }
            byte[] desData = new byte[(dataLen + 7) / 8 * 8];
            System.arraycopy(srcData, 0, desData, 0, dataLen);
            KeyDatabase keyDatabase = new KeyDatabase();
            PlainKeyBean plainKeyBean = keyDatabase.getPlainKey(wKeyIdx);
            keyDatabase.close();
            if (plainKeyBean == null) {
                return null;
            }

            byte[] dstData = new byte[desData.length];
            int result;

            Ddi.ddi_innerkey_open();
            if (calcModeEnum == CalcModeEnum.ENCRYPT) {
                result = Ddi.ddi_innerkey_encrypt(1, plainKeyBean.getKeyRealIndex(), desData.length, desData, dstData);
            } else {
                result = Ddi.ddi_innerkey_decrypt(1, plainKeyBean.getKeyRealIndex(), desData.length, desData, dstData);
            }
            Ddi.ddi_innerkey_close();

            if (result == 0) {
                return dstData;
            }

            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * encrypts the block that ends one byte before the end of the track data with the TDK
     */
    @Override
    public byte[] encryptTrackData(AlgorithmModeEnum algorithmModeEnum, int mKeyIdx, byte[] trackData, int trackDataLen) {
        byte[] resultData;
        int offset;
        byte[] blockData;
        if (algorithmModeEnum == AlgorithmModeEnum.DES) {
            // DES needs at least 9 bytes and encrypts the 8-byte block that ends just before the
            // last byte. For 20 bytes the offset is 20 - 9 = 11, so bytes 11 to 18 are encrypted
            // and byte 19 stays as it was.
            if (trackData == null || trackData.length < 9 || trackDataLen < 9 || trackData.length < trackDataLen) {
                return null;
            }
            // Only the first trackDataLen bytes are returned, with the ciphertext written back at
            // the same offset.
            resultData = Arrays.copyOfRange(trackData, 0, trackDataLen);
            offset = resultData.length - 9;
            blockData = Arrays.copyOfRange(resultData, offset, offset + 8);
        } else {
            // Any algorithm other than DES or SM4 gives null. SM4 needs at least 17 bytes and
            // encrypts the 16-byte block before the last byte; for 40 bytes that is bytes 23 to
            // 38.
            if (algorithmModeEnum != AlgorithmModeEnum.SM4 || trackData == null || trackData.length < 17
                    || trackDataLen < 17 || trackData.length < trackDataLen) {
                return null;
            }
            resultData = Arrays.copyOfRange(trackData, 0, trackDataLen);
            offset = resultData.length - 17;
            blockData = Arrays.copyOfRange(resultData, offset, offset + 16);
        }
        byte[] encData = calcByWKey(algorithmModeEnum, mKeyIdx, WorkKeyTypeEnum.TDKEY, blockData, blockData.length, CalcModeEnum.ENCRYPT);
        if (encData != null) {
            // The block is already a whole number of cipher blocks, so the ciphertext has the
            // block's length and fits back exactly.
            System.arraycopy(encData, 0, resultData, offset, encData.length);
            return resultData;
        }
        return null;
    }

    @Override
    public byte[] calcWKeyKCV(AlgorithmModeEnum algorithmModeEnum, int keyIdx, WorkKeyTypeEnum keyTypeEnum) {
        // Encrypts 16 zero bytes with the chosen work key and keeps the first 4 bytes of the
        // ciphertext as the check value. With DES the input is two blocks, with SM4 one.
        if (keyIdx >= 20) {
            return null; // key index out of range[0, 19]
        }
        try {

            byte[] kvc = new byte[16];

            kvc = calcByWKey(algorithmModeEnum, keyIdx, keyTypeEnum, kvc, kvc.length, CalcModeEnum.ENCRYPT);

            if (kvc == null) {
                return null;
            }

            kvc = Arrays.copyOfRange(kvc, 0, 4);
            return kvc;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean isKeyExist(int mKeyIdx) {
        // Needs both a mapping and a zero result from ddi_innerkey_ioctl_key_check in area 0 at
        // the master key's slot.
        KeyDatabase keyDatabase = new KeyDatabase();
        KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
        keyDatabase.close();
        if (keyParamBean == null) {
            return false;
        }

        Ddi.ddi_innerkey_open();
        int result = Ddi.ddi_innerkey_ioctl_key_check(0, keyParamBean.getKeyRealIndex());
        Ddi.ddi_innerkey_close();

        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isKeyExist(int mKeyIdx, WorkKeyTypeEnum keyTypeEnum) {
        KeyDatabase keyDatabase = new KeyDatabase();
        KeyParamBean keyParamBean = keyDatabase.getKeyParam(mKeyIdx);
        keyDatabase.close();
        if (keyParamBean == null) {
            return false;
        }

        int result = -1;

        Ddi.ddi_innerkey_open();
        // PIN, MAC and data keys are checked in area 1 at their stored slots. An ENCRYPTIONKEY
        // counts as present whenever its stored slot is non-zero, without any hardware check, and
        // any other type gives false.
        switch (keyTypeEnum) {
            case PINKEY:
                int tpkRealIndex = keyParamBean.getTpkRealIndex();
                result = Ddi.ddi_innerkey_ioctl_key_check(1, tpkRealIndex);
                break;
            case MACKEY:
                int takRealIndex = keyParamBean.getTakRealIndex();
                result = Ddi.ddi_innerkey_ioctl_key_check(1, takRealIndex);
                break;
            case TDKEY:
                int tdkRealIndex = keyParamBean.getTdkRealIndex();
                result = Ddi.ddi_innerkey_ioctl_key_check(1, tdkRealIndex);
                break;
            case ENCRYPTIONKEY:
                int tekRealIndex = keyParamBean.getTekRealIndex();
                if (tekRealIndex != 0)
                    result = 0;
                break;
            default:
                break;
        }
        Ddi.ddi_innerkey_close();

        if (result == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean deleteMKey(int mKeyIdx) {
        // Removes only the mapping row and returns true when the database reports at least one
        // deleted row.
        try {
            KeyDatabase keyDatabase = new KeyDatabase();
            int result = keyDatabase.deleteKey(mKeyIdx);
            keyDatabase.close();
            if (result > 0) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean isInputting() {
        // True while both a callback and a timer exist. inputText never sets callback, so a text
        // session does not show here, although the timer still blocks new sessions.
        try {
            if (null != callback && null != timer)
                return true;
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public synchronized boolean cancelInput() {
        try {
            if (callback != null) {
                callback.onResult(-7006);
                stopInput();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public byte[] setPinpadLayout(PinpadLayoutEntity pinpadLayoutEntity) {

        try {
            // 15 key areas, 4 coordinates each
            int[] data = new int[60];

            // Each key area is stored as left, top, right, bottom in a fixed order: 1, 2, 3,
            // cancel, 4, 5, 6, clear, 7, 8, 9, a slot filled with -1, 10, another -1 slot, and
            // confirm.
            data[0] = pinpadLayoutEntity.getKey1().left;
            data[1] = pinpadLayoutEntity.getKey1().top;
            data[2] = pinpadLayoutEntity.getKey1().right;
            data[3] = pinpadLayoutEntity.getKey1().bottom;

            data[4] = pinpadLayoutEntity.getKey2().left;
            data[5] = pinpadLayoutEntity.getKey2().top;
            data[6] = pinpadLayoutEntity.getKey2().right;
            data[7] = pinpadLayoutEntity.getKey2().bottom;

            data[8] = pinpadLayoutEntity.getKey3().left;
            data[9] = pinpadLayoutEntity.getKey3().top;
            data[10] = pinpadLayoutEntity.getKey3().right;
            data[11] = pinpadLayoutEntity.getKey3().bottom;

            data[12] = pinpadLayoutEntity.getKeyCancle().left;
            data[13] = pinpadLayoutEntity.getKeyCancle().top;
            data[14] = pinpadLayoutEntity.getKeyCancle().right;
            data[15] = pinpadLayoutEntity.getKeyCancle().bottom;

            data[16] = pinpadLayoutEntity.getKey4().left;
            data[17] = pinpadLayoutEntity.getKey4().top;
            data[18] = pinpadLayoutEntity.getKey4().right;
            data[19] = pinpadLayoutEntity.getKey4().bottom;

            data[20] = pinpadLayoutEntity.getKey5().left;
            data[21] = pinpadLayoutEntity.getKey5().top;
            data[22] = pinpadLayoutEntity.getKey5().right;
            data[23] = pinpadLayoutEntity.getKey5().bottom;

            data[24] = pinpadLayoutEntity.getKey6().left;
            data[25] = pinpadLayoutEntity.getKey6().top;
            data[26] = pinpadLayoutEntity.getKey6().right;
            data[27] = pinpadLayoutEntity.getKey6().bottom;

            data[28] = pinpadLayoutEntity.getKeyClear().left;
            data[29] = pinpadLayoutEntity.getKeyClear().top;
            data[30] = pinpadLayoutEntity.getKeyClear().right;
            data[31] = pinpadLayoutEntity.getKeyClear().bottom;

            data[32] = pinpadLayoutEntity.getKey7().left;
            data[32 + 1] = pinpadLayoutEntity.getKey7().top;
            data[32 + 2] = pinpadLayoutEntity.getKey7().right;
            data[32 + 3] = pinpadLayoutEntity.getKey7().bottom;

            data[32 + 4] = pinpadLayoutEntity.getKey8().left;
            data[32 + 5] = pinpadLayoutEntity.getKey8().top;
            data[32 + 6] = pinpadLayoutEntity.getKey8().right;
            data[32 + 7] = pinpadLayoutEntity.getKey8().bottom;

            data[32 + 8] = pinpadLayoutEntity.getKey9().left;
            data[32 + 9] = pinpadLayoutEntity.getKey9().top;
            data[32 + 10] = pinpadLayoutEntity.getKey9().right;
            data[32 + 11] = pinpadLayoutEntity.getKey9().bottom;

            data[32 + 12] = -1;
            data[32 + 13] = -1;
            data[32 + 14] = -1;
            data[32 + 15] = -1;

            data[32 + 16] = pinpadLayoutEntity.getKey10().left;
            data[32 + 17] = pinpadLayoutEntity.getKey10().top;
            data[32 + 18] = pinpadLayoutEntity.getKey10().right;
            data[32 + 19] = pinpadLayoutEntity.getKey10().bottom;

            data[32 + 20] = -1;
            data[32 + 21] = -1;
            data[32 + 22] = -1;
            data[32 + 22 + 1] = -1;

            data[32 + 24] = pinpadLayoutEntity.getKeyConfirm().left;
            data[32 + 25] = pinpadLayoutEntity.getKeyConfirm().top;
            data[32 + 26] = pinpadLayoutEntity.getKeyConfirm().right;
            data[32 + 27] = pinpadLayoutEntity.getKeyConfirm().bottom;

            // Enters pin mode with the layout. pinModeActive becomes true only when this and the
            // random read both succeed, and then the next PIN entry uses the Ddi keypad task
            // instead of PinControl.
            int result = Ddi.ddi_enter_pinMode(0x02, data);
            if (result != 0) {
                //改变布局失败
                return null;
            }
            // The 10 bytes from ddi_pin_getPinRandom are returned to the caller.
            byte[] pinRandom = new byte[10];
            if (Ddi.ddi_pin_getPinRandom(pinRandom) == 0) {
                pinModeActive = true;
                return pinRandom;
            } else {
                return null;
            }
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int inputOnlinePin(int[] pinLen, int timeoutSec, byte[] pan, int decMKeyIdx, PinAlgorithmModeEnum pinAlgorithmModeEnum, OnPinPadInputListener pinPadInputListener) {
        try {
            // A PAN, when given, needs at least 13 ASCII digits because the 12 digits before the
            // last one are used. A null PAN leaves the PAN field as zeros.
            if (pan != null) {
                if (pan.length == 0 || pan.length < 13) {
                    LogUtils.error("panBlock error");
                    return -2;
                }
            }

            // The PIN block is built inside onResult on the timer thread, only after a confirm
            // that reports 0.
            return startPinInput(pinLen, timeoutSec, new InputCallback() {
                @Override
                public void onResult(int code) {
                    if (code == 0) {
                        byte[] pinblock = new byte[8];
                        KeyDatabase keyDatabase = new KeyDatabase();
                        // decMKeyIdx selects the master record whose PIN key (tpk) slot encrypts
                        // the block. A missing record leaves result at -1, so the listener gets
                        // -7999.
                        KeyParamBean keyParamBean = keyDatabase.getKeyParam(decMKeyIdx);
                        keyDatabase.close();
                        int result = -1;
                        if (keyParamBean == null) {
                            LogUtils.error("没有tpk密钥");

                        } else {
                            int ownTpk = keyParamBean.getTpkRealIndex();
                            byte[] tmpPan = new byte[8];
                            if (pan != null) {
                                String panStr = ByteUtils.asciiByteArray2String(pan);
                                // 12 PAN digits before the check digit
                                String posSendPan = panStr.substring(panStr.length() - (12 + 1), panStr.length() - 1);

                                // The 12 digits become 6 bytes at positions 2 to 7 of an 8-byte
                                // field. For example, PAN 4000001234567899 gives digits
                                // 000123456789 and the field 00 00 00 01 23 45 67 89.
                                System.arraycopy(ByteUtils.hexString2ByteArray(posSendPan), 0, tmpPan, 2, 6);

                            }

                            LogUtils.debug("tpkIdx {}", ownTpk);
                            // Older interface: SM4 format is not offered, so it leaves result at
                            // -1 and the listener gets -7999.
                            if (!newInterface) {
                                if (pinAlgorithmModeEnum != PinAlgorithmModeEnum.ISO9564FMT_SM4) {
                                    result = Ddi.ddi_pin_getonlinepinblock(0, ownTpk, 8, tmpPan, pinblock);
                                }
                            } else {
                                int[] status = new int[1];

                                Ddi.ddi_innerkey_open();
                                // SM4 builds a 16-byte input with the PAN field in its second half
                                // and receives a 16-byte block. Other formats pass the 8-byte PAN
                                // field and receive 8 bytes.
                                if (pinAlgorithmModeEnum == PinAlgorithmModeEnum.ISO9564FMT_SM4) {
                                    byte[] pinBlockSm4 = new byte[16];
                                    pinblock = new byte[16];
                                    System.arraycopy(tmpPan, 0, pinBlockSm4, 8, 8);
                                    result = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 3, ownTpk, (byte) 0, null, pinBlockSm4.length, pinBlockSm4, status, pinblock);
                                } else {
                                    result = Ddi.ddi_innerkey_get_pinblock_encrypt((byte) 0, ownTpk, (byte) 0, null, 8, tmpPan, status, pinblock);
                                }
                                Ddi.ddi_innerkey_close();
                            }

                            LogUtils.debug("ddi_pin_getonlinepinblock return {}", result);
                        }

                        // Pin input is cancelled on the Ddi side on each path before the listener
                        // is told.
                        Ddi.ddi_pin_input_cancel();
                        if (result == 0) {
                            pinPadInputListener.onInputResult(0, pinblock);
                        } else {
                            // A failure still delivers an 8-byte zero array, not null.
                            pinPadInputListener.onInputResult(-7999, new byte[8]);
                        }
                    } else {
                        Ddi.ddi_pin_input_cancel();
                        pinPadInputListener.onInputResult(code, new byte[8]);
                    }
                }

                @Override
                public void onKey(byte key) {
                    pinPadInputListener.onSendKey(key);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Override
    public int loadKeyByCom(int loadKeyType, int timeoutSec) {
        // Cancels any earlier load, then calls ImportMkey.byCom with type 0 and the timeout and
        // waits for its result; loadKeyType is not passed on. Loader results 0, -2 and -3 map to
        // 0, -3 and -7006, and anything else to -1.
        int loadedSize;
        try {
            if (keyLoader != null) {
                keyLoader.cancel();
            }

            keyLoader = new ImportMkey();

            loadedSize = keyLoader.byCom(0, timeoutSec);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        if (loadedSize == 0) {
            return 0;
        }

        if (loadedSize == -2) {
            return -3;
        }
        if (loadedSize == -3) {
            return -7006;
        }

        return -1;
    }

    @Override
    public void cancelLoadKey() {
        // Cancels the loader that loadKeyByCom stored and forgets it, so a second call does
        // nothing.
        if (keyLoader != null) {
            keyLoader.cancel();
            keyLoader = null;
        }

    }

    @Override
    public int inputOfflinePin(int[] pinLen, int timeoutSec, OnPinPadInputListener pinPadInputListener) {
        // Starts the same session as online entry, but onResult only forwards the code with an
        // 8-byte zero array and builds no PIN block.
        if (pinPadInputListener == null) {
            return -2;
        }
        try {
            return startPinInput(pinLen, timeoutSec, new InputCallback() {
                @Override
                public void onResult(int code) {
                    pinPadInputListener.onInputResult(code, new byte[8]);
                }

                @Override
                public void onKey(byte key) {
                    pinPadInputListener.onSendKey(key);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public int inputText(final int timeoutSec, final OnPinPadInputListener inputListener, final InputModeEnum inputMode) {
        // Reads general keys with ddi_key_read instead of the PIN path. It is refused on virtual
        // pad models, and never sets callback.
        if (inputListener == null) {
            return -2;
        }
        try {
            // Shares the timer with PIN entry, so a text session and a PIN session cannot overlap.
            if (isInputting() || timer != null) {
                return -1;
            }
            if (Model.isVirtualPinPad()) { //不支持
                return -1;
            }

            clearKeys();

            timer = new Timer();

            TimerTask keyTimerTask = new TimerTask() {
                int result;
                int[] value = new int[2];
                byte key = 0x00;

                @Override
                public void run() {

                    // Result 1 carries a raw code that SmartPosUtils.mapKeyCode turns into a key
                    // byte. -5 ends the session with -7006, -2 with -7015, and any other value
                    // except 0 with -7999.
                    result = Ddi.ddi_key_read(value);
                    switch (result) {
                        case 0:  // no key hit yet.
                            break;
                        case 1: // valid key hit
                            key = SmartPosUtils.mapKeyCode(value[0]);
                            if (key == 0x0D) { // ENTER
                                // ENTER returns the buffered bytes as typed, real digits even in
                                // PASSWORD mode, because masking only affects what onSendKey
                                // receives.
                                inputListener.onInputResult(0, inputBuffer.toByteArray());
                                releaseInput();
                            } else if (key == 0x18) { // CANCEL
                                inputListener.onInputResult(-7006, null);
                                releaseInput();
                            } else {

                                if (key == -2) { // clear
                                    inputBuffer.reset();
                                } else {
                                    inputBuffer.write(key);
                                }
                                // In PASSWORD mode a digit is stored as typed but shown to the
                                // listener as '*'; other keys pass through unchanged.
                                if (inputMode == InputModeEnum.PASSWORD && (key >= '0' && key <= '9')) {
                                    key = '*';
                                }
                                inputListener.onSendKey(key);
                            }
                            break;
                        case -5:
                            inputListener.onInputResult(-7006, null);
                            releaseInput();
                            break;
                        case -2:
                            inputListener.onInputResult(-7015, null);
                            releaseInput();
                            break;
                        default:
                            inputListener.onInputResult(-7999, null);
                            releaseInput();
                            break;
                    }
                }
            };
            // Polls every 200 ms like PIN entry, but this run is not synchronized and has no
            // callback check, so cancelInput does not stop it.
            timer.schedule(keyTimerTask, 0L, 200L);
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }
}
