/*
 * Looks up a warning signal in the bundled warningsingal.xml asset and returns its introduction
 * joined to its defense guide as "introduction|defenseGuide". The pull parser walks start tags in
 * document order: a signal tag whose id equals warningType sets the match flag, a following
 * introduction tag is captured, and the defenseGuide tag completes the result and ends the scan.
 */
package cn.com.dallanor.api;

import android.content.Context;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WarningParseUtil {
	
	private static final String FILENAME = "warningsingal.xml";
	private static final String TAGNAME = "signal";
	private static final String ID = "id";
	private static final String INTRODUCTION = "introduction";
	private static final String DEFENSEGUIDE = "defenseGuide";
	
	public static String getWarningInfo(Context context, String warningType){
		String introduction = "";
		XmlPullParser parser = Xml.newPullParser();
		try {
			InputStream inputStream = context.getResources().getAssets().open(FILENAME);
			parser.setInput(inputStream, "utf-8");
			int event = parser.getEventType();
			boolean same = false;
			parse:
			while(event != XmlPullParser.END_DOCUMENT){
				switch (event) {
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if(name.equalsIgnoreCase(TAGNAME)){
						String id = parser.getAttributeValue(null, ID);
						if(id.equals(warningType)){
							same = true;
						}
					}else if (same && name.equalsIgnoreCase(INTRODUCTION)) {
						introduction = parser.nextText();
					}
					else if (same && name.equalsIgnoreCase(DEFENSEGUIDE)) {
						String url = parser.nextText();
						introduction = new StringBuilder(introduction).append("|").append(url).toString();
						// The labelled break leaves the while loop, not just the switch, so no tag
						// after the guide is read.
						break parse;
					}
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
			inputStream.close();
		} catch (Exception e) {
			// Any failure opening or parsing the asset yields "error" instead of text.
			return "error";
		}
		// When no signal matches, this is still the empty string it started as.
		return introduction;
	}
}
