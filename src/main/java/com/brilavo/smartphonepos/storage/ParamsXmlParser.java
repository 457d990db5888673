package com.brilavo.smartphonepos.storage;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Reads a parameter file such as assets/smartpay_params.xml: each element that holds only text
 * becomes one entry, keyed by its tag name, e.g. {@code <terminal>860000004</terminal>}.
 */
public class ParamsXmlParser {
	public static void parse(InputStream in, Map<String, String> out) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.TEXT && tag != null && parser.getText().trim().length() > 0) {
				out.put(tag, parser.getText().trim());
			} else if (event == XmlPullParser.END_TAG) {
				tag = null;
			}
		}
	}
}
