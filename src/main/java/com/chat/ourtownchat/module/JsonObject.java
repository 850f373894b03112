/*
 * Reflective base for JSON-backed models: the JSONObject constructor keeps the source and copies
 * matching keys into public instance fields, and initJSONWithFields copies fields back into json.
 * toString prints json, so one of these paths must have set it.
 */
package com.chat.ourtownchat.module;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class JsonObject {

	protected JSONObject json;

	public String toString() {

		return json.toString();
	}

	protected void initJSONWithFields() {

		if (json == null)
			json = new JSONObject();
		Field[] fields = getClass().getFields();
		for (Field f : fields) {
			// The exact comparison admits only plain public fields; public static final constants
			// such as ChatContact.TYPE_GROUP fail it and are skipped, here and when reading.
			if (f.getModifiers() == Modifier.PUBLIC) {
				try {
					json.put(f.getName(), f.get(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public JsonObject() {

	}

	public JsonObject(JSONObject json) {

		if (json != null) {
			this.json = json;
			// Runs inside the superclass constructor, before subclass field initializers, so an
			// initializer on a parsed field would overwrite the parsed value.
			initFieldsWithJSON(json);
		}
	}

	protected void initFieldsWithJSON(JSONObject jsonFrom) {
		Field fields[] = getClass().getFields();
		for (Field f : fields) {
			if (f.getModifiers() == Modifier.PUBLIC) {
				try {

					// Each field is tried on its own: a missing key or wrong type throws, is
					// logged, and leaves that field at its default; types not listed, such as
					// List, are not set.
					if (f.getType() == String.class) {
						f.set(this, jsonFrom.getString(f.getName()));
					} else if (f.getType() == int.class) {
						f.set(this, jsonFrom.getInt(f.getName()));
					} else if (f.getType() == long.class) {
						f.set(this, jsonFrom.getLong(f.getName()));
					} else if (f.getType() == double.class) {
						f.set(this, jsonFrom.getDouble(f.getName()));
					} else if (f.getType() == float.class) {
						f.set(this, (float) jsonFrom.getDouble(f.getName()));
					} else if (f.getType() == boolean.class) {
						f.set(this, jsonFrom.getBoolean(f.getName()));
					} else if (JsonObject.class
							.isAssignableFrom(f.getType())) {
						Constructor<?> c = f
								.getType().getConstructor(
										JSONObject.class);
						if ( jsonFrom.getJSONObject(f.getName())!=null )
							f.set(this,
								c.newInstance(jsonFrom
										.getJSONObject(f.getName())));
						else
							f.set(this,null);
					} else if (f.getType() == File.class) {
						f.set(this, new File(jsonFrom
								.getString(f.getName())));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
