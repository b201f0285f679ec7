/*
 * Supplies list rows for bank book entries. The constructor copies the given list once, and each
 * `getView` call inflates a fresh row, fills its six text views from the entry at that position,
 * and shades alternate rows. Item ids are simply the positions.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Bankbook_Detail_Adapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	ArrayList<BankBook_Row_Item> BankbookEntries = new ArrayList<BankBook_Row_Item>();

	public Bankbook_Detail_Adapter(Context context,
			ArrayList<BankBook_Row_Item> BankbookEntries) {
		this.context = context;
		// A shallow copy: later adds or removes on the caller's list do not show here, but the
		// entry objects are shared.
		this.BankbookEntries = (ArrayList<BankBook_Row_Item>) BankbookEntries.clone();
		try {
			// If the lookup fails, `inflater` stays null and every `getView` call ends in its
			// catch.
			inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		} catch (Exception e) {
		
			e.printStackTrace();
		}
	}
	class Holder {
		TextView txtno,txtdebit,txtcredit,txtdate,txtparticulars,txtbalance;
	}
	@Override
	public int getCount() {
		return BankbookEntries.size();
	}

	@Override
	public Object getItem(int position) {
		return BankbookEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A new row is inflated on every call; `convertView` is used only as the fallback
			// result in the catch.
			View vi = inflater.inflate(R.layout.bankbook_row_item, null, false);
			Holder holder = new Holder();
			holder.txtno=(TextView) vi.findViewById(R.id.txtno);
			holder.txtdebit = (TextView) vi.findViewById(R.id.txtdebit);
            holder.txtcredit=(TextView) vi.findViewById(R.id.txtcredit);
    		holder.txtdate=(TextView) vi.findViewById(R.id.txtdate);
    		holder.txtparticulars=(TextView) vi.findViewById(R.id.txtperticulars);
    		holder.txtbalance=(TextView) vi.findViewById(R.id.txtbalance);

    		holder.txtno.setText(BankbookEntries.get(position).srNo);
    		holder.txtdate.setText(BankbookEntries.get(position).sdate);
			holder.txtparticulars.setText(BankbookEntries.get(position).perticulars);
			holder.txtcredit.setText(BankbookEntries.get(position).cr_amt);
			holder.txtdebit.setText(BankbookEntries.get(position).dr_amt);
			holder.txtbalance.setText(BankbookEntries.get(position).balance);
			// Even positions get the divider colour and odd ones light gray, so position 0 uses
			// divider and position 1 light gray.
			if (position % 2 > 0) {
				vi.setBackgroundColor(ContextCompat.getColor(context,
						R.color.lightgray));
			} else {
				vi.setBackgroundColor(ContextCompat.getColor(context,
						R.color.divider));
			}
			return vi;
		} catch (Exception e) {
		
			e.printStackTrace();
			// May return null when no recycled view was supplied.
			return convertView;
		}
	}
}
