/*
 * Filters the rows of a PartyListSpinnerAdapter by a query matched against party name or party id.
 * It writes the result straight into the adapter's rows and asks the adapter to redraw. The list
 * given to the constructor is the source that every query searches.
 */
package com.zenvino.srsoftware;

import android.widget.Filter;

import java.util.ArrayList;

public class PartyListFilter extends Filter {

    PartyListSpinnerAdapter adapter;
   	ArrayList<PartyListRowItem> filterList;

    public PartyListFilter(ArrayList<PartyListRowItem> filterList, PartyListSpinnerAdapter adapter)

    {
        this.adapter=adapter;
        this.filterList=filterList;


    }
    @Override
    protected FilterResults performFiltering(CharSequence constraint){
        FilterResults results=new FilterResults();
        if(constraint != null && constraint.length() > 0){
            constraint=constraint.toString().toUpperCase();
            ArrayList<PartyListRowItem> matches=new ArrayList<PartyListRowItem>();
            for (int i=0;i<filterList.size();i++){
                // Upper-casing both sides makes the test case-insensitive, so a query of "12"
                // keeps any party whose id or name contains "12".
                if(filterList.get(i).partyname.toUpperCase().contains(constraint) || filterList.get(i).partyid.toUpperCase().contains(constraint)){
                    matches.add(filterList.get(i));
                }
            }
            // When nothing matches, the full list is shown rather than an empty one.
            if (matches.size() <= 0)
                matches.addAll(filterList);
            results.count=matches.size();
            results.values=matches;
        }else{
            results.count=filterList.size();
            results.values=filterList;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.rows=(ArrayList<PartyListRowItem>) results.values;
        adapter.notifyDataSetChanged();
    }
}
