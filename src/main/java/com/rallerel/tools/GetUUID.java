/*
 * Gives this installation a stable random identifier: the first call creates a UUID and commits it
 * to the private preferences file named by ConfigData.SHARED_STR, and later calls return that
 * stored string.
 */
package com.rallerel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 本机唯一标识，第一次生成后保存，以后每次启动相同
 */
public class GetUUID {
	private static final String KEY_UUID = "UUID";

	public static synchronized String id(Context context) {
		SharedPreferences sp = context.getSharedPreferences(ConfigData.SHARED_STR, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_UUID, id).commit();
		}
		return id;
	}
}
