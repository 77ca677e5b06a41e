/*
 * Holds a device's raw state as bytes and shorts behind getters and setters. Scalar setters store
 * the value as given. The array setters copy into fixed-size arrays (2 bytes of lock, 8 of device
 * state, 7 of retention value) instead of keeping the caller's array. The getters return those
 * internal arrays, so a caller who writes into a returned array changes the stored state.
 */
package com.rallerel.datacenter;

public class DeviceNormalInfo {
	private short deviceID = 0;
    private byte Fixed_Time_Hour = 0;
    private byte Fixed_Time_Minute = 0;
    private byte[] lock = new byte[2];
    private byte[] deviceState = new byte[8];
    										
    private byte deviceMode = 0;
    private byte safe_Temperature = 0;
    private byte freedom_Temperature = 0;
    private byte current_Temperature = 0;
    private byte current_Safe_Temperature = 0;
    private byte[] retention_Value = new byte[7];
    private byte weekData = (byte) 0x01;
    private byte setHour = 0,setMinute = 0,setSecond = 0;
    private short allCount = 0;
        
    public void setDeviceID(short deviceID) {
		this.deviceID = deviceID;
	}
	
	public short getDeviceID() {
		return this.deviceID;
	}	

	
	public void setFixedTimeHour(byte hour) {
		this.Fixed_Time_Hour = hour;
	}
	
	public byte getFixedTimeHour(){
		return this.Fixed_Time_Hour;
	}
	
	public void setFixedTimeMinute(byte minute){
		this.Fixed_Time_Minute = minute;
	}
	
	public byte getFixedTimeMinute() {
		return this.Fixed_Time_Minute;
	}
	


	public void setLock(byte[] lock){
		
		// Copies exactly two bytes. Extra input bytes are ignored, and an input shorter than two
		// bytes throws ArrayIndexOutOfBoundsException.
		for(int z = 0 ; z < this.lock.length ; z++)
			this.lock[z] = lock[z];	
		
	}
	
	public byte[] getLock() {
		  
		return this.lock;
	}
	
	
	
	// Right-aligns the given bytes into the 8-byte state, zero-padding the front
	public void setDeviceState(byte[] byteArr){
		byte[] _byteArr = new byte[8];

		
		int srcLen = byteArr.length;
		// padLen is the count of leading zero bytes. For a 3-byte input {a,b,c} it is 5, so slots
		// 0 to 4 become 0 and slots 5 to 7 take a, b and c. An input longer than 8 bytes makes
		// padLen negative, and the second loop then throws ArrayIndexOutOfBoundsException.
		int padLen = 8 - srcLen;
			
		for(int i = 0 ; i < _byteArr.length - srcLen ; i++)
			_byteArr[i] = 0;
		
		for(int i = _byteArr.length - srcLen; i < _byteArr.length ; i++)
			_byteArr[i] = byteArr[i - padLen];		
		
		// Copies element by element into the existing deviceState, so arrays previously returned
		// by getDeviceState see the new values.
		for(int i = 0 ; i < _byteArr.length ; i++){
			deviceState[i] = _byteArr[i];			
		}		
	}
	
	public byte[] getDeviceState() {
		return this.deviceState;
	}
	

	public void setDeviceMode(byte deviceMode) {
		this.deviceMode = deviceMode;
	}
	
	public byte getDeviceMode() {
		return this.deviceMode;
	}	
	
	public void setMySetSafeTemperature(byte safe_Temperature) {
		this.safe_Temperature = safe_Temperature;
	}
	
	public byte getMySetSafeTemperature(){
		return this.safe_Temperature;
	}
	
	public void setMySetFreedomTemperature(byte freedom_Temperature) {
		this.freedom_Temperature = freedom_Temperature;
	}
	
	public byte getMySetFreedomTemperature(){
		return this.freedom_Temperature;
	}
	public void setCurrentTemperature(byte current_Temperature) {
		this.current_Temperature = current_Temperature;
	}
	
	public byte getCurrentTemperature(){
		return this.current_Temperature;
	}	
	
	public void setCurrentSafeTemperature(byte current_Temperature) {
		this.current_Safe_Temperature = current_Temperature;
	}
	
	public byte getCurrentSafeTemperature(){
		return this.current_Safe_Temperature;
	}	
	
	
	public void setRetentionValue(byte[] data){
		for(int z = 0 ; z < this.retention_Value.length ; z++){
			// Input bytes fill the slots from 0, and any slot past the end of the input is zeroed;
			// for example, 3 input bytes leave slots 3 to 6 at 0. Input beyond 7 bytes is dropped.
			if(z <= data.length - 1)
				this.retention_Value[z] = data[z];
			else
				this.retention_Value[z] = 0;	
		}
	}
	
	public byte[] getRetentionValue(){
		return this.retention_Value;
	}
	
	
	public void setWeekData(byte weekData) {
		this.weekData = weekData;
	}
	
	public byte getWeekData() {
		return this.weekData;
	}
		
	public void setMySetHour(byte hour){
		this.setHour = hour;
	}
	
	public byte getMySetHour() {
		return this.setHour;
	}

	public void setMysetMinute(byte minute){
		this.setMinute = minute;
	}
	
	public byte getMysetMinute() {
		return this.setMinute;
	}
	
	public void setMysetSecond(byte second){
		this.setSecond = second;
	}	
	
	public byte getMysetSecond() {
		return this.setSecond;
	}
	
	public void setAllCount(short allCount){
		this.allCount = allCount;
	}
	
	public short getAllCount() {
		return this.allCount;
	}	
	
}
