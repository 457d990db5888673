package com.tormerix.utils;

/**
 * Reads the card number, expiry and service code out of track 2 text ("PAN=YYMMSSS..." or with
 * 'D' as separator), and masks card numbers for display.
 */
public class DoCardInfoHelper {

	private static int separator(String track) {
		for (int i = 0; i < track.length(); i++) {
			char c = track.charAt(i);
			if (c == '=' || c == 'D' || c == 'd') return i;
		}
		return -1;
	}

	/** The digits before the separator of len bytes of track data. */
	public static String GetCardNumber(byte[] track, int len) {
		if (track == null) return null;
		String t = new String(track, 0, Math.min(len, track.length)).trim();
		int sep = separator(t);
		return sep < 0 ? t : t.substring(0, sep);
	}

	/** YYMM after the separator, or null when the track is too short. */
	public static String getMagCardExtDate(byte[] track) {
		if (track == null) return null;
		String t = new String(track).trim();
		int sep = separator(t);
		return sep < 0 || t.length() < sep + 5 ? null : t.substring(sep + 1, sep + 5);
	}

	/** The three-digit service code after the expiry, or null when the track is too short. */
	public static String getMagCardServerCode(byte[] track) {
		if (track == null) return null;
		String t = new String(track).trim();
		int sep = separator(t);
		return sep < 0 || t.length() < sep + 8 ? null : t.substring(sep + 5, sep + 8);
	}

	/** With mask, keeps the first 6 and last 4 digits and stars the rest. */
	public static String formatCardNum(String cardNo, boolean mask) {
		if (cardNo == null || !mask || cardNo.length() <= 10) return cardNo;
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		for (int i = 6; i < cardNo.length() - 4; i++) sb.append('*');
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}
}
