/*
 * Builds a one-level JSON object text from string and integer entries, kept in insertion order.
 */
package com.rallerel.tools;

import java.util.Vector;

public class JsonStrObj {

	private Vector<String> vec = null;

	public JsonStrObj() {
		vec = new Vector<String>();
	}

	public void setJsonString(String key, String value) {
		// Backslashes are doubled before quotes are escaped, so a"b becomes a\"b; a null value
		// becomes the quoted text null.
		vec.add("\"" + key + "\":" + "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
	}

	public void setJsonInteger(String key, int value) {
		vec.add("\"" + key + "\":" + (value));
	}

	public String getJsonStr() {
		// Returns null, not {}, when no entry was added.
		if (vec != null && vec.size() > 0) {
			int size = vec.size();
			String s = "{";
			for (int i = 0; i < size; i++) {
				if (i != size - 1) {
					s += vec.get(i) + ",";
				} else {
					s += vec.get(i) + "}";
				}
			}
			return s;
		} else {
			return null;
		}

	}
}
