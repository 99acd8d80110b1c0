/*
 * Describes one menu entry by title, content, normal image and selected image. It also keeps a
 * single static list of entries shared by all instances.
 */
package com.bradarix.passenger.adapter;

import java.util.ArrayList;

public class MenuOptions {

	private String title;

	private String content;

	private String normalImage;

	private String selectedImage;

	private static ArrayList<MenuOptions> menuList = new ArrayList<MenuOptions>();

	/**
	 * Resets the shared list just as clearList does, so an instance made this way starts empty
	 * before addMenu calls fill it.
	 */
	public MenuOptions() {
		menuList = new ArrayList<MenuOptions>();
	}
	
	public static void clearList() {
		menuList = new ArrayList<MenuOptions>();
	}

	public MenuOptions(String normalImage, String selectedImage, String title,String content) {

		this.setNormalImage(normalImage);
		this.setSelectedImage(selectedImage);
		this.setTitle(title);
		this.setContent(content);
	}

	/**
	 * Appends to the shared static list; getMenuList returns that same list whichever instance it
	 * is called on.
	 */
	public void addMenu(MenuOptions menu) {

		menuList.add(menu);
	}

	public String getNormalImage() {
		return normalImage;
	}

	public void setNormalImage(String image) {

		this.normalImage = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<MenuOptions> getMenuList() {
		return menuList;
	}

	public String getSelectedImage() {
		return selectedImage;
	}

	public void setSelectedImage(String selectedImage) {
		this.selectedImage = selectedImage;
	}
}
