/*
 * Shows process rows (name, quantity, note) in a list and narrows them by a case-insensitive
 * substring match on the process name. The constructor keeps the given list as the displayed rows
 * and a shallow copy as the full source. ValueFilter searches that copy and swaps the displayed
 * list, so clearing the query restores every row.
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

public class ProcessItemListAdapter extends BaseAdapter implements Filterable {

    /**
     * These are the displayed rows. Each filter result replaces them, so getCount, getItem and
     * getView follow the latest filter.
     */
    ArrayList<PartyListRowItem> processItems = null;
    private ValueFilter valueFilter;
    private ArrayList<PartyListRowItem> mStringFilterList;

    Context context;
    public static LayoutInflater inflater;

    ProcessItemListAdapter(Context c,ArrayList<PartyListRowItem> cparties) {
        context = c;
        processItems =cparties;
        // The copy is made before any filtering, so later filters always search all rows. It
        // copies the list, not the row objects.
        mStringFilterList = (ArrayList<PartyListRowItem>) cparties.clone();

        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This creates the filter up front, and getFilter returns the same instance afterwards.
        getFilter();
    }

    public int getCount() {
        return processItems.size();
    }
    public Object getItem(int pos)
    {
        return processItems.get(pos);
    }
    public long getItemId(int pos)
    {
        // Position doubles as id, so an id changes when filtering moves a row.
        return pos;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder=new Holder();
        View rowView;
        // A new row is inflated per call, and the Holder only groups the three views for this
        // call.
        rowView = inflater.inflate(R.layout.processitem_list_rowitem, parent, false);

        holder.txtprocessname=(TextView) rowView.findViewById(R.id.txtprocessname);
        holder.txtqty=(TextView) rowView.findViewById(R.id.txtprocessitemqty);
        holder.txtnote=(TextView) rowView.findViewById(R.id.txtprocessitemnote);

        holder.txtprocessname.setText(processItems.get(position).processname);
        holder.txtqty.setText(processItems.get(position).fqty);
        holder.txtnote.setText(processItems.get(position).note);
        // setMinimumHeight takes pixels, so the minimum height in dp varies with screen density.
        rowView.setMinimumHeight(72);
        return rowView;
    }
    class Holder
    {
        TextView txtprocessname,txtqty,txtnote;
    }

    @Override
    public Filter getFilter()
    {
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
            // A null or empty query returns the full copy itself, so "" after "mix" brings back
            // every row.
            if(constraint!=null && constraint.length()>0){
                ArrayList<PartyListRowItem> filterList=new ArrayList<PartyListRowItem>();
                for ( int i=0;i<mStringFilterList.size();i++) {
                    // Both sides are lowercased, so "MIX" matches "Mixing".
                    if (mStringFilterList.get(i).processname.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }else{
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }
            return results;
        }
        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // This runs on the UI thread, so the list swap and the notify reach the ListView
            // together.
            processItems=(ArrayList<PartyListRowItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
