/*
 * Backs a spinner of support options given as a String array, drawing the closed spinner from one
 * layout and each dropdown row from another. getView fills the closed view's text, while
 * getDropDownView fills a row and attaches a click handler that copies the chosen name into static
 * fields of SupportFragment, SupportActivity and SupportForEditTrip, in whichever of them the text
 * view is currently non-null. Both methods reuse recycled views through a holder kept in the view
 * tag, and both need the constructor's context to be an Activity.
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

import com.bradarix.passenger.R;
import com.bradarix.passenger.SupportActivity;
import com.bradarix.passenger.SupportFragment;
import com.bradarix.passenger.SupportForEditTrip;
import com.bradarix.passenger.utils.HandleViewsUtils;

public class SupportSpinnerAdapter extends ArrayAdapter
{
    private Context context;
    /**
     * Holds the last view returned by getView and is overwritten on every call.
     */
    private View row;
    private int childResourceId;
    private int parentResourceId;
    private String[] mName;

    /**
     * _resoureID is the closed-view layout and _childdROWRes the dropdown-row layout; the row
     * layout and the array also go to ArrayAdapter, which takes its item count from the array.
     */
    public SupportSpinnerAdapter(Context context, int _resoureID, int _childdROWRes, String[] _name)
    {
        super(context, _childdROWRes, _name);
        this.context = context;
        this.parentResourceId = _resoureID;
        this.childResourceId = _childdROWRes;
        this.mName = _name;
    }

    /**
     * Skips null observers, since the framework's observable rejects a null observer with an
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

    public View getDropDownView(final int position, View convertView, ViewGroup parent)
    {
        View spinner_row = convertView;
        SupportOptionHolder holder = null;
        // A null convertView means there is no recycled row, so one is inflated from the row
        // layout and its TextView is cached in the tag; otherwise the tag is taken to be the
        // holder set here.
        if (spinner_row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            spinner_row = inflater.inflate(childResourceId, parent, false);
            holder = new SupportOptionHolder();
            holder.row_title = (TextView) spinner_row.findViewById(R.id.spinner_row_text);
            spinner_row.setTag(holder);
        }
        else
        {
            holder = (SupportOptionHolder) spinner_row.getTag();
        }

        HandleViewsUtils.TextView_SetText(holder.row_title, mName[position]);
        // A new listener replaces the old one each time a row is bound, so a recycled row always
        // reports its current position; tapping the row at position 2 stores mName[2].
        holder.row_title.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The three checks are independent, so every class whose static text view is
                // non-null receives the same choice.
                if (SupportFragment.mSupportOptionSpinnerTextView != null)
                {
                    SupportFragment.mSelectedType = mName[position];
                    HandleViewsUtils.TextView_SetText(SupportFragment.mSupportOptionSpinnerTextView, mName[position]);
                    // Called on that class's spinner field right after the choice is stored and
                    // shown.
                    SupportFragment.mSupportOptionSpinner.onDetachedFromWindow();
                }

                if (SupportActivity.mSupportOptionSpinnerTextView != null)
                {
                    SupportActivity.mSelectedType = mName[position];
                    HandleViewsUtils.TextView_SetText(SupportActivity.mSupportOptionSpinnerTextView, mName[position]);
                    SupportActivity.mSupportOptionSpinner.onDetachedFromWindow();

                }

                if (SupportForEditTrip.mSupportOptionSpinnerTextView != null)
                {
                    SupportForEditTrip.mSelectedType = mName[position];
                    HandleViewsUtils.TextView_SetText(SupportForEditTrip.mSupportOptionSpinnerTextView, mName[position]);
                    SupportForEditTrip.mSupportOptionSpinner.onDetachedFromWindow();
                }
            }
        });
        return spinner_row;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        row = convertView;
        SupportOptionHolder holder = null;
        // Uses the same reuse pattern as the dropdown, but with the closed-view layout and the
        // titleSpinner field.
        if (row == null)
        {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(parentResourceId, parent, false);
            holder = new SupportOptionHolder();
            holder.titleSpinner = (TextView) row.findViewById(R.id.spinner_view_text);
            row.setTag(holder);
        }
        else
        {
            holder = (SupportOptionHolder) row.getTag();
        }

        HandleViewsUtils.TextView_SetText(holder.titleSpinner, mName[position]);

        return row;
    }


    /**
     * One holder type serves both view kinds: dropdown rows fill only row_title, and closed views
     * fill only titleSpinner.
     */
    private class SupportOptionHolder
    {
        TextView row_title;
        TextView titleSpinner;
    }
}
