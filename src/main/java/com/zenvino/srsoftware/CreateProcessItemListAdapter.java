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
 * items; processItems holds what is shown.
 */
public class CreateProcessItemListAdapter extends BaseAdapter implements Filterable {
    ArrayList<PartyListRowItem> processItems = null;
    Context context;
    public LayoutInflater inflater;
    private ArrayList<PartyListRowItem> mStringFilterList;
    private ValueFilter valueFilter;

    CreateProcessItemListAdapter(Context context, ArrayList<PartyListRowItem> processItems) {
        this.context = context;
        this.processItems = processItems;
        // ArrayList.clone is shallow: the items are shared, but adding or removing in processItems
        // does not change this snapshot.
        mStringFilterList = (ArrayList<PartyListRowItem>) processItems.clone();
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getFilter();
    }

    class Holder {
        TextView txtprocessname, txtproductname, txtqty, txtamt, txtgivenqty, txtrate;
        Button btnremoveitem;
    }

    public int getCount() {
        return processItems.size();
    }

    public Object getItem(int position) {
        return processItems.get(position);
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

        holder.txtprocessname.setText(processItems.get(position).processname);
        holder.txtproductname.setText(processItems.get(position).partyname);
        holder.txtqty.setText(processItems.get(position).fqty);
        // Concatenating with "" hands setText text, whatever the field's type; setText(int) would
        // treat a number as a resource id.
        holder.txtamt.setText(""+processItems.get(position).amount);
        holder.txtgivenqty.setText(""+processItems.get(position).givenqty);
        holder.txtrate.setText(""+processItems.get(position).rate);
        holder.btnremoveitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // position indexes the displayed list. The item shown there is removed from
                // CreateProductionEnteryFragment.arrProItem, the displayed list and the snapshot,
                // and notifyDataSetChanged then redraws from processItems.
                PartyListRowItem item = processItems.get(position);
                CreateProductionEnteryFragment.arrProItem.remove(item);
                if (processItems != CreateProductionEnteryFragment.arrProItem) {
                    processItems.remove(item);
                }
                if (mStringFilterList != processItems) {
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
            // With an empty constraint, processItems becomes the snapshot list itself, so later
            // changes to processItems also change the snapshot.
            processItems=(ArrayList<PartyListRowItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
