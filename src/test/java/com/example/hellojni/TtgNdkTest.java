package com.example.hellojni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Member-card arithmetic through the native stand-in (libhello-jni). */
public class TtgNdkTest {

	@Test
	public void deductionCoversAtMostTheTotal() {
		// balance 30 against 100: the card pays 30, 70 is left
		assertEquals("30.0,70.0", TtgNdk.ttgGetCalculateDeductePayMoney(100.0, 30.0));
		// balance 150 against 100: the card pays all, nothing is left
		assertEquals("100.0,0.0", TtgNdk.ttgGetCalculateDeductePayMoney(100.0, 150.0));
	}

	@Test
	public void discountLeavesTheDiscountedAmountToPay() {
		// factor 0.8 on 100: 20 off, 80 to pay
		String[] pay = TtgNdk.ttgGetCalculateDiscountPayMoney(0.8, 100.0).split(",");
		assertEquals(20.0, Double.parseDouble(pay[0]), 1e-9);
		assertEquals(80.0, Double.parseDouble(pay[1]), 1e-9);
	}

	@Test
	public void pointsAndPassword() {
		assertEquals("100,2.0", TtgNdk.ttgGetCalculatePointPayMoney(50.0, 2.0));
		String pw = TtgNdk.ttgGetDevicePassword();
		assertTrue(pw.matches("[0-9]{6}"));
		assertEquals(pw, TtgNdk.ttgGetDevicePassword());
	}
}
