package com.ixsario.kekeShoes.utils;

import java.util.ArrayList;

/**
 * 发帖选图的共享状态：相册界面往里加，发帖界面读出后上传。
 */
public class Bimp {
	/** 当前选中的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
