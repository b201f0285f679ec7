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
            ArrayList<PartyListRowItem> filteredPlayers=new ArrayList<PartyListRowItem>();
            for (int i=0;i<filterList.size();i++){
                if(filterList.get(i).partyname.toUpperCase().contains(constraint) || filterList.get(i).partyid.toUpperCase().contains(constraint)){
                    filteredPlayers.add(filterList.get(i));
                }
            }
            if (filteredPlayers.size() <= 0)
                filteredPlayers.addAll(filterList);
            results.count=filteredPlayers.size();
            results.values=filteredPlayers;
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
