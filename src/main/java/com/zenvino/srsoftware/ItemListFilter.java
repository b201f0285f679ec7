/*
 * Filters the rows of an ItemSpinnerAdapter by a case-insensitive substring match on ItemName,
 * then gives the result to the adapter's rows and refreshes it. By the Android Filter contract,
 * performFiltering runs off the UI thread and only builds results, while publishResults runs on
 * the UI thread and applies them.
 */
package com.zenvino.srsoftware;

import android.widget.Filter;

import java.util.ArrayList;

public class ItemListFilter extends Filter {

    ItemSpinnerAdapter adapter;
    ArrayList<ItemDetailRowItem> filterList;

    public ItemListFilter(ArrayList<ItemDetailRowItem> filterList, ItemSpinnerAdapter adapter) {
        this.adapter = adapter;
        this.filterList = filterList;
    }

    //FILTERING OCURS
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        //CHECK CONSTRAINT VALIDITY
        if (constraint != null && constraint.length() > 0) {
            //CHANGE TO UPPER
            constraint = constraint.toString().toUpperCase();
            //STORE OUR FILTERED ITEMS
            ArrayList<ItemDetailRowItem> matches = new ArrayList<ItemDetailRowItem>();

            for (int i = 0; i < filterList.size(); i++) {
                //CHECK
                if (filterList.get(i).ItemName.toUpperCase().contains(constraint)) {
                    //ADD ITEM TO FILTERED ITEMS
                    matches.add(filterList.get(i));
                }
            }

            // When no name matches, a copy of the whole list is returned, so the spinner never
            // goes empty while text is typed. For example, "ZZZ" against 5 items yields all 5.
            if (matches.size() > 0) {
                results.count = matches.size();
                results.values = matches;
            }else
            {
                matches.addAll(filterList);
                results.count = matches.size();
                results.values = matches;
            }

        } else {
            // A null or empty constraint returns the source list object itself, not a copy, so
            // afterwards the adapter's rows and filterList are the same list again.
            results.count = filterList.size();
            results.values = filterList;
        }
        return results;
    }


    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // The unchecked cast holds because performFiltering only ever stores an
        // ArrayList<ItemDetailRowItem> in values.
        adapter.rows = (ArrayList<ItemDetailRowItem>) results.values;
        //REFRESH
        adapter.notifyDataSetChanged();
    }
}
