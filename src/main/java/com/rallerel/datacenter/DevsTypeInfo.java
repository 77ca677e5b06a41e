/*
 * Groups DevModelListInfo entries under one type string and a list title.
 */
package com.rallerel.datacenter;

import java.util.Vector;

public class DevsTypeInfo {
	public String typeStr = null;
	public String listTitleStr = null;
	public Vector<DevModelListInfo> devModListVec = new Vector<DevModelListInfo>();	
}
