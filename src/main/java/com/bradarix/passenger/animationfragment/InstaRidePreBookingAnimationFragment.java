/*
 * Renders one page of a paged slide sequence. create packs a page number and the whole content
 * list into the arguments, and onCreate reads them back. onCreateView then fills an image, an HTML
 * header and an HTML message from the entry at that page index.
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
import com.bradarix.passenger.database.SearchingForDriverContentData;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.ArrayList;

// Class to display insta ride pre-booking slide
public class InstaRidePreBookingAnimationFragment extends Fragment {
	/**
	 * Bundle key for the page index; the same index selects the entry in the content list.
	 */
	public static final String ARG_PAGE = "page";
	private static final String ARG_CONTENT = "content";
	private int mPageNumber;
	
	
	/**
	 * Each page keeps the list it was created with.
	 */
	private ArrayList<SearchingForDriverContentData> mPageContent;

	/**
	 * Fragments must be built here, because onCreate reads getArguments() with no null check.
	 */
	public static Fragment create(int pageNumber 
			,ArrayList<SearchingForDriverContentData> pageContent) {
		InstaRidePreBookingAnimationFragment fragment = new InstaRidePreBookingAnimationFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, pageNumber);
		// The content goes in the arguments bundle, so a fragment recreated by the system keeps
		// it along with its page number.
		args.putSerializable(ARG_CONTENT, pageContent);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageNumber = getArguments().getInt(ARG_PAGE);
		// The unchecked cast expects the list type that create stored.
		mPageContent = (ArrayList<SearchingForDriverContentData>) getArguments().getSerializable(ARG_CONTENT);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.insta_ride_pre_booking_animation_slide, container, false);

		if (rootView != null) {

			ImageView mImage = (ImageView) rootView.findViewById(R.id.instaride_prebooking_slide_img_text);
			TextView mHeaderTextView  = (TextView) rootView.findViewById(R.id.instaride_prebooking_slide_header_text);
			TextView mContentTextView  = (TextView) rootView.findViewById(R.id.instaride_prebooking_slide_message_text);
			
			// A page number past the end of the list leaves the slide as inflated. For example,
			// with a two-item list and page 2, the check 2 > 2 fails and nothing is set.
			if (mPageContent != null && mPageContent.size() > getPageNumber()) {
				
				// Each of the three parts is checked on its own. A null or empty value hides only
				// that view, so a page with a title but no image still shows its header and
				// message.
				if(mPageContent.get(getPageNumber()).getImage() != null &&
						!"".equals(mPageContent.get(getPageNumber()).getImage())){
					AsterRideUtils.setBitmapImage(mImage,
							mPageContent.get(getPageNumber()).getImage());
				}else{
					if(mImage != null)
						mImage.setVisibility(View.GONE);
				}
				
				// The title goes to the header view as HTML, so markup in it is rendered rather
				// than shown literally.
				if(mPageContent.get(getPageNumber()).getTitle() != null &&
						!"".equals(mPageContent.get(getPageNumber()).getTitle())){
					HandleViewsUtils.TextView_SetHTMLContent(mHeaderTextView,
							mPageContent.get(getPageNumber())
							.getTitle());
				}else{
					HandleViewsUtils.TextView_SetVisibility(mHeaderTextView, View.GONE);
				}
				
				if(mPageContent.get(getPageNumber()).getMessage() != null &&
						!"".equals(mPageContent.get(getPageNumber()).getMessage())){
					HandleViewsUtils.TextView_SetHTMLContent(mContentTextView,
							mPageContent.get(getPageNumber())
							.getMessage());
				}else{
					HandleViewsUtils.TextView_SetVisibility(mContentTextView, View.GONE);
				}
				
				
				
			}

		}

		return rootView;
	}

	

	private int getPageNumber() {
		return mPageNumber;
	}
}
