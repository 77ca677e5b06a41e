/*
 * Application subclass holding one static String-to-Long map, unassigned in this class.
 */
package com.rallerel.tools;

import android.app.Application;

import java.util.Map;

public class TimeBtnDataMap extends Application {
    public static Map<String,Long> map;

}
