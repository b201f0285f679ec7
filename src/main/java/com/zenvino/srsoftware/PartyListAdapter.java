/*
 * Feeds a ListView of parties, each row showing the name, an optional city and a count, and
 * filters rows by name as the user types. The constructor keeps a shallow copy of the starting
 * list in mStringFilterList. ValueFilter always searches that copy, and publishResults swaps the
 * matches into cityparties, which getCount, getItem and getView read. Filtering with an empty
 * query therefore brings back the full set.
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

public class PartyListAdapter extends BaseAdapter implements Filterable {
    ArrayList<PartyListRowItem> cityparties = null;
    public static LayoutInflater inflater = null;
    class Holder{
        TextView txtitem,txtnoofrec,txtCity;
    }
    Context context;
    private ValueFilter valueFilter;
    /**
     * Snapshot of all parties taken at construction; filtering never changes its contents.
     */
    private ArrayList<PartyListRowItem> mStringFilterList;

    PartyListAdapter(Context context1, ArrayList<PartyListRowItem> cityparties1) {
        context = context1;
        cityparties = cityparties1;
        mStringFilterList = (ArrayList<PartyListRowItem>) cityparties.clone();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getFilter();
    }

    @Override
    public int getCount(){
        return cityparties.size();
    }

    @Override
    public Object getItem(int i){
        return cityparties.get(i);
    }

    @Override
    public long getItemId(int i){
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // A fresh row is inflated on every call without using convertView, so each Holder lives
        // only for this call.
        View vi = inflater.inflate(R.layout.party_list_rowitem, parent, false);
        final Holder holder = new Holder();
        holder.txtitem = (TextView) vi.findViewById(R.id.txtpartyname);
        holder.txtnoofrec = (TextView) vi.findViewById(R.id.txtnoofparties);
        holder.txtitem.setText(cityparties.get(position).partyname);
        holder.txtnoofrec.setVisibility(View.VISIBLE);
        try{
            // The city label is shown only for a non-empty city; otherwise it keeps the visibility
            // set in the layout.
            if(!cityparties.get(position).city.equalsIgnoreCase("")){
                holder.txtCity = (TextView) vi.findViewById(R.id.txtpartycity);
                holder.txtCity.setVisibility(View.VISIBLE);
                holder.txtCity.setText(""+cityparties.get(position).city);
            }
            // The count shows the length of jsnparties when it has entries, and is hidden when it
            // is null or empty.
            if(cityparties.get(position).jsnparties!=null){
                if(cityparties.get(position).jsnparties.length()>0){
                    holder.txtnoofrec.setText(""+cityparties.get(position).jsnparties.length());
                }
                else
                    holder.txtnoofrec.setVisibility(View.GONE);
            }
            else
                holder.txtnoofrec.setVisibility(View.GONE);
        }catch (Exception ex){
            ex.printStackTrace();
        }

        // A non-empty fqty overrides the step above: it makes the count visible again and shows
        // fqty instead.
        if (!cityparties.get(position).fqty.equals("")){
            holder.txtnoofrec.setVisibility(View.VISIBLE);
            holder.txtnoofrec.setText(""+cityparties.get(position).fqty);
        }
        vi.setMinimumHeight(72);
        return vi;
    }

    @Override
    public Filter getFilter(){
        if (valueFilter == null){
            valueFilter = new ValueFilter();
        }
        return valueFilter;
    }

    private class ValueFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint){
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on partyname, e.g. "eve" matches
            // "Evergreen Agencies".
            if (constraint != null && constraint.length() > 0){
                ArrayList<PartyListRowItem> filterList = new ArrayList<PartyListRowItem>();
                for (int i = 0; i < mStringFilterList.size(); i++){
                    if ((mStringFilterList.get(i).partyname.toLowerCase()).contains(constraint.toString().toLowerCase())){
                        PartyListRowItem country = mStringFilterList.get(i);
                        filterList.add(country);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            }
            else{
                results.count = mStringFilterList.size();
                // A null or empty query restores the whole snapshot.
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results){
            // Replacing cityparties rather than clearing it keeps the snapshot intact;
            // notifyDataSetChanged then redraws the list from the new rows.
            cityparties = (ArrayList<PartyListRowItem>) results.values;
            notifyDataSetChanged();
        }
    }
}
