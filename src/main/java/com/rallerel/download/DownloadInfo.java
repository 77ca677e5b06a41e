/*
 * Holds one download thread's id, its downloaded length and the source URL as public mutable
 * fields.
 */
package com.rallerel.download;

public class DownloadInfo {
	//线程标示
	public int threadId;
	//下载文件大小
	public int downLength;

	//文件路径
	public String url;
	
	public DownloadInfo(int threadId, int downLength, String url) {
		this.threadId = threadId;
		this.downLength = downLength;
		this.url = url;
	}

}
