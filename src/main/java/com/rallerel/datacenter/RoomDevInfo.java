/*
 * Pairs a DeviceInfo with an int list position, defaulting to null and 0.
 */
package com.rallerel.datacenter;

public class RoomDevInfo {	
	public int devListPosition = 0;
	public DeviceInfo devInfo = null;
}
