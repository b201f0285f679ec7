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

import java.util.ArrayList;

/**
 * Lists process items and filters them by processname. mStringFilterList keeps the unfiltered
 * items; cityparties holds what is shown.
 */
public class CreateProcessItemListAdapter extends BaseAdapter implements Filterable {
    ArrayList<PartyListRowItem> cityparties = null;
    Context context;
    public LayoutInflater inflater;
    private ArrayList<PartyListRowItem> mStringFilterList;
    private ValueFilter valueFilter;

    CreateProcessItemListAdapter(Context context, ArrayList<PartyListRowItem> cityparties) {
        this.context = context;
        this.cityparties = cityparties;
        // ArrayList.clone is shallow: the items are shared, but adding or removing in cityparties
        // does not change this snapshot.
        mStringFilterList = (ArrayList<PartyListRowItem>) cityparties.clone();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getFilter();
    }

    class Holder {
        TextView txtprocessname, txtproductname, txtqty, txtamt, txtgivenqty, txtrate;
        Button btnremoveitem;
    }

    public int getCount() {
        return cityparties.size();
    }

    public Object getItem(int position) {
        return cityparties.get(position);
    }

    public long getItemId(int position) {
        // The id is the row position, so it changes whenever filtering or removal shifts rows.
        return position;
    }

    public View getView(final int position, View child, ViewGroup parent) {

        Holder holder = new Holder();
        final View rowView;
        rowView = inflater.inflate(R.layout.create_processitem_list_rowitem, parent, false);
        holder.btnremoveitem=(Button)rowView.findViewById(R.id.btnremoveitem);
        holder.txtprocessname=(TextView)rowView.findViewById(R.id.txtprocessname);
        holder.txtproductname=(TextView)rowView.findViewById(R.id.txtproductname);
        holder.txtqty=(TextView)rowView.findViewById(R.id.txtprocessitemqty);
        holder.txtamt=(TextView)rowView.findViewById(R.id.txtlstamt);
        holder.txtgivenqty=(TextView)rowView.findViewById(R.id.txtlstgivenqty);
        holder.txtrate=(TextView)rowView.findViewById(R.id.txtlstrate);

        holder.txtprocessname.setText(cityparties.get(position).processname);
        holder.txtproductname.setText(cityparties.get(position).partyname);
        holder.txtqty.setText(cityparties.get(position).fqty);
        // Concatenating with "" hands setText text, whatever the field's type; setText(int) would
        // treat a number as a resource id.
        holder.txtamt.setText(""+cityparties.get(position).amount);
        holder.txtgivenqty.setText(""+cityparties.get(position).givenqty);
        holder.txtrate.setText(""+cityparties.get(position).rate);
        holder.btnremoveitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position indexes the displayed list. The item shown there is removed from
                // CreateProductionEnteryFragment.arrProItem, the displayed list and the snapshot,
                // and notifyDataSetChanged then redraws from cityparties.
                PartyListRowItem item = cityparties.get(position);
                CreateProductionEnteryFragment.arrProItem.remove(item);
                if (cityparties != CreateProductionEnteryFragment.arrProItem) {
                    cityparties.remove(item);
                }
                if (mStringFilterList != cityparties) {
                    mStringFilterList.remove(item);
                }
                notifyDataSetChanged();
            }
        });
        rowView.setMinimumHeight(72);
        return rowView;
    }
    @Override
    public Filter getFilter() {

        if(valueFilter==null) {

            valueFilter=new ValueFilter();
        }

        return valueFilter;
    }
    private class ValueFilter extends Filter {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results=new FilterResults();
            // A null or empty constraint restores the whole snapshot.
            if(constraint != null && constraint.length()>0){
                ArrayList<PartyListRowItem> filterList=new ArrayList<PartyListRowItem> ();
                for(int i=0;i<mStringFilterList.size();i++){

                    // Case-insensitive substring match on processname only.
                    if((mStringFilterList.get(i).processname.toLowerCase()).contains(constraint.toString().toLowerCase())){

                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }
            else{
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }

            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint,FilterResults results) {
            // With an empty constraint, cityparties becomes the snapshot list itself, so later
            // changes to cityparties also change the snapshot.
            cityparties=(ArrayList<PartyListRowItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
