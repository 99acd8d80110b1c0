/*
 * Holds one entry shown while searching for a driver: a sequence number, a title, a message and an
 * image. The image is resolved either to a web address or to a drawable resource id. The raw image
 * text is always saved as the image name, even when it cannot be resolved.
 */
package com.bradarix.passenger.database;

import com.draronor.altlib.ALTCommonUtils;

import java.io.Serializable;

public class SearchingForDriverContentData implements Serializable {

	private int mSequence;
	private String title,mMessage,mImage,mImageName;

	public SearchingForDriverContentData() {

	}

	public SearchingForDriverContentData(int sequence, String image, String title, String message) {
		setSequence(sequence);
		setImage(image);
		setTitle(title);
		setMessage(message);
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		this.mMessage = message;
	}

	public String getImage() {
		return mImage;
	}

	/**
	 * A null changes nothing, and text starting with "http" is stored unchanged. Other text
	 * becomes the decimal id of the drawable with that name in the current activity's package, or
	 * "0" if none exists. If there is no current activity, the old image value stays.
	 */
	public void setImage(String image) {
		if (image != null) {

			setImageName(image);

			if (image.startsWith("http")) {
				this.mImage = image;
			} else { 

				if(ALTCommonUtils.currentActivity != null)
					this.mImage = String.valueOf(ALTCommonUtils.currentActivity.getResources()
							.getIdentifier(image, "drawable",
							ALTCommonUtils.currentActivity.getPackageName()));
			}

		}
	}

	public String getImageName() {
		return mImageName;
	}

	public void setImageName(String imageName) {
		this.mImageName = imageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		this.mSequence = mSequence;
	}


}
