/*
 * Groups a device's DeviceNormalInfo with a lazily built seven-entry week schedule, a three-int
 * time array and two success flags that callers set and read.
 */
package com.rallerel.datacenter;

import java.util.Vector;

public class DeviceData {
	
	public DeviceNormalInfo deviceNormalInfo = new DeviceNormalInfo();
	private Vector<WeekTimeData> weekDataVec;
	private int[] timeArr = {0 , 0 , 1};
    private boolean isWeekTimeSetSuccess = false;
    private boolean isTimeSetSuccess = false;
     
    public void setTimeArr(int[] timeArr) {
		this.timeArr = timeArr;
	}
		
	public int[] getTimeArr() {
		return timeArr;
	}
	
	/**
	 * On the first call this builds WeekTimeData days numbered 1 to 7. Every later call returns
	 * the same Vector, so callers edit the schedule in place.
	 */
	public Vector<WeekTimeData> getWeekTimeDataVec() {
		
		if (weekDataVec == null) {
			weekDataVec = new Vector<WeekTimeData>();
			for (int i = 0; i < 7; i++) {
				WeekTimeData mWeekTimeData = new WeekTimeData(i + 1);
				weekDataVec.add(mWeekTimeData);
			}
		}
		
		return weekDataVec;
	}
	
	public void setWeekTimeSetSuccess(boolean state){
		isWeekTimeSetSuccess = state;		
	}
	
	public boolean getWeekTimeSetSuccess(){
		return isWeekTimeSetSuccess;		
	}
	
	public void setTimeSetSuccess(boolean state){
		isTimeSetSuccess = state;		
	}
	public boolean getTimeSetSuccess(){
		return isTimeSetSuccess;		
	}
}
