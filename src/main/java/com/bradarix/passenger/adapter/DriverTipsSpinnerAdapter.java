/*
 * Feeds a spinner from a fixed array of tip option labels. The closed spinner uses the
 * parentResourceId layout and each drop-down row uses the childResourceId layout. A tap on a
 * drop-down row does not go through the spinner's own selection: its click listener writes the
 * chosen label and the related view state straight into static fields of DriverTipsAlertDialog or
 * DriverTipsActivity, chosen by the screen name given at construction. Those screens must set
 * their static views before the list opens, or the null checks skip the updates.
 */
package com.bradarix.passenger.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bradarix.passenger.DriverTipsActivity;
import com.bradarix.passenger.DriverTipsAlertDialog;
import com.bradarix.passenger.R;
import com.bradarix.passenger.utils.HandleViewsUtils;

public class DriverTipsSpinnerAdapter extends ArrayAdapter {

	private int parentResourceId;
	
	private int childResourceId;
	
	private String[] mName;
	
	private String mScreenName;
	
	private Context context;
	
	/**
	 * Holds the view most recently returned by getView; each call overwrites it.
	 */
	private View row;
	
	public DriverTipsSpinnerAdapter(Context context, int parentResource,
			int childResourse, String[] name, String screename) {
		super(context, childResourse, name);
		this.context = context;
		parentResourceId = parentResource;
		childResourceId = childResourse;
		this.mName = name;
		mScreenName = screename;
	}
	
	/**
	 * Skips null observers, so the base adapter is only asked to unregister a real one.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	private class SupportOptionHolder {
		TextView titleSpinner;
		 
		TextView row_title;
	}

	@Override
	public View getDropDownView(final int position, View convertView, ViewGroup parent) {

		SupportOptionHolder holder = null;
		View childRow = convertView;

			if (childRow == null) {

				// The cast needs context to be an Activity; any other Context type throws
				// ClassCastException here.
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				childRow = inflater.inflate(childResourceId, parent, false);
				holder = new SupportOptionHolder();
				holder.row_title = (TextView) childRow
						.findViewById(R.id.spinner_row_text);
				childRow.setTag(holder);
				
			} else {
				holder = (SupportOptionHolder) childRow.getTag();
			}
			
			HandleViewsUtils.TextView_SetText(holder.row_title, mName[position]);
			// A new listener is set on every bind, so a recycled row always reports the position
			// it currently shows.
			holder.row_title.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Only the screen name "Driver Tips Dialog", matched ignoring case, updates
					// the dialog; any other name updates DriverTipsActivity.
					if(mScreenName.equalsIgnoreCase("Driver Tips Dialog")) {
						DriverTipsAlertDialog.mSelectedType = mName[position];
						if(DriverTipsAlertDialog.mDriverTipsOptionSpinner != null) {
							HandleViewsUtils.TextView_SetText(DriverTipsAlertDialog.mDriverTipsOptionSpinnerTextView, mName[position]);
							// In the platform Spinner, onDetachedFromWindow dismisses a showing
							// popup, so the list closes after the tap.
							DriverTipsAlertDialog.mDriverTipsOptionSpinner.onDetachedFromWindow();
						}
						if(DriverTipsAlertDialog.mTipsText != null) {
							// Only the "Custom Tip Amount" option shows the amount field; any
							// other option empties it and hides it.
							if("Custom Tip Amount".equalsIgnoreCase(mName[position])) {
								DriverTipsAlertDialog.mTipsText.setVisibility(View.VISIBLE);
							}else {
								DriverTipsAlertDialog.mTipsText.setText("");
								DriverTipsAlertDialog.mTipsText.setVisibility(View.GONE);
							}
						}
						
						if(DriverTipsAlertDialog.checkboxLayout != null) {
							// Picking this option unchecks the default checkbox and hides its
							// layout, so a default cannot be left checked while hidden.
							if("No, I will select the tip amount on each fare.".equalsIgnoreCase(mName[position])) {
								DriverTipsAlertDialog.default_checkbox.setChecked(false);
								DriverTipsAlertDialog.checkboxLayout.setVisibility(View.GONE);
							} else {
								DriverTipsAlertDialog.checkboxLayout.setVisibility(View.VISIBLE);
							}
						}
					}else {
						DriverTipsActivity.mSelectedType = mName[position];
						if(DriverTipsActivity.mDriverTipsOptionSpinner != null) {
							HandleViewsUtils.TextView_SetText(DriverTipsActivity.mDriverTipsOptionSpinnerTextView, mName[position]);
							DriverTipsActivity.mDriverTipsOptionSpinner.onDetachedFromWindow();
						}
						// Unlike the dialog branch, this branch hides the amount field without
						// clearing its text and leaves any checkbox untouched.
						if(DriverTipsActivity.mTipsText != null) {
							if("Custom Tip Amount".equalsIgnoreCase(mName[position])) {
								DriverTipsActivity.mTipsText.setVisibility(View.VISIBLE);
							}else {
								DriverTipsActivity.mTipsText.setVisibility(View.GONE);
							}
						}
					}
				}
			});

			return childRow;

	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SupportOptionHolder holder = null;
		row = convertView;
			if (row == null) {

				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				// The closed spinner uses the parent layout, while getDropDownView uses the child
				// layout.
				row = inflater.inflate(parentResourceId, parent, false);
				holder = new SupportOptionHolder();
				holder.titleSpinner = (TextView) row.findViewById(R.id.spinner_view_text);
				row.setTag(holder);
			} else {
				holder = (SupportOptionHolder) row.getTag();
			}
			HandleViewsUtils.TextView_SetText(holder.titleSpinner, mName[position]);

		return row;

	}
	
	
}
