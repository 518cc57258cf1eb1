package com.cynelin.tool.picviewer.imagedemo;

import java.util.ArrayList;

/**
 * 图片列表项：标题及其图片地址
 */
public class ItemEntity {
	private String title;
	private ArrayList<String> imageUrls;

	public ItemEntity(String title, ArrayList<String> imageUrls) {
		this.title = title;
		this.imageUrls = imageUrls;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}
}
