/*
 * Holds one static, app-wide Vector of strings that every caller shares.
 */
package com.rallerel.datacenter;

import java.util.Vector;

public class DevCanUseList {
	
	public static Vector<String> devCanUseListVec = new Vector<String>();

}
