/*
 * Checks that keys loaded through PinpadBinder are the ones its MAC and PIN-block output use, by
 * rebuilding each expected value with the local triple-DES helpers and comparing. Before every
 * test the security manager is reset, the service manager is initialised and the TMK is loaded, so
 * each working key can be sent wrapped under it with a check value, as a host would. The PIN test
 * starts online PIN entry, feeds keys through PosSecurityManager.inputKey and decrypts the block
 * the listener captures. Two more tests cover a tamper broadcast wiping stored keys and an SM4
 * main key refused for a wrong check value.
 */
package com.tormerix.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.aidl.OnPinInputListener;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.utils.BCDHelper;
import com.tormerix.utils.KeyTools;
import com.tormerix.utils.SMS4;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** Keys loaded through PinpadBinder are used for the MAC and the PIN block. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PinpadBinderTest {

	static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
	static final String MAK = "1A2B3C4D5E6F70818293A4B5C6D7E8F9";
	static final String PIK = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";

	/**
	 * A 16-byte double-length key becomes the 24-byte K1K2K1 form DESede needs by copying its
	 * first 8 bytes to positions 16..23; with NoPadding, data must be a multiple of 8 bytes.
	 */
	static byte[] tdes(String key, byte[] data, boolean encrypt) throws Exception {
		byte[] k = BCDHelper.StrToBCD(key);
		byte[] k24 = Arrays.copyOf(k, 24);
		System.arraycopy(k, 0, k24, 16, 8);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(k24, "DESede"));
		return c.doFinal(data);
	}

	/** A working key as the host sends it: encrypted under the TMK, and its check value. */
	static String[] wrapped(String key) throws Exception {
		byte[] enc = tdes(TMK, BCDHelper.StrToBCD(key), true);
		// The check value is eight zero bytes encrypted under the clear key; only its first 4
		// bytes (8 hex characters) are sent.
		byte[] kcv = tdes(key, new byte[8], true);
		return new String[] { BCDHelper.bcdToString(enc, 0, 16), BCDHelper.bcdToString(kcv, 0, 4) };
	}

	static byte[] xor(byte[] a, byte[] b) {
		byte[] r = new byte[8];
		for (int i = 0; i < 8; i++) r[i] = (byte) (a[i] ^ b[i]);
		return r;
	}

	PinpadBinder pinpad;

	@Before
	public void setUp() throws Exception {
		PosSecurityManager.getDefault().reset();
		ServiceManager.getInstence().init(RuntimeEnvironment.getApplication());
		pinpad = ServiceManager.getInstence().getPinpad();
		assertTrue(pinpad.loadMainKey(TMK));
	}

	@Test
	public void macUsesTheLoadedMacKey() throws Exception {
		String[] mak = wrapped(MAK);
		// A wrong check value must be refused before the right one is accepted.
		assertFalse(pinpad.loadMacKey(mak[0], "00000000"));
		assertTrue(pinpad.loadMacKey(mak[0], mak[1]));

		byte[] data = "0200 message body for the MAC".getBytes();
		// UnionPay ECB MAC: XOR the 8-byte blocks, hex it, encrypt the first half, XOR with the
		// second, encrypt again, keep the first 8 hex characters.
		byte[] x = new byte[8];
		// Bytes past the last full 8-byte block are XORed as if zero-padded.
		for (int i = 0; i < data.length; i++) x[i % 8] ^= data[i];
		// Hexing the 8 bytes gives 16 ASCII bytes, split into two 8-byte halves below.
		byte[] hex = BCDHelper.bcdToString(x, 0, 8).getBytes();
		byte[] e1 = tdes(MAK, Arrays.copyOfRange(hex, 0, 8), true);
		byte[] e2 = tdes(MAK, xor(e1, Arrays.copyOfRange(hex, 8, 16)), true);
		byte[] expected = BCDHelper.bcdToString(e2, 0, 8).substring(0, 8).getBytes();

		// calcMAC answers in hex, so the 8 ASCII MAC characters are hexed before comparing.
		assertEquals(BCDHelper.bcdToString(expected, 0, 8), pinpad.calcMAC(data, 3));
	}

	@Test
	public void aBatchOfOneMacKeyRecordIsLoaded() throws Exception {
		String[] mak = wrapped(MAK);
		// One 54-character record: type 99 (TAK), the key under the TMK, and the check value
		// led by its length.
		assertTrue(pinpad.loadWorkKey("9900" + mak[0] + "00" + "04" + mak[1] + "000000"));
		byte[] data = "0200 message body for the MAC".getBytes();
		String mac = pinpad.calcMAC(data, 3);

		// Loading the same key through loadMacKey must give the same MAC, which proves the batch
		// record loaded that key.
		assertTrue(pinpad.loadMacKey(mak[0], mak[1]));
		assertEquals(pinpad.calcMAC(data, 3), mac);
	}

	@Test
	public void pinTypedOnTheKeypadGivesAnIso0PinBlock() throws Exception {
		String[] pik = wrapped(PIK);
		assertTrue(pinpad.loadPinKey(pik[0], pik[1]));
		PbocAppActivity.mPosEmv = PosEmvCoreManager.getDefault();

		// A one-element array lets the anonymous listener store the block, since a captured local
		// cannot be reassigned.
		final byte[][] confirmed = new byte[1][];
		pinpad.setOnPinInputListener(new OnPinInputListener() {
			public void onCancel() {
			}

			public void onConfirm(byte[] pinBlock, boolean isNonePin) {
				confirmed[0] = pinBlock;
			}

			public void onError(int errorCode) {
			}

			public void onInput(int length, int key) {
			}

			public void onPinpadShow(byte[] data) {
			}
		});
		pinpad.inputOnlinePin("6222021234567890123", new byte[] { 4, 5, 6 });
		for (char c : "1234".toCharArray()) PosSecurityManager.getDefault().inputKey(c);
		// 0x0D ends entry; onConfirm must have filled confirmed[0] by the next line.
		PosSecurityManager.getDefault().inputKey(0x0D);

		byte[] block = BCDHelper.StrToBCD(new String(confirmed[0]));
		// ISO format 0: the PAN field is 0000 plus the 12 digits before the check digit, here
		// 123456789012, so the clear block is 04 (length), 1234 and F padding.
		byte[] clear = xor(tdes(PIK, block, false), BCDHelper.StrToBCD("0000123456789012"));
		assertArrayEquals(BCDHelper.StrToBCD("041234FFFFFFFFFF"), clear);
	}

	@Test
	public void tamperSensorOnATerminalWithAnSnKeyDeletesTheStoredKeys() {
		assertTrue(KeyTools.SaveKey(1, 16, "00112233445566778899AABBCCDDEEFF"));
		assertTrue(KeyTools.SaveKey(1, 2, TMK));
		// The new binder is created after both keys are stored, so the broadcast finds them.
		new PinpadBinder(RuntimeEnvironment.getApplication());

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PinpadBinder.ACTION_HW_SENSOR_TRIGGERED)
				.putExtra(PinpadBinder.EXTRA_STATE, PinpadBinder.SP_STATUS_TRIGGERED));
		// Idling the main looper delivers the broadcast before the assertion.
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(KeyTools.GetKeyString(1, 2));
	}

	@Test
	public void sm4MainKeyWithAWrongCheckValueIsRefused() {
		byte[] tlk = BCDHelper.StrToBCD(PIK);
		byte[] tmk = BCDHelper.StrToBCD(TMK);
		assertTrue(pinpad.loadProtectKeySM4New(PIK));
		// SMS4.encodeSMS4 takes the data first and the key second: the TMK under the protect key
		// here, and 16 zero bytes under the TMK for the check value.
		String enc = BCDHelper.bcdToString(SMS4.encodeSMS4(tmk, tlk), 0, 16);
		String kcv = BCDHelper.bcdToString(SMS4.encodeSMS4(new byte[16], tmk), 0, 4);

		assertFalse(pinpad.loadMainKeyWithKcvSM4New(1, enc, "00000000"));
		assertTrue(pinpad.loadMainKeyWithKcvSM4New(1, enc, kcv));
	}
}
