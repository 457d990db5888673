/*
 * Loads a master key and three wrapped working keys into the PIN pad, then fills GlobalTransData
 * with terminal, merchant, card and amount. Iso8583Pur packs a sale from these values, and
 * Iso8583Manager reads the bytes back field by field. Iso8583Pur's own unpack and MAC check then
 * run twice: once on the bytes as packed, once with one bit flipped.
 */
package com.dorvotro.sdk.iso8583;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvotro.sdk.tools.DeviceTools;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.packet8583.factory.Iso8583Manager;
import com.tormerix.services.ServiceManager;
import com.tormerix.utils.BCDHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** A sale message built by Iso8583Pur, packed and read back by Iso8583Manager, with its MAC. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class Iso8583PurTest {

	static final String TMK = "0123456789ABCDEFFEDCBA9876543210";

	/**
	 * Takes one 16-byte key as hex. Each 16-byte key becomes a triple-DES key by repeating its
	 * first eight bytes at the end. The key is encrypted under the TMK, and its check value is the
	 * first four bytes of eight zero bytes encrypted under the key itself. The result is the 16
	 * encrypted bytes followed by the 4 check bytes, in hex.
	 */
	static String wrapped(String key) throws Exception {
		byte[] k = BCDHelper.StrToBCD(TMK);
		Cipher c = Cipher.getInstance("DESede/ECB/NoPadding");
		byte[] k24 = Arrays.copyOf(k, 24);
		System.arraycopy(k, 0, k24, 16, 8);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k24, "DESede"));
		byte[] enc = c.doFinal(BCDHelper.StrToBCD(key));
		byte[] w = BCDHelper.StrToBCD(key);
		byte[] w24 = Arrays.copyOf(w, 24);
		System.arraycopy(w, 0, w24, 16, 8);
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(w24, "DESede"));
		byte[] kcv = c.doFinal(new byte[8]);
		return BCDHelper.bcdToString(enc, 0, 16) + BCDHelper.bcdToString(kcv, 0, 4);
	}

	Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Clears keys left by earlier tests; the master key must be in before the working keys,
		// which are wrapped under it.
		PosSecurityManager.getDefault().reset();
		ServiceManager.getInstence().init(context);
		assertTrue(ServiceManager.getInstence().getPinpad().loadMainKey(TMK));
		// sign-on field 62: PIN, MAC and track keys under the TMK, each with its check value
		assertTrue(DeviceTools.loadWorkKeys(wrapped("0F1E2D3C4B5A69788796A5B4C3D2E1F0")
				+ wrapped("1A2B3C4D5E6F70818293A4B5C6D7E8F9") + wrapped("2468ACE013579BDF1357924680ACEBDF")));

		GlobalTransData g = GlobalTransData.getInstance();
		g.init(context);
		DeviceTools.initBeforeTrans();
		g.setTpdu("6000030000");
		g.setTerminalId("12345678");
		g.setMerchantId("123456789012345");
		g.setBatch("000007");
		g.setCardNo("6222021234567890123");
		g.setAmount("1234");
		g.setServiceCode("021");
		g.setExpiredDate("2912");
		g.setTrack2("6222021234567890123=29122011234");
	}

	@Test
	public void saleIsPackedReadBackAndItsMacChecks() throws Exception {
		// Read before packing, since bit 11 must equal the trace the sale was packed with.
		String trace = GlobalTransData.getInstance().getTrace();
		Iso8583Pur pur = new Iso8583Pur(context);
		byte[] msg = pur.packData();

		Iso8583Manager reader = new Iso8583Manager(context);
		reader.unpack(msg);
		assertEquals("6000030000", reader.getBit("tpdu"));
		assertEquals("0200", reader.getBit("msgid"));
		assertEquals("6222021234567890123", reader.getBit(2));
		assertEquals("000000", reader.getBit(3));
		// The amount 1234 goes out left-padded with zeros to twelve digits.
		assertEquals("000000001234", reader.getBit(4));
		assertEquals(trace, reader.getBit(11));
		assertEquals("2912", reader.getBit(14));
		assertEquals("12345678", reader.getBit(41));
		assertEquals("123456789012345", reader.getBit(42));
		assertEquals("156", reader.getBit(49));
		assertEquals("22000007000600", reader.getBit(60));
		assertNotNull(reader.getBit(35));
		// Track 2 must be present yet differ from the plain track with its D separator, so it is
		// not sent in readable form.
		assertNotEquals("6222021234567890123D29122011234", reader.getBit(35));
		assertEquals(8, reader.getBitBytes(64).length);

		// the message's own MAC, checked as a reply is checked
		pur.unpackData(msg);
		assertTrue(pur.checkMac());
		// Flips one bit in the byte twenty from the end, ahead of the eight MAC bytes that close
		// the message, so the recomputed MAC no longer matches.
		msg[msg.length - 20] ^= 0x01;
		pur.unpackData(msg);
		assertFalse(pur.checkMac());
	}
}
