/*
 * Extracts the JSON payload the server wraps in XML by joining the text that sits directly inside
 * the root element.
 */
package com.ixsario.kekeShoes.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * 服务器返回的 XML 外壳：根元素的文本即 JSON。
 */
public class UtilPullXml {

	public static String parseXmlLogin(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		StringBuilder text = new StringBuilder();
		int depth = 0;
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				depth++;
			} else if (type == XmlPullParser.END_TAG) {
				depth--;
			} else if (type == XmlPullParser.TEXT && depth == 1) {
				text.append(parser.getText());
			}
		}
		return text.toString().trim();
	}
}
