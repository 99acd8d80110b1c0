/*
 * Models one search option as a name, a type code and drawable resource ids for its selected and
 * normal images, and keeps one option list shared by the whole class. getSearchOptionsList seeds
 * that list with five defaults when it is null or empty, and setSearchOptionsList appends to it.
 * The no-argument constructor replaces the list with an empty one, so the next get call seeds the
 * defaults again.
 */
package com.bradarix.passenger.data;

import com.bradarix.passenger.R;

import java.util.ArrayList;

public class SearchOptionsData {
    private String mName;
    private int mType;
    private int mSelectedImage;
    private int mNormalImage;

    /**
     * Type codes 0 to 4: getSearchOptionsList adds the defaults in this same order, so each
     * default's type equals its index in a freshly seeded list.
     */
    public static final int RECENT_TYPE = 0;
    public static final int FAVORITE_TYPE = 1;
    public static final int AIRPORT_TYPE = 2;
    public static  final int RESTAURENT_TYPE = 3;
    public static final int ATTRACTION_TYPE = 4;

    /**
     * Shared by every instance: getSearchOptionsList hands out this list object itself, so changes
     * made through it show up for all later callers.
     */
    private static ArrayList<SearchOptionsData> mSearchOptionsList = new ArrayList<SearchOptionsData>();


    public SearchOptionsData() {
        mSearchOptionsList = new ArrayList<SearchOptionsData>();
    }

    public SearchOptionsData(String name, int type, int selectedImage, int normalimage) {

        setName(name);
        setType(type);
        setNormalImage(normalimage);
        setSelectedImage(selectedImage);
    }


    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public int getSelectedImage() {
        return mSelectedImage;
    }

    public void setSelectedImage(int mSelectedImage) {
        this.mSelectedImage = mSelectedImage;
    }

    public int getNormalImage() {
        return mNormalImage;
    }

    public void setNormalImage(int mNormalImage) {
        this.mNormalImage = mNormalImage;
    }

    public static ArrayList<SearchOptionsData> getSearchOptionsList() {
        // Seeding is skipped whenever the list holds any item, so if setSearchOptionsList adds an
        // option to an empty list first, the five defaults are never added.
        if(mSearchOptionsList != null && mSearchOptionsList.size() > 0) {
            return mSearchOptionsList;
        }
        else {
            mSearchOptionsList = new ArrayList<SearchOptionsData>();
            mSearchOptionsList.add(new SearchOptionsData("Recent", RECENT_TYPE, R.drawable.history_selected, R.drawable.history));
            mSearchOptionsList.add(new SearchOptionsData("Favourite", FAVORITE_TYPE, R.drawable.favorites_selected, R.drawable.favorites));
            mSearchOptionsList.add(new SearchOptionsData("Airport", AIRPORT_TYPE, R.drawable.airport_selected, R.drawable.airport));
            mSearchOptionsList.add(new SearchOptionsData("Restaurent", RESTAURENT_TYPE, R.drawable.restaurants_selected, R.drawable.restaurants));
            mSearchOptionsList.add(new SearchOptionsData("Attraction", ATTRACTION_TYPE, R.drawable.attractions_selected, R.drawable.attractions));

            return mSearchOptionsList;
        }
    }

    public void setSearchOptionsList(SearchOptionsData searchOptions) {
        if(mSearchOptionsList == null) {
            mSearchOptionsList = new ArrayList<SearchOptionsData>();
        }
        mSearchOptionsList.add(searchOptions);
    }



}
