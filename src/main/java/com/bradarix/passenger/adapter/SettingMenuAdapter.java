/*
 * Lists settings rows from parallel arrays of titles, optional messages and image ids, and reuses
 * each row's views through a holder kept in its tag. Titles and messages are bound as HTML, and
 * image ids are passed to AsterRideUtils as decimal strings.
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

public class SettingMenuAdapter extends BaseAdapter {

	private Context mContext = null;

	private String[] mMenuNameArray;
	
	private String[] mMenuMessageArray;
	
	private int[] mMenuImg;

	public SettingMenuAdapter(Context context, String[] menuName, String[] menuMessage, int[] menuImage) {
		this.mContext = context;
		mMenuNameArray = menuName;
		mMenuMessageArray = menuMessage;
		mMenuImg = menuImage;
	}

	@Override
	public int getCount() {
		return mMenuNameArray != null ? mMenuNameArray.length : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Returns the title for the position; a null array gives null, and an out-of-range
		// position throws.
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
		// A null context with no recycled row leaves the holder null, so getView returns null.
		if (row == null && mContext != null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.settings_menu_row, parent, false);
			holder = new MenuHolder();			
			holder.mImage = (ImageView) row.findViewById(R.id.settings_menu_row_img);
			holder.mTitle = (TextView) row.findViewById(R.id.settings_menu_row_title);
			holder.mContent = (TextView) row.findViewById(R.id.settings_menu_row_message);
			row.setTag(holder);
		}else if(row != null){
			holder = (MenuHolder) row.getTag();
		}

		if(holder != null){
			HandleViewsUtils.TextView_SetHTMLContent(holder.mTitle, mMenuNameArray[position]);
			
			// The image and message arrays may be shorter than the titles; entries past their ends
			// are skipped.
			if (mMenuImg != null && mMenuImg.length > position) {
				AsterRideUtils.setBitmapImage(holder.mImage, String.valueOf(mMenuImg[position]));
			}
			
			if (mMenuMessageArray != null && mMenuMessageArray.length > position) {
				// The message view is made visible only for a non-null, non-empty message; for
				// example, messages {"", "Note"} put text on row 1 alone.
				if ((mMenuMessageArray[position] != null) && (!"".equals(mMenuMessageArray[position])) && holder.mContent != null) {
					holder.mContent.setVisibility(View.VISIBLE);
					HandleViewsUtils.TextView_SetHTMLContent(holder.mContent, mMenuMessageArray[position]);
				}
			}
		}else{
			row = null;
		}
		return row;
	}

	private class MenuHolder {
		TextView mTitle;
		TextView mContent;
		ImageView mImage;
	}

}
