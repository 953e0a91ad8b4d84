/*
 * Holds the latest Android build's download location and version string as two public fields.
 */
package com.ixsario.kekeShoes.entity;

public class AppEntity {
	/** 最新版本的下载地址 */
	public String AndroidDownload;
	/** 最新版本的版本号 */
	public String AndroidVersion;
}
