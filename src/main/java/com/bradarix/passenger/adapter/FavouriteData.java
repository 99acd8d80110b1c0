/*
 * Holds one favourite entry: title, subtitle, image, id and whether it can be deleted. It also
 * keeps a single static list shared by every instance, filled through setFavouriteList and read
 * through getFavouriteList.
 */
package com.bradarix.passenger.adapter;

import java.util.ArrayList;

public class FavouriteData {

	private String mTitle;

	private String mImage;

	private String mId;
	
	private String mSubtitle;
	
	/**
	 * Shared across all instances; the no-argument constructor replaces it with an empty list.
	 */
	private static ArrayList<FavouriteData> mFavouriteList = new ArrayList<FavouriteData>();

	private boolean hasDelete;
	
	public FavouriteData(String title, String subtitle, String image, String id, boolean hasDelete) {
		this.setTitle(title);
		this.setSubtitle(subtitle);
		this.setImage(image);
		this.setId(id);
		this.setHasDelete(hasDelete);
	}

	/**
	 * Creating an instance this way drops every entry added before, so it starts a fresh shared
	 * list.
	 */
	public FavouriteData() {
		mFavouriteList = new ArrayList<FavouriteData>();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		this.mId = id;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public void setSubtitle(String subtitle) {
		this.mSubtitle = subtitle;
	}

	public String getImage() {
		return mImage;
	}

	public void setImage(String image) {
		this.mImage = image;
	}

	public boolean isHasDelete() {
		return hasDelete;
	}

	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}

	public static ArrayList<FavouriteData> getFavouriteList() {
		return mFavouriteList;
	}

	/**
	 * Appends to the shared static list, not to this instance; the object it is called on only
	 * serves as a handle.
	 */
	public void setFavouriteList(FavouriteData mFavouriteData) {
		FavouriteData.mFavouriteList.add(mFavouriteData);
	}
}
