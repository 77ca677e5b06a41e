package com.rallerel.download;

/**
 * 下载的版本信息
 */
public class VersionInfo {
	//下载地址
	private String url;
	//下载名称
	private String name;
	//文件名
	private String fileName;
	//是否必须下载 1->必须
	private int isMustDownLoad;
	//类别 0->安装包
	private int category;
	//版本code
	private int vCode;

	public VersionInfo(String url, String name, String fileName, int isMustDownLoad, int category, int vCode) {
		this.url = url;
		this.name = name;
		this.fileName = fileName;
		this.isMustDownLoad = isMustDownLoad;
		this.category = category;
		this.vCode = vCode;
	}

	public String getUrl() {
		return url;
	}

	public int getIsMustDownLoad() {
		return isMustDownLoad;
	}

	public int getCategory() {
		return category;
	}

	public int getvCode() {
		return vCode;
	}
}
