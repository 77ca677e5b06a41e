/*
 * Holds one day's schedule as six parallel slots of hour, minute and temperature, which the
 * setters address by the same slot id.
 */
package com.rallerel.datacenter;

public class WeekTimeData {
	private int weekDay = -1;
	/**
	 * Slot 0 defaults to hour 0 and the other five slots to hour 24, and every temperature
	 * defaults to 5.
	 */
	private int[] hourArr = {0 , 24 , 24 , 24 , 24 , 24 }; 
	private int[] minuteArr = {0 , 0 , 0 , 0 ,0 , 0 };
	private int[] temperatureArr = {5 , 5 , 5 , 5 , 5 , 5} ;	
	
	public WeekTimeData(int _weekDay){		
		weekDay = _weekDay;
	}
	
	public int getWeekDay() {
		
		return weekDay;
	} 
	
	public void setHour(int _hour , int id)
	{		
		// An id above 6 is redirected to the last slot; for example, id 9 writes hourArr[5].
		hourArr[id > hourArr.length ? hourArr.length - 1 : id] = _hour;
	}
	
	public void setMinute(int _minute , int id)
	{		
		minuteArr[id > minuteArr.length ? minuteArr.length - 1 : id] = _minute;
	}
	
	public void setTemperature(int _temperature, int id)
	{		
		temperatureArr[id > temperatureArr.length ? temperatureArr.length - 1 : id] = _temperature;
	}
	
	public int[] getHourArr()
	{
		return hourArr;		
	}
	
	public int[] getMinuteArr()
	{
		return minuteArr;		
	}
	
	public int[] getTemperatureArr()
	{
		return temperatureArr;		
	}	
}
