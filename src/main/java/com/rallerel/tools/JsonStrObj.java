package com.rallerel.tools;

import java.util.Vector;

public class JsonStrObj {

	private Vector<String> vec = null;

	public JsonStrObj() {
		vec = new Vector<String>();
	}

	public void setJsonString(String cmd, String value) {
		vec.add("\"" + cmd + "\":" + "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"");
	}

	public void setJsonInteger(String cmd, int value) {
		vec.add("\"" + cmd + "\":" + (value));
	}

	public String getJsonStr() {
		if (vec != null && vec.size() > 0) {
			int id = vec.size();
			String s = "{";
			for (int i = 0; i < id; i++) {
				if (i != id - 1) {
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
