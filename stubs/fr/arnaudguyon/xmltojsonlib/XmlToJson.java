// Stand-in for fr.arnaudguyon.xmltojsonlib.XmlToJson (XML to JSON converter, with the library's
// build() and toJson()): parses the XML with XmlPullParser and builds the JSONObject. An element
// with only text becomes a string ("" when empty), one with children or attributes an object (its
// text, if any, under "content"), sibling elements of one name an array, attributes become keys.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    /**
     * The converted document: one key, the root element's name.
     */
    public JSONObject toJson() {
        return json;
    }

    public static class Builder {

        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        /**
         * Parses the XML; throws IllegalArgumentException when it is not well-formed.
         */
        public XmlToJson build() {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(xml));
                JSONObject root = new JSONObject();
                int event = parser.next();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        String name = parser.getName();
                        root.accumulate(name, readElement(parser));
                    }
                    event = parser.next();
                }
                return new XmlToJson(root);
            } catch (XmlPullParserException | IOException | JSONException e) {
                throw new IllegalArgumentException("XML could not be converted", e);
            }
        }

        /**
         * Reads the element the parser stands on, up to its end tag.
         */
        private static Object readElement(XmlPullParser parser)
                throws XmlPullParserException, IOException, JSONException {
            JSONObject object = new JSONObject();
            for (int a = 0; a < parser.getAttributeCount(); a++) {
                object.put(parser.getAttributeName(a), parser.getAttributeValue(a));
            }
            boolean isObject = parser.getAttributeCount() > 0;
            StringBuilder text = new StringBuilder();
            int event = parser.next();
            while (event != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    object.accumulate(name, readElement(parser));
                    isObject = true;
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
                event = parser.next();
            }
            String content = text.toString();
            if (!isObject) {
                return content.trim().length() == 0 ? "" : content;
            }
            if (content.trim().length() > 0) {
                object.put("content", content);
            }
            return object;
        }
    }
}
