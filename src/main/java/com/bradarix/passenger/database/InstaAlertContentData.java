/*
 * Holds one insta alert entry: an ordering number, a message and an image. The image is either a
 * web address or a drawable name that gets turned into a resource id, and the raw text passed in
 * is also kept as the image name.
 */
package com.bradarix.passenger.database;

import com.draronor.altlib.ALTCommonUtils;

import java.io.Serializable;

/** 
 * This class provide content of insta alert data.
  */

public class InstaAlertContentData implements Serializable {

	private int mSequence;
	private String mMessage,mImage,mImageName;

	public InstaAlertContentData() {

	}

	public InstaAlertContentData(int sequence, String image, String message) {
		setSequence(sequence);
		setImage(image);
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
	 * A null leaves both image fields unchanged, and a value starting with "http" is kept as it
	 * is. Any other value is looked up as a drawable in the current activity's package and stored
	 * as the id's decimal text, or "0" if no such drawable exists. With no current activity, only
	 * the name is updated.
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

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		this.mSequence = mSequence;
	}

}
