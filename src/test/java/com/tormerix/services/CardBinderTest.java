package com.tormerix.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pos.sdk.card.PosCardManager;
import com.tormerix.utils.BCDHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** GET DATA on the card before the reader, as the EC balance query reads 9F79 and 9F51. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardBinderTest {

	@After
	public void tearDown() {
		PosCardManager.getDefault().removePresentedCard();
	}

	@Test
	public void getDataGivesTheValueAndNullForATagTheCardLacks() {
		Map<String, String> apdu = new HashMap<String, String>();
		apdu.put("80CA9F79", "9F79060000000123459000");
		PosCardManager.getDefault().presentChipCard(PosCardManager.CARD_ICC, new byte[] { 0x3B, 0x00 }, null, apdu);
		CardBinder card = new CardBinder(RuntimeEnvironment.getApplication());

		byte[] balance = card.EmvGetData(0x9F79);
		assertEquals("000000012345", BCDHelper.bcdToString(balance, 0, balance.length));
		// The card answers 6A82 alone: the currency tag is not there.
		assertNull(card.EmvGetData(0x9F51));
	}
}
