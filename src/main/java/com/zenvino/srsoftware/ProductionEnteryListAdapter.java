/*
 * Binds production entries to rows showing date, name and quantity. Job-work entries get a share
 * button that hands the entry's id to ProductionEnteryListFragment.callgetlistofproduction. Rows
 * are name-matched by ValueFilter, whose result becomes the list the adapter serves.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

/**
 * Adapter for production entries. The filter narrows entries using the snapshot taken in the
 * constructor.
 */
public class ProductionEnteryListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Static, so it is shared by every adapter instance and holds the ItemNo last tapped in any of
	 * them.
	 */
	private static Integer pdid = -1;
	Context context;
	ArrayList<PartyListRowItem> entries = null;
	private ArrayList<PartyListRowItem> mStringFilterList;
	private ValueFilter valueFilter;
	/**
	 * Static and reassigned by each constructor, so all instances inflate with the inflater of the
	 * most recently built one.
	 */
	public static LayoutInflater inflater = null;
	Fragment frg;
	FragmentActivity activity;
	/**
	 * This constructor leaves frg null, and that null is what the share button passes on.
	 */
	ProductionEnteryListAdapter(FragmentActivity Activity, ArrayList<PartyListRowItem> arraylist) {

		context = Activity.getApplicationContext();
		activity = Activity;
		entries = arraylist;
		// ArrayList.clone is shallow: it makes a new list holding the same row objects, so rows
		// later added to the caller's list are not seen by the filter.
		mStringFilterList = (ArrayList<PartyListRowItem>) entries.clone();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		getFilter();
	}
	ProductionEnteryListAdapter(Fragment frg, FragmentActivity Activity, ArrayList<PartyListRowItem> arraylist) {
		this.frg=frg;
		context = Activity.getApplicationContext();
		activity = Activity;

		entries = arraylist;
		mStringFilterList = (ArrayList<PartyListRowItem>) entries.clone();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		getFilter();
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int arg0) {
		return entries.get(arg0);
	}

	@Override
	public View getView(final int position, View vi, ViewGroup parent) {

		// The recycled view passed in is discarded and a new row is inflated on every call; the
		// Holder only groups the lookups for this call and is not kept as a tag.
		vi = inflater.inflate(R.layout.production_list_rowitem, parent, false);
		Holder holder = new Holder();
		holder.txtitem = (TextView) vi.findViewById(R.id.txtproductionname);
		holder.txtdate = (TextView) vi.findViewById(R.id.txtproductiondate);
		holder.txtproductionqty = (TextView) vi.findViewById(R.id.txtproductionqty);
		holder.btnimgshare = (Button) vi.findViewById(R.id.btnimgshare);

		holder.txtdate.setText(entries.get(position).selecteddate);
		holder.txtitem.setText(entries.get(position).partyname);
		holder.txtproductionqty.setText(entries.get(position).fqty);
		if(entries.get(position).isjobwork){
			holder.btnimgshare.setVisibility(View.VISIBLE);
		}else{
			holder.btnimgshare.setVisibility(View.GONE);
		}

	holder.btnimgshare.setOnClickListener(
		new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ItemNo must parse as an int, for example "12" gives 12; a non-numeric value
				// throws NumberFormatException from the click.
				pdid = Integer.parseInt(entries.get(position).ItemNo);
				ProductionEnteryListFragment frag = (ProductionEnteryListFragment) frg;
				ProductionEnteryListFragment.callgetlistofproduction(pdid,activity,frg);
			}
		});
		// setMinimumHeight takes pixels, so this is 72 px regardless of screen density.
		vi.setMinimumHeight(72);
		return vi;
	}
	class Holder{
		TextView txtitem,txtproductionqty,txtdate;
		Button btnimgshare;
	}

	/**************** Filter Records  ************/
	@Override
	public Filter getFilter() {
		if(valueFilter==null) {

			valueFilter=new ValueFilter();
		}

		return valueFilter;
	}
	private class ValueFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterResults = new FilterResults();
			// A null or empty query returns the snapshot unchanged; otherwise matching is a
			// case-insensitive substring test, so "mill" keeps "Cotton Mill".
			if (constraint != null && constraint.length()>0) {
				ArrayList<PartyListRowItem> filterList=new ArrayList<PartyListRowItem>(); //filtered list
				for (int i = 0; i < mStringFilterList.size(); i++) {

					if ((mStringFilterList.get(i).partyname.toLowerCase())
							.contains(constraint.toString()
									.toLowerCase())) {

						filterList.add(mStringFilterList.get(i));
					}
				}
				filterResults.count = filterList.size();
				filterResults.values = filterList;
			} else {
				filterResults.count = mStringFilterList.size();
				// The snapshot list itself is returned, so after the query is cleared entries and
				// mStringFilterList are the same object.
				filterResults.values = mStringFilterList;
			}
			return filterResults;
		}
		@Override

		protected void publishResults(CharSequence constraint,
									  Filter.FilterResults results) {
			// getCount/getItem read entries, so after this positions refer to the filtered
			// list.
			entries = (ArrayList<PartyListRowItem>) results.values;

			notifyDataSetChanged();
		}

	}
}
