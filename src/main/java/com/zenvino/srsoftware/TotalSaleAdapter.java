/*
 * Supplies the sales ListView with its rows. It keeps the list it is given, the same ArrayList the
 * activity fills, and reports its size as the row count. Each getView call inflates a new
 * totalsale_rowitem layout and copies the chosen item's seven string fields into its text views.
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

public class TotalSaleAdapter extends BaseAdapter implements Filterable{

	ArrayList<TotalSale_Row_Item> totalsalelist ;
	Context context; 
	LayoutInflater inflater;

	public TotalSaleAdapter(Context context,ArrayList<TotalSale_Row_Item> totalsalelist){		
		this.context=context;
		this.totalsalelist=totalsalelist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return totalsalelist.size();
	}

	@Override
	public Object getItem(int pos) {
		return totalsalelist.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row position serves as the item id.
		return pos;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View itemView = inflater.inflate(R.layout.totalsale_rowitem, null);
		Holder holder = new Holder();
		holder.txtbillno=(TextView) itemView.findViewById(R.id.txtbillno);
		holder.txtbilldate=(TextView) itemView.findViewById(R.id.txtbilldate);
		holder.txtpartyname=(TextView) itemView.findViewById(R.id.txtpartyname);
		holder.txtcity=(TextView) itemView.findViewById(R.id.txtcity);
		holder.txtsubtotal=(TextView) itemView.findViewById(R.id.txtsubtotal);
		holder.txtdisc=(TextView) itemView.findViewById(R.id.txtdisc);
		holder.txtnetamount=(TextView) itemView.findViewById(R.id.txtnetamount);

		try{	

			holder.txtbillno.setText(totalsalelist.get(position).BillNo);
			holder.txtbilldate.setText(totalsalelist.get(position).BillDate);
			holder.txtpartyname.setText(totalsalelist.get(position).PartyName);
			holder.txtcity.setText(totalsalelist.get(position).City);
			holder.txtsubtotal.setText(totalsalelist.get(position).SubTotal);
			holder.txtdisc.setText(totalsalelist.get(position).Disc);
			holder.txtnetamount.setText(totalsalelist.get(position).NetAmount);

		}catch(Exception ex){}

		// setMinimumHeight takes pixels, so this is 72 pixels whatever the screen density.
		itemView.setMinimumHeight(72);
		return itemView;
	}

	class Holder{
		TextView txtbillno,txtbilldate,txtpartyname,txtcity,txtsubtotal,txtdisc,txtnetamount;
	}

	@Override
	public Filter getFilter() {
		return null;
	}
}
