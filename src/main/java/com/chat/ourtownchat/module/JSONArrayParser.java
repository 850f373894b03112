/*
 * Turns org.json arrays into ArrayLists, either objects built through a type's JSONObject
 * constructor or strings and longs read element by element, each with its own failure handling.
 */
package com.chat.ourtownchat.module;

import java.lang.reflect.Constructor;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONArrayParser<T> {
    private static final ArrayList EMPTY_LIST = new ArrayList();

    public ArrayList<T> parse(JSONArray ary, Class<T> clazz) {
        ArrayList<T> list = null;
        try {
            // clazz needs a public constructor taking JSONObject; without one this throws and
            // EMPTY_LIST is returned.
            Constructor<T> c = clazz.getConstructor(JSONObject.class);
            list = new ArrayList<T>(ary.length());
            for (int i = 0; i < ary.length(); i++) {
                list.add(c.newInstance(ary.getJSONObject(i)));
            }
        } catch (Exception e) {
            // Any failure, even in one element, drops the partial results and returns the same
            // static list every time.
            list = EMPTY_LIST;
        }
        return list;
    }
    
    public ArrayList<String> parseString(JSONArray ary) {
        ArrayList<String> list = new ArrayList<String>(ary.length());
        // A failed element is only logged and skipped, so the result may be shorter than ary and
        // later positions shift down.
        for (int i = 0; i < ary.length(); i++) {
            try {
				list.add(ary.getString(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return list;
    }
    
    public ArrayList<Long> parseLong(JSONArray ary) {
        ArrayList<Long> list = new ArrayList<Long>(ary.length());
        for (int i = 0; i < ary.length(); i++) {
            try {
				list.add(ary.getLong(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        return list;
    }
}
