/*
 * Pairs an image path with a selection flag that starts false; both are plain get/set fields, and
 * the class is Serializable.
 */
package com.renredex.cxbx.model;

import java.io.Serializable;

public class ImageBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String image_path;
	private boolean isSeleted = false;
	public String getImage_path() {
		return image_path;
	}
	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}
	public boolean isSeleted() {
		return isSeleted;
	}
	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}
	
	
}
