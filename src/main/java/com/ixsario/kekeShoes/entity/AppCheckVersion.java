/*
 * Plain holder for a version-check result: success flag, new version string and update
 * description.
 */
package com.ixsario.kekeShoes.entity;

public class AppCheckVersion {
	/** 检测版本号返回成功与失败 */
	public boolean success;
	/** 新版本号 */
	public String Version;
	/** 更新描述 */
	public String Description;
}
