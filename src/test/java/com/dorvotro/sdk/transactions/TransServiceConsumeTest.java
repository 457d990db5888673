/*
 * Runs a local acquirer host on a free port, points Commu at it and loads the master key, then
 * drives sign-on and sales through TransService. Cards are put before the reader through
 * PosCardManager and the PIN is typed into PosSecurityManager. Callbacks from other threads are
 * awaited with latches while the main looper runs. The host's records show which sales it holds. A
 * sale whose reply is lost leaves a pending reversal, which is sent before the next sale.
 * GlobalTransData, the security manager and Commu are process-wide, so setUp resets or sets them
 * for each test.
 */
package com.dorvotro.sdk.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorvotro.sdk.interfaces.OnConsumeListener;
import com.dorvotro.sdk.interfaces.OnSettlementListener;
import com.dorvotro.sdk.interfaces.OnSignListener;
import com.dorvotro.sdk.iso8583.Iso8583Pur;
import com.dorvotro.sdk.models.CardResult;
import com.dorvotro.sdk.models.SettleDetails;
import com.dorvotro.sdk.models.SettlementResult;
import com.dorvotro.sdk.models.SignResult;
import com.dorvotro.sdk.tools.AutoVoidManager;
import com.dorvotro.sdk.tools.GlobalTransData;
import com.pos.sdk.card.PosCardManager;
import com.pos.sdk.emvcore.PosEmvCoreManager;
import com.pos.sdk.security.PosSecurityManager;
import com.tormerix.pboc.PbocAppActivity;
import com.tormerix.commu.Commu;
import com.tormerix.base.application.BaseApplication;
import com.tormerix.commu.define.CommuListener;
import com.tormerix.commu.define.CommuParams;
import com.tormerix.services.ServiceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import acquirer.AcquirerHost;

/** Key download, sign-on and sales through TransService, answered by the acquirer host stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TransServiceConsumeTest {

	static final String TMK = "0123456789ABCDEFFEDCBA9876543210";

	AcquirerHost host;
	Context context;
	SignResult signResult;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		host = new AcquirerHost(TMK);
		// Port 0 lets the system pick a free port, read back through getPort for the connection.
		host.start(0);
		// Clears earlier keys so the master key loads on a fresh security state before sign-on
		// brings working keys under it.
		PosSecurityManager.getDefault().reset();
		assertTrue(ServiceManager.getInstence().getPinpad().loadMainKey(TMK));
		connectTo(host.getPort());
		GlobalTransData g = GlobalTransData.getInstance();
		g.init(context);
		g.setTpdu("6000030000");
		g.setTerminalId("12345678");
		g.setMerchantId("123456789012345");
	}

	@After
	public void tearDown() throws Exception {
		// Stops the host so its port and threads do not carry into the next test.
		host.stop();
	}

	/** As the application does from its commu_ip / commu_port settings. */
	static void connectTo(int port) {
		// setCommuParams replaces the target for every later exchange, which lets a test switch to
		// a dead port and back.
		CommuParams params = new CommuParams();
		params.setIp("127.0.0.1");
		params.setPort(port);
		params.setType(0);
		params.setTimeout(10);
		Commu.getInstence().setCommuParams(params);
	}

	static boolean await(CountDownLatch latch) throws InterruptedException {
		// Up to 400 rounds: each advances the main looper by 50 ms so posted callbacks run, then
		// waits up to 50 ms of real time for work on other threads. Returns true only when the
		// latch reached zero.
		for (int i = 0; i < 400 && latch.getCount() > 0; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			latch.await(50, TimeUnit.MILLISECONDS);
		}
		return latch.getCount() == 0;
	}

	/** Signs on; the working keys load only under the host's master key. */
	String signOn() throws Exception {
		// A one-element array carries the outcome out of the anonymous listener, where a local
		// cannot be assigned.
		final String[] code = new String[1];
		final CountDownLatch signed = new CountDownLatch(1);
		TransService.doSign(context, "01", new OnSignListener() {
			public void onStatus(int status, String statusMsg) {
			}

			public void onError(int errorCode, String message) {
				// Errors are prefixed with E, so a failed sign-on never equals a result code such
				// as 00.
				code[0] = "E" + errorCode + " " + message;
				signed.countDown();
			}

			public void onFinish(String c, String message, SignResult result) {
				code[0] = c + " " + message;
				// Kept for the sign-on test, which reads terminal and batch from it.
				signResult = result;
				signed.countDown();
			}
		});
		assertTrue(await(signed));
		return code[0];
	}

	/** A sale with the card before the reader, the PIN typed on the pad, as the app's consume screen drives it: {result, PAN}. */
	String[] sale(String amount) throws Exception {
		PbocAppActivity.mPosEmv = PosEmvCoreManager.getDefault();
		final String[] result = new String[2];
		final CountDownLatch done = new CountDownLatch(1);
		OnConsumeListener listener = new OnConsumeListener() {
			public void onStatus(int status, String statusMsg) {
			}

			public void onError(int errorCode, String message) {
				result[0] = "E" + errorCode + " " + message;
				done.countDown();
			}

			public void dismissPinpad() {
			}

			// Each callback answers at once: the first application is chosen, the card number
			// confirmed and the PIN pad accepted. A failure while answering goes to onError, so
			// the latch still counts down.
			public void showApplist(List<String> appList) {
				try {
					setApplist(1);
				} catch (Exception e) {
					onError(-3, e.toString());
				}
			}

			public void showCardNo(String cardNo) {
				try {
					showCardNoOver();
				} catch (Exception e) {
					onError(-3, e.toString());
				}
			}

			public void showPinpad(String pan) {
				// The PAN shown for PIN entry is kept as the second result, for comparison with
				// the card presented.
				result[1] = pan;
				try {
					showPinpadOver();
				} catch (Exception e) {
					onError(-2, e.toString());
				}
			}

			public void refreshPin(int value, int r) {
			}

			public void refreshPinpadLayout(byte[] layout) {
			}

			public void onFinish(String resultCode, String resultMsg, CardResult cardResult) {
				result[0] = resultCode;
				done.countDown();
			}
		};
		listener.setContext(context);
		TransService.doConsume(context, amount, listener);
		// Polls up to 200 times, 50 ms each, until the pad waits for a PIN or the sale has already
		// ended, as with no card.
		for (int i = 0; i < 200 && !PosSecurityManager.getDefault().isPinEntryActive() && done.getCount() > 0; i++) {
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
		// Six digits, then key 0x0D. They are typed even when the loop stopped on a finished sale,
		// whose outcome is then already in result.
		for (char c : "123456".toCharArray()) PosSecurityManager.getDefault().inputKey(c);
		PosSecurityManager.getDefault().inputKey(0x0D);

		assertTrue(await(done));
		return result;
	}

	@Test
	public void magneticCardSaleIsApprovedByTheHost() throws Exception {
		signOn();
		PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
		String[] result = sale("2500");
		assertEquals("6222021234567890123", result[1]);
		assertEquals("00", result[0]);
		// Exactly one record, with the amount as twelve digits.
		assertEquals(1, host.getRecords().size());
		assertEquals("000000002500", host.getRecords().get(0).amount);
	}

	@Test
	public void chipCardSaleGoesOnlineAndEndsWithTheCardsApproval() throws Exception {
		signOn();
		presentChipCard();
		String[] result = sale("3300");
		assertEquals("6222021234567890123", result[1]);
		assertEquals("00", result[0]);
		assertEquals(1, host.getRecords().size());
		assertEquals("6222021234567890123", host.getRecords().get(0).pan);
		assertEquals("000000003300", host.getRecords().get(0).amount);
	}

	@Test
	public void chipCardSaleDeclinedByTheHostEndsWithTheCardsDecline() throws Exception {
		signOn();
		// A balance of 1000 below the 3300 sale makes the host decline.
		host.setBalance("6222021234567890123", 1000);
		presentChipCard();
		assertEquals("-1", sale("3300")[0]);
		// EMV tag 8A, the authorisation response code, holds the host's 51 after the decline, and
		// no reversal is left pending.
		assertEquals("51", new String(PosEmvCoreManager.getDefault().EmvGetTlvData(0x8A)));
		assertFalse(GlobalTransData.getInstance().getAutoVoidFlag());
	}

	/** Puts a chip card (PAN 6222021234567890123) in front of the reader. */
	void presentChipCard() {
		PosCardManager.getDefault().presentIcCard(PosCardManager.CARD_ICC, new byte[] { 0x3B, 0x00 },
				"4F08A000000333010101" + "5009504243204445424954" + "5A0A6222021234567890123F"
						+ "57106222021234567890123D29122011234F" + "5F24032912315F340101" + "82027C00"
						+ "8E0C000000000000000042031F00" + "9F100707010103A00000" + "9F36020010");
	}

	/** A sale the host approves but whose reply never reaches the terminal: its reversal stays pending. */
	void saleWhoseReplyIsLost() throws Exception {
		GlobalTransData g = GlobalTransData.getInstance();
		g.setCardNo("6222021234567890123");
		g.setAmount("1800");
		g.setServiceCode("021");
		g.setExpiredDate("2912");
		g.setTrack2("6222021234567890123=29122011234");
		// Packs the sale and its reversal directly, not through TransService, so no reply is ever
		// handled and the reversal stored with AutoVoidManager stays pending.
		Iso8583Pur lost = new Iso8583Pur(context);
		byte[] request = lost.packData();
		AutoVoidManager.setAutoVoid("98", lost.packAutoVoidData());
		final CountDownLatch sent = new CountDownLatch(1);
		Commu.getInstence().dataCommu(context, request, new CommuListener() {
			public void OnStatus(int status, byte[] data) {
				// Waits for status 4 or any error; either way the host must hold the sale
				// afterwards.
				if (status == 4) sent.countDown();
			}

			public void OnError(int errorCode, String message) {
				sent.countDown();
			}
		});
		assertTrue(await(sent));
		assertEquals(1, host.getRecords().size());
	}

	@Test
	public void saleWhoseReplyWasLostIsReversedBeforeTheNextSale() throws Exception {
		signOn();
		saleWhoseReplyIsLost();

		PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
		String[] result = sale("2500");
		assertEquals("00", result[0]);
		// A single 2500 record means the 1800 sale is gone from the host's records, reversed
		// before the new sale went out.
		assertEquals(1, host.getRecords().size());
		assertEquals("000000002500", host.getRecords().get(0).amount);
	}

	@Test
	public void signOnHandsBackItsResultWithTheTerminalAndBatch() throws Exception {
		assertEquals("00 签到成功", signOn());
		assertNotNull(signResult);
		assertEquals("12345678", signResult.getTerminal_no());
		assertEquals(GlobalTransData.getInstance().getBatch(), signResult.getBatch_no());
	}

	@Test
	public void reversalThatCannotReachTheHostAtSettlementIsSentBeforeTheNextSale() throws Exception {
		signOn();
		saleWhoseReplyIsLost();
		// Binding port 0 and closing the socket leaves a port with nothing listening, so every
		// connection to it fails.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		connectTo(closed.getLocalPort());
		// three failed reversal attempts, then the failed settlement
		final CountDownLatch failed = new CountDownLatch(4);
		OnSettlementListener settlement = new OnSettlementListener() {
			public void onStatus(int status, String statusMsg) {
			}

			public void onError(int errorCode, String message) {
				failed.countDown();
			}

			public void showDetails(SettleDetails details) {
			}

			public void onFinish(String code, String message, SettlementResult result) {
			}
		};
		settlement.setContext(context);
		settlement.OnlineTrans();
		assertTrue(await(failed));
		// The reversal is still pending after the failed settlement.
		assertTrue(GlobalTransData.getInstance().getAutoVoidFlag());

		// Back on the live host, the pending reversal goes out ahead of the sale, leaving only the
		// 2500 record.
		connectTo(host.getPort());
		PosCardManager.getDefault().presentMagCard(null, "6222021234567890123=29122011234", null);
		assertEquals("00", sale("2500")[0]);
		assertEquals(1, host.getRecords().size());
		assertEquals("000000002500", host.getRecords().get(0).amount);
	}

	@Test
	public void saleWithNoCardBeforeTheReaderEndsInAFailure() throws Exception {
		signOn();
		// Takes back any card presented, so the reader finds none.
		PosCardManager.getDefault().removePresentedCard();
		String[] result = sale("2500");
		assertEquals("-1", result[0]);
		// No sale reached the host's records.
		assertEquals(0, host.getRecords().size());
	}
}
