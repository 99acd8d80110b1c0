/*
 * Lists invite menu rows from parallel arrays of labels and image ids. Each label is bound as HTML
 * and each image goes through AsterRideUtils, and rows are reused through a view holder stored in
 * the row's tag.
 */
package com.bradarix.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.utils.AsterRideUtils;
import com.bradarix.passenger.utils.HandleViewsUtils;

public class InviteFriendsAdapter  extends BaseAdapter {

	private Context mContext = null;

	private String[] mMenuNameArray;
	
	private int[] mMenuImg;

	public InviteFriendsAdapter(Context context, String[] menuName, int[] menuImage) {
		this.mContext = context;
		mMenuNameArray = menuName;
		mMenuImg = menuImage;
	}

	@Override
	public int getCount() {
		return mMenuNameArray != null ? mMenuNameArray.length : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Returns the label for the position; a null array gives null, and an out-of-range
		// position throws as array indexing does.
		return mMenuNameArray != null  ? mMenuNameArray[position] : null;		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuHolder holder = null;
		View row = convertView;
		// With no recycled row and a null context, no holder is made and getView returns null.
		if (row == null && mContext != null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_menu_row, parent, false);
			holder = new MenuHolder();			
			holder.mImage = (ImageView) row.findViewById(R.id.settings_menu_row_img);
			holder.mTitle = (TextView) row.findViewById(R.id.settings_menu_row_title);
			row.setTag(holder);
		}else if(row != null){
			holder = (MenuHolder) row.getTag();
		}

		if(holder != null){
			HandleViewsUtils.TextView_SetHTMLContent(holder.mTitle, mMenuNameArray[position]);
			
			// The image array may be shorter than the labels; rows past its end keep whatever
			// image the layout or a recycled row already shows.
			if (mMenuImg != null && mMenuImg.length > position) {
			
				// The resource id is passed as its decimal string, so for example 12 becomes "12".
				AsterRideUtils.setBitmapImage(holder.mImage, String.valueOf(mMenuImg[position]));
			}
		}else{
			row = null;
		}
		return row;
	}

	private class MenuHolder {
		TextView mTitle;
		ImageView mImage;
	}

}
