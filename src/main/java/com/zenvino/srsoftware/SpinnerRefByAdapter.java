/*
 * Feeds a spinner from a list of plain strings, showing each one in the batchrowitem layout. It
 * has no background colour setting, and the context it keeps is used only to get the inflater.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerRefByAdapter extends BaseAdapter {

	ArrayList<String> mybatchlist = new ArrayList<String>();
	LayoutInflater inflater;
	Context cotext;

	SpinnerRefByAdapter(Context context, ArrayList<String> arrayList) {
		// The caller's list is held by reference, so the adapter shows whatever that list contains
		// when it is asked to draw.
		this.mybatchlist = arrayList;
		this.cotext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mybatchlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mybatchlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so it changes whenever the list is reordered.
		return arg0;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {

		Holder holder;
		View row = inflater.inflate(R.layout.batchrowitem, null);
		holder = new Holder();

		holder.txtbatchno = (TextView) row.findViewById(R.id.txtbatchno);
		holder.txtbatchno.setText(mybatchlist.get(position));
		return row;
	}

	class Holder {

		TextView txtbatchno;

	}
}
