/*
 * Plain mutable record for one timed entry, with id defaulting to -1.
 */
package com.rallerel.datacenter;

public class DefiniteTimeData {
	public int id = -1;
	public String devNum = null;
	public int dsh = 0;
	public int dsm = 0;
	public int dskg = 1;
	public String dsweek = null;
	public int enable = 1;
}
