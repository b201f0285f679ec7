/*
 * Shows transports by tr_name in a list and filters them by substring match on the name.
 * transports is what the view shows, while mStringFilterList keeps the full list given to the
 * constructor. The filter builds a new list of matches, or returns the full list for an empty
 * constraint, and publishResults swaps it into transports and refreshes the view.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class TransportListAdapter extends BaseAdapter implements Filterable {
	Context context;
	ArrayList<TransportListRowItem> transports = null;
	private ArrayList<TransportListRowItem> mStringFilterList;
	/**
	 * Static, so each new adapter replaces it with the inflater of its own context.
	 */
	public static LayoutInflater inflater;
	private ValueFilter valueFilter;
	TransportListAdapter(Context context,ArrayList<TransportListRowItem> transports) {
		this.context = context;
		this.transports = transports;
		// This is the same list object, not a copy. It stays the unfiltered source while
		// transports switches to the filter results.
		mStringFilterList = transports;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Creates the filter up front; later calls reuse the same instance.
		getFilter();
	}

	@Override
	public int getCount() {
		
		// Counts the current filtered list, so positions match what the view shows.
		return transports.size();
	}

	@Override
	public Object getItem(int position) {
		return transports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup container) {
		// Inflates a fresh row on every call instead of reusing convertView, and the Holder is not
		// attached to the row.
		convertView = inflater.inflate(R.layout.party_list_rowitem, container,false);
		Holder d = new Holder();
		d.txtitem = (TextView) convertView.findViewById(R.id.txtpartyname);
		d.txtnoofrec = (TextView) convertView.findViewById(R.id.txtnoofparties);
		d.txtitem.setText(transports.get(position).tr_name);
		// The count text is hidden, since transports have no sub-items; the row height is at least
		// 72 pixels.
		d.txtnoofrec.setVisibility(View.GONE);
		convertView.setMinimumHeight(72);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (valueFilter == null) {

			valueFilter = new ValueFilter();
		}

		return valueFilter;
	}

	class Holder {
		 TextView txtitem, txtCity, txtnoofrec;
	}

	private class ValueFilter extends Filter {

		// Invoked in a worker thread to filter the data according to the
		// constraint.
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// Matching is case-sensitive: "Ram" matches "Ram Roadlines" but not "ram roadlines".
			if (constraint != null && constraint.length() > 0) {
				ArrayList<TransportListRowItem> filterList = new ArrayList<TransportListRowItem>();
				for (int i = 0; i < mStringFilterList.size(); i++) {
					if ((mStringFilterList.get(i).tr_name)
							.contains(constraint)) {
						TransportListRowItem filterCity = mStringFilterList
								.get(i);
						filterList.add(filterCity);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				// An empty or null constraint restores the full source list.
				results.count = mStringFilterList.size();
				results.values = mStringFilterList;
			}
			return results;
		}

		// Invoked in the UI thread to publish the filtering results in the user
		// interface.
		@Override
		protected void publishResults(CharSequence constraint,
									  FilterResults results) {
			// The view now reads from the new result list; the source list is not changed.
			transports = (ArrayList<TransportListRowItem>) results.values;
			notifyDataSetChanged();
		}
	}

}
