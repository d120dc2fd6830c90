/*
 * Pulls one value by key out of a JSON or XML text, parsing the whole text on every call.
 */
package com.syvitia.util;

import android.util.Xml;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

public class DataInterchangeFormatUtils {

    /**
     * The top-level value of key as text (an object or array as its JSON text), or "" when the key
     * is absent. Throws JSONException when json is not a JSON object.
     */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        return new JSONObject(json).optString(key, "");
    }

    /**
     * The text of the first element named key, or "" when there is none.
     */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // Walks the events in document order, so the first matching element at any depth wins.
        // Markup errors met before a match throw XmlPullParserException.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                // nextText returns "" for an empty element and throws if the element holds child
                // elements.
                return parser.nextText();
            }
        }
        return "";
    }
}
