/*
 * Plain record for one device model entry, with both int types defaulting to -1 and isShow to 1.
 */
package com.rallerel.datacenter;

public class DevModelListInfo {
	
	public String devsShowModel = null;
	public String chipShowModel = null;
	public String devType = null;
	public String imgName = null;
	public int oneShotConfigType = -1;
	public int definiteTimeType = -1;
	public int isShow = 1;
}
