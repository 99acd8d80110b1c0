/*
 * Describes one vehicle option: its type, name, capacity, mode, message and five images (tab,
 * selection, active, normal and mask). Each image setter keeps the raw text in a matching name
 * field. It then stores either that text, if it starts with "http", or the decimal resource id of
 * the drawable with that name in the current activity. The name fields and the image fields can
 * therefore hold different text for the same picture.
 */
package com.bradarix.passenger.database;

import com.draronor.altlib.ALTCommonUtils;

public class VehicleData {

	/**
	 * Each image field holds either a web address or a resource id as text. The matching name
	 * field holds the text that was passed to the setter.
	 */
	private String name, type,tabImage,normalImage,selectionImage,capacity, mode,
	        message, activeImage, tabImageName, normalImageName, selectionImageName, activeImageName,
	maskImage, maskImageName;

	public VehicleData() {

	}

	/**
	 * The arguments come in this order: type before name, then the images in the order tab,
	 * selection, active, normal, mask. Each image goes through its resolving setter, so it needs a
	 * current activity to become a resource id.
	 */
	public VehicleData(String type, String name, String tabImage,String selectionImage, String activeImage,String normalImage,
	                   String maskImage,  String capacity, String mode, String message) {
		setType(type);
		setName(name);
		setTabImage(tabImage);
		setSelectionImage(selectionImage);
		setActiveImage(activeImage);
		setNormalImage(normalImage);
		setMaskImage(maskImage);
		setCapacity(capacity);
		setMode(mode);
		setMessage(message);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNormalImage() {
		return normalImage;
	}

	/**
	 * A null leaves normalImage and its name unchanged. With "car_normal" and a current activity,
	 * normalImage becomes that drawable's id as text, or "0" if there is no such drawable.
	 */
	public void setNormalImage(String image) {
		if (image != null) {

			setNormalImageName(image);

			if (image.startsWith("http")) {
				this.normalImage = image;
			} else {

				if (ALTCommonUtils.currentActivity != null)
					this.normalImage = String.valueOf(ALTCommonUtils.currentActivity
							.getResources()
							.getIdentifier(
									image,
									"drawable",
									ALTCommonUtils.currentActivity
											.getPackageName()));
			}

		}
	}

	public String getCapacity() {
		return capacity;
	}

	/**
	 * Capacity is kept as text and never parsed or range checked.
	 */
	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getTabImage() {
		return tabImage;
	}

	/**
	 * The name is saved before the "http" check, so it is updated even when there is no current
	 * activity and tabImage keeps its old value.
	 */
	public void setTabImage(String tabImage) {
		if (tabImage != null) {

			setTabImageName(tabImage);

			if (tabImage.startsWith("http")) {
				this.tabImage = tabImage;
			} else {

				if (ALTCommonUtils.currentActivity != null)
					this.tabImage = String.valueOf(ALTCommonUtils.currentActivity
							.getResources()
							.getIdentifier(
									tabImage,
									"drawable",
									ALTCommonUtils.currentActivity
											.getPackageName()));
			}

		}
	}

	public String getSelectionImage() {
		return selectionImage;
	}

	/**
	 * Follows the same rules as the other image setters: text starting with "http" is kept
	 * unchanged, and other text is resolved as a drawable in the current activity's package.
	 */
	public void setSelectionImage(String selectionImage) {
		if (selectionImage != null) {

			setSelectionImageName(selectionImage);

			if (selectionImage.startsWith("http")) {
				this.selectionImage = selectionImage;
			} else {

				if (ALTCommonUtils.currentActivity != null)
					this.selectionImage = String
							.valueOf(ALTCommonUtils.currentActivity
									.getResources()
									.getIdentifier(
											selectionImage,
											"drawable",
											ALTCommonUtils.currentActivity
													.getPackageName()));
			}

		}
	}

	public String getTabImageName() {
		return tabImageName;
	}

	/**
	 * Only sets the raw name; it does not change tabImage. setTabImage calls it before resolving.
	 */
	public void setTabImageName(String tabImageName) {
		this.tabImageName = tabImageName;
	}

	public String getSelectionImageName() {
		return selectionImageName;
	}

	public void setSelectionImageName(String selectionImageName) {
		this.selectionImageName = selectionImageName;
	}

	public String getNormalImageName() {
		return normalImageName;
	}

	public void setNormalImageName(String normalImageName) {
		this.normalImageName = normalImageName;
	}

	public String getActiveImage() {
		return activeImage;
	}

	/**
	 * The raw text goes to activeImageName first. activeImage changes only for text starting with
	 * "http" or when a current activity exists to resolve the drawable.
	 */
	public void setActiveImage(String activeImage) {
		if (activeImage != null) {

			setActiveImageName(activeImage);

			if (activeImage.startsWith("http")) {
				this.activeImage = activeImage;
			} else {

				if (ALTCommonUtils.currentActivity != null)
					this.activeImage = String.valueOf(ALTCommonUtils.currentActivity
							.getResources()
							.getIdentifier(
									activeImage,
									"drawable",
									ALTCommonUtils.currentActivity
											.getPackageName()));
			}

		}
	}

	public String getActiveImageName() {
		return activeImageName;
	}

	public void setActiveImageName(String activeImageName) {
		this.activeImageName = activeImageName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMaskImage() {
		return maskImage;
	}

	/**
	 * A null changes nothing. Text starting with "http" is stored unchanged, and any other text
	 * becomes the drawable id as text. Without a current activity, only maskImageName is updated.
	 */
	public void setMaskImage(String image) {
		if (image != null) {

			setMaskImageName(image);

			if (image.startsWith("http")) {
				this.maskImage = image;
			} else {

				if (ALTCommonUtils.currentActivity != null)
					this.maskImage = String.valueOf(ALTCommonUtils.currentActivity
							.getResources()
							.getIdentifier(
									image,
									"drawable",
									ALTCommonUtils.currentActivity
											.getPackageName()));
			}

		}
	}

	public String getMaskImageName() {
		return maskImageName;
	}

	/**
	 * Plain setter that does no resolution; setMaskImage calls it with the raw text.
	 */
	public void setMaskImageName(String maskImageName) {
		this.maskImageName = maskImageName;
	}
}
