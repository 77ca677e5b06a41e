/*
 * Plain public-field record keyed by marjorKey, holding a device name and number plus defaulted
 * values.
 */
package com.rallerel.datacenter;

public class DeviceDLTJInfo {

	public int marjorKey = 0;
	public String DevName = null;
	public String DevNum = null;
	public int GL = 3000;
	public float DF = 0.5f;
	public float DFG = 0.5f;
	public String Obj = null;

}
