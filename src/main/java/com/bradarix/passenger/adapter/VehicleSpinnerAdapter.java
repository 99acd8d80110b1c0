/*
 * Backs a spinner whose entries are VehicleData items and shows each item's getName() in both the
 * closed spinner and the dropdown rows. Views are inflated through ALTCommonUtils.currentActivity
 * instead of the stored context, and both view methods return null while that static field is
 * null. Recycled views keep their TextView in a holder stored in the view tag.
 */
package com.bradarix.passenger.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draronor.altlib.ALTCommonUtils;
import com.bradarix.passenger.R;
import com.bradarix.passenger.database.VehicleData;
import com.bradarix.passenger.utils.HandleViewsUtils;

import java.util.ArrayList;

public class VehicleSpinnerAdapter extends ArrayAdapter<VehicleData>
{
    private Context context;
    private int parentResourceId;
    private int childResourceId;
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list, the same
     * object that is given to ArrayAdapter.
     */
    private ArrayList<VehicleData> vehicleData = new ArrayList<>();

    public VehicleSpinnerAdapter(Context context, int _resourceID, int _childdROWRes, ArrayList<VehicleData> vehicleData)
    {
        super(context, _childdROWRes, vehicleData);

        this.context = context;
        this.parentResourceId = _resourceID;
        this.childResourceId = _childdROWRes;
        this.vehicleData = vehicleData;
    }

    /**
     * Ignores null observers, which the framework's observable would reject with an
     * IllegalArgumentException.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        if (observer != null)
        {
            super.unregisterDataSetObserver(observer);
        }
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View spinner_row = convertView;

        // With no current activity, nothing is inflated or bound and the method returns null, even
        // when a convertView was supplied.
        if (ALTCommonUtils.currentActivity != null)
        {
            PickUpHolder holder = null;
            if (spinner_row == null)
            {
                LayoutInflater inflater = ALTCommonUtils.currentActivity.getLayoutInflater();
                spinner_row = inflater.inflate(childResourceId, parent, false);
                holder = new PickUpHolder();
                holder.row_title = (TextView) spinner_row.findViewById(R.id.spinner_row_text);
                spinner_row.setTag(holder);
            }
            else
            {
                holder = (PickUpHolder) spinner_row.getTag();
            }

            // Indexes the list directly, so position must be below its size; a list of three
            // allows positions 0 to 2.
            HandleViewsUtils.TextView_SetText(holder.row_title, vehicleData.get(position).getName());
        }
        else
        {
            spinner_row = null;
        }

        return spinner_row;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        // Follows the same pattern as the dropdown, using the closed-view layout and titleSpinner.
        if (ALTCommonUtils.currentActivity != null)
        {
            PickUpHolder holder = null;
            if (row == null)
            {
                LayoutInflater inflater = ALTCommonUtils.currentActivity.getLayoutInflater();
                row = inflater.inflate(parentResourceId, parent, false);
                holder = new PickUpHolder();
                holder.titleSpinner = (TextView) row.findViewById(R.id.spinner_view_text);
                row.setTag(holder);
            }
            else
            {
                holder = (PickUpHolder) row.getTag();
            }

            HandleViewsUtils.TextView_SetText(holder.titleSpinner, vehicleData.get(position).getName());
        }
        else
        {
            row = null;
        }

        return row;
    }

    /**
     * Dropdown rows set only row_title, and closed views set only titleSpinner.
     */
    private class PickUpHolder
    {
        TextView row_title;
        TextView titleSpinner;
    }
}
