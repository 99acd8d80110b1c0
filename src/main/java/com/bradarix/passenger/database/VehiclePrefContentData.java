package com.bradarix.passenger.database;

import com.draronor.altlib.ALTCommonUtils;

import java.io.Serializable;

/**
 * One ordered entry of the vehicle preference content, with an image given either as a URL or as a
 * drawable resource name.
 */
public class VehiclePrefContentData implements Serializable
{
	private int		mSequence;
	private String	mImage;
	private String	mMessage;
	private String	mImageName;
	
	public VehiclePrefContentData()
	{
	}// End of constructor

	public VehiclePrefContentData(int sequence,String image,String msg)
	{
		setSequence(sequence);
		setImage(image);
		setMessage(msg);
	}// End of constructor

	public String getMessage()
	{
		return mMessage;
	}// End of getMessage method

	public void setMessage(String Msg)
	{
		this.mMessage = Msg;
	}// End of setMessage method

	public int getSequence()
	{
		return mSequence;
	}// End of getSequence method

	public void setSequence(int nSlot)
	{
		this.mSequence = nSlot;
	}// End of setSequence method

	public String getImage()
	{
		return mImage;
	}// End of getImage method

	public void setImage(String image)
	{
		// The raw name is kept in mImageName; mImage holds either the URL unchanged or the
		// resource id as a string.
		if(image != null)
		{
			setImageName(image);
			if(image.startsWith("http"))
			{
				mImage = image;
			}
			else if(ALTCommonUtils.currentActivity!= null)
			{
				// getIdentifier returns 0 when no drawable has this name, so mImage becomes "0".
				// With no current activity mImage is left unchanged.
				mImage = String.valueOf(ALTCommonUtils.currentActivity.getResources().getIdentifier(image, "drawable", ALTCommonUtils.currentActivity.getPackageName()));
			}
		}
	}// End of setImage method

	public String getImageName()
	{
		return mImageName;
	}// End of getImageName method

	public void setImageName(String mImageName)
	{
		this.mImageName = mImageName;
	}// End of setImageName method

}// End of VehiclePrefContentData class.
