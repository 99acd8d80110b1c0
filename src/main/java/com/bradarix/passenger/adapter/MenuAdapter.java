/*
 * Builds the side menu list from a list of MenuOptions. Position 0 is drawn as a profile header
 * with the passenger's photo, full name and email read from AsterRideUtils, and every other
 * position as a normal icon-and-title row. Both layouts live in the same inflated row, and getView
 * switches between them by visibility, so a recycled row can move between the two kinds. The
 * highlighted row follows the static HomeFragmentActivity.mSelectedMenuPosition, so the list must
 * be redrawn after that changes for colors and icons to update.
 */
package com.bradarix.passenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.HomeFragmentActivity;
import com.bradarix.passenger.R;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	Context context;

	/**
	 * Used as given, not copied; index 0 must hold an entry too, since the header row reads its
	 * images.
	 */
	ArrayList<MenuOptions> menuList;

	public MenuAdapter(Context context, ArrayList<MenuOptions> menuList) {

		this.context = context;

		this.menuList = menuList;
	}

	private class MenuHolder {

		LinearLayout normalMenuLayout;

		LinearLayout profileMenuLayout;

		ImageView icon;

		ImageView profile;

		TextView title;
		
		TextView mProfileName;

		TextView mProfileEmail;
		
	}

	/**
	 * Ignores null observers and passes only real ones to the base adapter.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuHolder holder = null;

		View row = convertView;

		if (row == null) {

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			row = inflater.inflate(R.layout.menu_list_row, parent, false);

			holder = new MenuHolder();

			holder.icon = (ImageView) row.findViewById(R.id.icon);
			
			holder.profile = (ImageView) row.findViewById(R.id.profile_icon);

			holder.title = (TextView) row.findViewById(R.id.title);
			
			holder.mProfileEmail = (TextView) row.findViewById(R.id.profile_email);
			
			holder.mProfileName = (TextView) row.findViewById(R.id.profile_title);

			holder.normalMenuLayout = (LinearLayout) row.findViewById(R.id.menu_normal_row);
			
			holder.profileMenuLayout = (LinearLayout) row.findViewById(R.id.menu_profile_row);

			row.setTag(holder);

		} else {

			holder = (MenuHolder) row.getTag();
		}

		// Hides the normal row and shows the profile row; both visibilities are set on each bind
		// because a recycled view may come from either kind.
		if(position == 0){
			
			holder.normalMenuLayout.setVisibility(View.GONE);
			
			holder.profileMenuLayout.setVisibility(View.VISIBLE);
			
			AsterRideUtils.setBitmapImage(holder.profile, AsterRideUtils.getPassengerProfile(ALTCommonUtils.currentActivity));
			
			// First and last name are joined with one space, so "Ana" and "Lee" give "Ana Lee".
			HandleViewsUtils.TextView_SetText(holder.mProfileName,(AsterRideUtils.getFirstName(ALTCommonUtils.currentActivity) + " "+ AsterRideUtils.getLastName(ALTCommonUtils.currentActivity)));
			
			HandleViewsUtils.TextView_SetText(holder.mProfileEmail, AsterRideUtils.getEmail(ALTCommonUtils.currentActivity));			
			
			// The selected entry gets its selected image and the highlight color, and any other
			// gets its normal image and "#ffffff", so a recycled row never keeps a stale
			// highlight.
			if (HomeFragmentActivity.mSelectedMenuPosition == position) {
				
				AsterRideUtils.setBitmapImage(holder.icon, menuList.get(position).getSelectedImage());
				if (holder.mProfileName != null) {
					holder.mProfileName.setTextColor(Color.parseColor("#7BC143"));
				}
				if (holder.mProfileEmail != null) {
					holder.mProfileEmail.setTextColor(Color.parseColor("#7BC143"));
				}
			} else {
				
				AsterRideUtils.setBitmapImage(holder.icon,	menuList.get(position).getNormalImage());
				
				if (holder.mProfileName != null) {
					holder.mProfileName.setTextColor(Color.parseColor("#ffffff"));
				}
				
				if (holder.mProfileEmail != null) {
					holder.mProfileEmail.setTextColor(Color.parseColor("#ffffff"));
				}
			}

		}else{
			
			holder.normalMenuLayout.setVisibility(View.VISIBLE);
			
			holder.profileMenuLayout.setVisibility(View.GONE);
		
		
			if (HomeFragmentActivity.mSelectedMenuPosition == position) {
				
				AsterRideUtils.setBitmapImage(holder.icon, menuList.get(position).getSelectedImage());
				
				if (holder.title != null) {
	
					holder.title.setTextColor(Color.parseColor("#7BC143"));
				}
	
			} else {
	
				AsterRideUtils.setBitmapImage(holder.icon, menuList.get(position).getNormalImage());
	
				if (holder.title != null) {
					holder.title.setTextColor(Color.parseColor("#ffffff"));
				}
			}
	
			// The title is set as HTML after its color, on each non-header row.
			HandleViewsUtils.TextView_SetHTMLContent(holder.title, menuList.get(position).getTitle());
		}

		return row;
	}

	@Override
	public int getCount() {

		return menuList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the entry's title text rather than the MenuOptions object.
		return menuList.get(position).getTitle();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
}
