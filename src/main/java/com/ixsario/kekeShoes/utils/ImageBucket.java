package com.ixsario.kekeShoes.utils;

import java.util.List;

/**
 * 
 * 相册
 * 
 */
public class ImageBucket {
	/**
	 * 累计图形数量
	 */
	public int count = 0;
	/**
	 * 相册名
	 */
	public String bucketName;
	/**
	 * 图片集合
	 */
	public List<ImageItem> imageList;
}
