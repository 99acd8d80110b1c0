package com.bradarix.passenger.database;

import com.draronor.altlib.ALTCommonUtils;

import java.io.Serializable;

/**
 * POJO class holding the data of one driver tip slide.
 *
 */

public class DriverTipData implements Serializable {

    /**
     * Holds one driver tip slide. The image field can hold either a remote URL or a drawable
     * resource id in string form.
     */
    private int mSequence;
    private String mImage;
    private String mMessage;
    private String mImageName;

    /**
     * Sequence No of the slide
     *
     * @return -The sequence value
     */

    public int getSequence() {
        return mSequence;
    }

    /**
     * Sequence No of the slide
     *
     * @param sequence -Set the Sequence NO
     */

    public void setSequence(int sequence) {
        mSequence = sequence;
    }

    /**
     * Image of the slide: a remote url or a local drawable resource id
     *
     * @return -The image
     */

    public String getImage() {
        return mImage;
    }


    /**
     * Set Driver Image Of The Slide
     *
     * @param image -Set the image
     */

    public void setImage(String image) {

        // A null image leaves both the image and the name untouched, so earlier values survive.
        if (image != null) {
            // Keeps the raw value in every case, so the name is available even when it was turned
            // into a resource id.
            setImageName(image);

            // Any value with an http prefix, https included, is treated as a URL and kept as is.
            if (image.startsWith("http")) {
                //If image starts with http then it is a remote image and the url is kept as is
                mImage = image;
            } else {
                //If image is not remote then we get the drawable from resources local of the app

                if (ALTCommonUtils.currentActivity != null) {
                    // getIdentifier gives 0 for an unknown name, so mImage becomes "0". When there
                    // is no current activity, mImage keeps its earlier value.
                    mImage = String.valueOf(ALTCommonUtils.currentActivity.getResources().getIdentifier(image, "drawable", ALTCommonUtils.currentActivity.getPackageName()));
                }

            }
        }
    }

    /**
     * Message Of The Slide
     *
     * @return -Driver Message
     */

    public String getMessage() {
        return mMessage;
    }


    /**
     * Set Driver Message
     *
     * @param message -Set the DriverMessage
     */

    public void setMessage(String message) {
        mMessage = message;
    }

    public DriverTipData() {
    }

    /**
     * @param sequence -Sequence number
     * @param image    -Image url OF the slide
     * @param message  -Message of the Slide
     */

    public DriverTipData(int sequence, String image, String message) {
        // Goes through the setters so the image is resolved exactly as in setImage.
        this.setSequence(sequence);
        this.setImage(image);
        this.setMessage(message);
    }

    public String getImageName() {
        return mImageName;
    }

    public void setImageName(String imageName) {
        mImageName = imageName;
    }
}
