/*
 * Shows phone contacts by name and filters them for autocomplete by name prefix, ignoring case.
 * The adapter displays the list passed in, while itemsAll keeps a copy of the full set taken at
 * construction. Each filter pass therefore searches every contact, even after earlier passes have
 * shrunk the shown list.
 */
package com.bradarix.passenger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bradarix.passenger.R;
import com.bradarix.passenger.phonecontacts.PhoneContactListData;

import java.util.ArrayList;

public class PhoneContactsAdapter extends ArrayAdapter<PhoneContactListData> {

	/**
	 * These fields belong to each adapter instance.
	 */
	private ArrayList<PhoneContactListData> items;

	private ArrayList<PhoneContactListData> itemsAll;

	private int viewResourceId;

	public PhoneContactsAdapter(Context context, int viewResourceId,ArrayList<PhoneContactListData> items) {

		super(context, viewResourceId, items);

		this.items = items;

		// ArrayList.clone is shallow: the contact objects are shared and only the list is
		// separate, so contacts added to the adapter later are not in it.
		this.itemsAll = (ArrayList<PhoneContactListData>) items.clone();

		this.viewResourceId = viewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;

		if (v == null) {

			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflates with no parent, and only when no recycled view is given.
			v = vi.inflate(viewResourceId, null);
		}

		PhoneContactListData customer = items.get(position);

		if (customer != null) {

			TextView customerNameLabel = (TextView) v.findViewById(R.id.phone_contact_list_row_text);

			if (customerNameLabel != null) {

				customerNameLabel.setText(customer.getName());
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {

		return nameFilter;
	}

	Filter nameFilter = new Filter() {

		@Override
		public String convertResultToString(Object resultValue) {

			String str = ((PhoneContactListData) resultValue).getName();

			return str;
		}

		@SuppressLint("DefaultLocale")
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			FilterResults results;

			if (constraint != null) {

				// Builds a new suggestions list for each pass.
				ArrayList<PhoneContactListData> suggestions = new ArrayList<PhoneContactListData>();

				for (PhoneContactListData customer : itemsAll) {

					// A prefix match on lower-cased text: with "an", "Anna" and "andy" match but
					// "Dan" does not.
					if (customer.getName().toLowerCase().startsWith(constraint.toString().toLowerCase())) {

						suggestions.add(customer);
					}
				}

				results = new FilterResults();

				results.values = suggestions;

				results.count = suggestions.size();

			} else {

				// A null constraint gives empty results with count 0, which publishResults
				// ignores.
				results = new FilterResults();
			}

			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {

			@SuppressWarnings("unchecked")
			ArrayList<PhoneContactListData> filteredList = (ArrayList<PhoneContactListData>) results.values;

			// With no matches the shown list stays as it was. Otherwise the list is cleared and
			// refilled, which also rewrites items because it is the adapter's backing list.
			if (results != null && results.count > 0) {

				clear();

				for (PhoneContactListData c : filteredList) {

					add(c);
				}

				notifyDataSetChanged();
			}
		}
	};
}
