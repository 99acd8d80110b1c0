/*
 * Shows one text row per entry of a JSONArray and binds each entry as HTML. getCount, getItem and
 * getView all treat a null array as empty.
 */
package com.bradarix.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.utils.HandleViewsUtils;

import org.json.JSONArray;

public class InviteFriendsEarningAdapter extends BaseAdapter {

	private Context mContext = null;

	private JSONArray mMenuNameArray;

	public InviteFriendsEarningAdapter(Context context, JSONArray menuName) {
		this.mContext = context;
		mMenuNameArray = menuName;
	}

	@Override
	public int getCount() {
		return mMenuNameArray != null ? mMenuNameArray.length() : 0; 
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the array length give null instead of throwing; optString also
		// returns a non-string entry in string form, so 25 becomes "25".
		return mMenuNameArray != null && mMenuNameArray.length() > position ? mMenuNameArray.optString(position) : null;		
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		MenuHolder holder = null;
		View row = convertView;
		if (row == null && mContext != null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.invite_friends_earning_list, parent, false);
			holder = new MenuHolder();			
			holder.mTitle = (TextView) row.findViewById(R.id.inveite_friends_earing_wallet_list_name);
			row.setTag(holder);
		}else if(row != null){
			holder = (MenuHolder) row.getTag();
		}

		// Binds only when a holder exists and the position lies inside the array; otherwise it
		// returns null, even when a recycled row was given.
		if(holder != null && mMenuNameArray != null && mMenuNameArray.length() > position){
			HandleViewsUtils.TextView_SetHTMLContent(holder.mTitle, mMenuNameArray.optString(position));
		}else{
			row = null;
		}
		return row;
	}

	private class MenuHolder {
		TextView mTitle;	}

}
