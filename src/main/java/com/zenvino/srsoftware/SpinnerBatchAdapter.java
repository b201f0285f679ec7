/*
 * Feeds a spinner from a list of ItemBatches, showing each entry's batch_no in a batchrowitem row.
 * The two-argument constructor leaves colorcode at 0, which as an ARGB colour is fully
 * transparent. The three-argument one paints every row with the given colour.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerBatchAdapter extends BaseAdapter {

	ArrayList<ItemBatches> mybatchlist = new ArrayList<ItemBatches>();
	LayoutInflater inflater;
	Context cotext;
	int colorcode = 0;
	SpinnerBatchAdapter(Context context, ArrayList<ItemBatches> arrayList) {
		// The caller's list is held by reference, so later changes to it appear once the adapter
		// is notified.
		this.mybatchlist = arrayList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	SpinnerBatchAdapter(Context context, ArrayList<ItemBatches> arrayList,int colorcode) {
		this.mybatchlist = arrayList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.colorcode = colorcode;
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
		// The position doubles as the id, so ids follow the current order of the list.
		return arg0;
	}

	@Override
	public View getView(int position, View paramView, ViewGroup paramViewGroup) {

		Holder holder;
		View row = inflater.inflate(R.layout.batchrowitem, null);
		holder = new Holder();

		holder.txtbatchno = (TextView) row.findViewById(R.id.txtbatchno);
		holder.txtbatchno.setText(mybatchlist.get(position).batch_no);
		// The same colour is applied to every row, and getView is used for both the closed spinner
		// and its dropdown.
		row.setBackgroundColor(colorcode);
		return row;
	}

	class Holder {

		TextView txtbatchno;

	}
}
