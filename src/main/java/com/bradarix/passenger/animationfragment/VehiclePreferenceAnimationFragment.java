/*
 * Renders a single page of a paged set of slides from a list of content entries. The static create
 * factory stores a page index and the list in the fragment arguments, and onCreate reads both back
 * into fields. onCreateView then inflates the slide layout and fills its image and text from the
 * entry at that index, hiding either view when its value is missing.
 */
package com.bradarix.passenger.animationfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.database.VehiclePrefContentData;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.ArrayList;

public class VehiclePreferenceAnimationFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private static final String ARG_CONTENT = "content";
	private int mPageNumber;
	/**
	 * Each instance holds the list it was created with, read from the arguments.
	 */
	private ArrayList<VehiclePrefContentData> mPageContent;

	/**
	 * The page index and the list both go into the arguments, so a fragment rebuilt by the system
	 * keeps its content.
	 */
	public static Fragment create(int pageNumber,ArrayList<VehiclePrefContentData> mVPref) {
		VehiclePreferenceAnimationFragment fragment = new VehiclePreferenceAnimationFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		args.putSerializable(ARG_CONTENT, mVPref);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework rebuilds fragments through a public no-argument constructor, so state must
	 * travel in the arguments rather than in constructor parameters.
	 */
	public VehiclePreferenceAnimationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null when the fragment was not built through create, so both reads
		// here depend on that factory.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mPageContent = (ArrayList<VehiclePrefContentData>) getArguments().getSerializable(ARG_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.insta_alert_animation_slide, container, false);

		if (rootView != null) {
			ImageView mImage = (ImageView) rootView
					.findViewById(R.id.insta_alert_animation_image);
			TextView mContentText = (TextView) rootView
					.findViewById(R.id.insta_alert_animation_content);
			if (mPageContent != null) {
				// Guards against an index past the end: with three entries and page 3, no view is
				// touched and both keep their layout defaults.
				if (mPageContent.size() > getPageNumber()) {
					// A null or empty message hides the text view; otherwise the text is rendered
					// as HTML.
					if (mPageContent.get(getPageNumber()).getMessage() != null
							&& !"".equals(mPageContent.get(getPageNumber()).getMessage())) {
						HandleViewsUtils.TextView_SetHTMLContent(mContentText,mPageContent.get(getPageNumber()).getMessage());
					}else{
						HandleViewsUtils.TextView_SetVisibility(mContentText, View.GONE);
					}

					if (mPageContent.get(getPageNumber()).getImage() != null
							&& !"".equals(mPageContent.get(getPageNumber()).getImage())) {
						AsterRideUtils.setBitmapImage(mImage, mPageContent.get(getPageNumber()).getImage());
					}else {
						if(mImage!=null)mImage.setVisibility(View.GONE);
					}
				}
			}
		}

		return rootView;
	}

	private int getPageNumber() {
		return mPageNumber;
	}
}
