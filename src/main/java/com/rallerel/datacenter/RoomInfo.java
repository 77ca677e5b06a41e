/*
 * Plain record for a room, with a name, image fields and a Vector of strings in roomDevNumVec.
 */
package com.rallerel.datacenter;

import android.graphics.Bitmap;

import java.util.Vector;

public class RoomInfo {
	
	public int marjorKey = 0;
	public String roomName = null;
	public String BmpBase64 = null;
	public String backStr = null;
	public Vector<String> roomDevNumVec = new Vector<String>();
    public Bitmap roomBmp = null;
	
}
