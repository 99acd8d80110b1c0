/*
 * Shows one page of driver tips in a pager. The create method stores the page index and the whole
 * tip list in the fragment arguments, and onCreate reads them back. onCreateView then shows the
 * entry at that index, with its message as HTML text and its image, and hides either one when it
 * is null or empty.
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
import com.bradarix.passenger.database.DriverTipData;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.ArrayList;

public class DriverTipAnimationFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	private static final String ARG_CONTENT = "content";
	/**
	 * The Driver Tip Array, read from the arguments.
	 */
	private ArrayList<DriverTipData> mPageContent;
	/**
	 * The Page Number.
	 */
	private int mPageNumber;

	/**
	 * Factory method for this fragment class. Constructs a new fragment for the
	 * given page number and Content.
	 */
	public static Fragment create(int pageNumber,
			ArrayList<DriverTipData> pageContent) {
		DriverTipAnimationFragment fragment = new DriverTipAnimationFragment();
		Bundle args = new Bundle();
		// The page index and the list both go through arguments, so a fragment re-created by the
		// system keeps its content.
		args.putInt(ARG_PAGE, pageNumber);
		args.putSerializable(ARG_CONTENT, pageContent);
		fragment.setArguments(args);
		return fragment;
	}

	public DriverTipAnimationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads back what create stored, which also holds when the system re-creates the fragment.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mPageContent = (ArrayList<DriverTipData>) getArguments().getSerializable(ARG_CONTENT);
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
			// An index past the end leaves the inflated layout unfilled; for example, page 3 with
			// three tips (indices 0 to 2) shows neither text nor image.
			if (mPageContent != null && mPageContent.size() > getPageNumber()) {

				// A null or empty message hides the text view instead of setting blank content.
				if (mPageContent.get(getPageNumber()).getMessage() != null
						&& !""
								.equals(mPageContent.get(getPageNumber())
										.getMessage())) {
					HandleViewsUtils
							.TextView_SetHTMLContent(mContentText, mPageContent
									.get(getPageNumber()).getMessage());
				} else {
					HandleViewsUtils.TextView_SetVisibility(mContentText,
							View.GONE);
				}

				// A null or empty image hides the image view.
				if (mPageContent.get(getPageNumber()).getImage() != null
						&& !""
								.equals(mPageContent.get(getPageNumber())
										.getImage()))
					AsterRideUtils.setBitmapImage(mImage, mPageContent
							.get(getPageNumber()).getImage());
				else {
					if (mImage != null)
						mImage.setVisibility(View.GONE);
				}
			}
		}
		return rootView;
	}

	private int getPageNumber() {
		return mPageNumber;
	}
}
