/*
 * Shows one page of a slider. create packs a page number and a String array into the arguments,
 * and onCreate reads both back. onCreateView then takes the array entry at that page number and
 * splits it on "~" into a title, a message and an optional suffix. A page number at or beyond the
 * array's length leaves the layout's texts untouched.
 */
package com.bradarix.passenger.animationfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.utils.HandleViewsUtils;

public class AcceptedRideAnimationFragment extends Fragment
{
    /**
     * These argument keys must match between create and onCreate.
     */
    public static final String ARG_PAGE = "page";
    private static final String ARG_CONTENT = "content";
    /**
     * Each instance holds its own array, read from the arguments.
     */
    private String[] mPageContent = null;
    /**
     * Index into mPageContent; getInt yields 0 when the key is absent.
     */
    private int mPageNumber;

    /**
     * The page number and the content both go into the arguments Bundle.
     */
    public static Fragment create(int pageNumber, String[] pageContent)
    {
        AcceptedRideAnimationFragment fragment = new AcceptedRideAnimationFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, pageNumber);
        fragment.setArguments(args);
        args.putStringArray(ARG_CONTENT, pageContent);
        return fragment;
    }

    public AcceptedRideAnimationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPageNumber = getArguments().getInt(ARG_PAGE);
        mPageContent = getArguments().getStringArray(ARG_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater
                .inflate(R.layout.accepter_ride_view_slider, container, false);

        TextView mContentTitle = (TextView) rootView.findViewById(R.id.accepter_ride_view_slider_title);
        TextView mContentMessage = (TextView) rootView.findViewById(R.id.accepter_ride_view_slider_message);
        TextView mSufixMessage = (TextView) rootView.findViewById(R.id.accepter_ride_view_slider_sufix);

        //---set the data to textview--
        if(mPageContent != null && mPageContent.length > getPageNumber())
        {
            // split drops trailing empty parts, so "Title~Msg" and "Title~Msg~" both give two
            // parts, "~Msg" gives an empty title, and "Msg" alone gives one part.
            String[] mContentArray = mPageContent[getPageNumber()].split("~");
            // With only one part, neither the title nor the message is set here.
            if(mContentArray != null && mContentArray.length > 1)
            {
                HandleViewsUtils.TextView_SetText(mContentTitle,mContentArray[0]);
                HandleViewsUtils.TextView_SetText(mContentMessage, mContentArray[1]);
                // An empty first part hides the title, so "~Msg" shows only the message.
                if((mContentArray[0] == null || "".equals(mContentArray[0])) && mContentTitle != null)
                {
                    mContentTitle.setVisibility(View.GONE);
                }
            }

            // A third part fills and shows the suffix view; with fewer parts the message is
            // instead set to 16sp and centred, as with "Title~Msg".
            if(mContentArray != null && mContentArray.length > 2)
            {
                HandleViewsUtils.TextView_SetText(mSufixMessage,mContentArray[2]);
                if(mSufixMessage != null)
                {
                    mSufixMessage.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                if(mContentMessage != null)
                {
                    mContentMessage.setTextSize(16f);
                    mContentMessage.setGravity(Gravity.CENTER);
                }

            }
        }

        return rootView;
    }

    private int getPageNumber() {
        return mPageNumber;
    }
}
