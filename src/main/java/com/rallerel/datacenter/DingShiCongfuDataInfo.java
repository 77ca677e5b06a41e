package com.rallerel.datacenter;

/**
 * 定时重复：dataArr 七天（0 周日 … 6 周六）是否选中，strArr 按重复类型 cfType 的名称
 */
public class DingShiCongfuDataInfo {
	public int[] dataArr = new int[7];
	public String[] dataStrArr = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
	public String[] strArr = { "Once", "Every day", "Weekdays", "Weekends", "Custom" };
}
