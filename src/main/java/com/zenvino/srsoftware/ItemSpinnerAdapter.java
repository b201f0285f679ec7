/*
 * Lists ItemDetailRowItem names, one text row each, and supports typed filtering through an
 * ItemListFilter that is created on first use. The filter reads from filterList and replaces rows.
 * getCount, getItem and getView all read rows, so after every filter pass the display shows the
 * latest result.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * rows holds the rows on display, and filterList holds the full set that filtering draws from.
 */
public class ItemSpinnerAdapter extends BaseAdapter implements Filterable {
    Context context;
    ArrayList<ItemDetailRowItem> rows;
    ArrayList<ItemDetailRowItem> filterList;
    LayoutInflater inflater;
    ItemListFilter filter;
    int colorcode;
    public ItemSpinnerAdapter(Context context, ArrayList<ItemDetailRowItem> rows,int colorcode) {
        this.context = context;
        this.rows = rows;
        // Both fields start as the same list object. Only rows is reassigned by the filter, so
        // filterList keeps all items.
        this.filterList=rows;
        this.colorcode=colorcode;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }
    @Override
    public Object getItem(int i) {
        return  rows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids refer to different items after a filter pass
        // changes rows.
        return  i;
    }
    //RETURN FILTER OBJ
    @Override
    public Filter getFilter() {
        // The filter is created once and reused, so every call shares one filter bound to the list
        // that was passed to the constructor.
        if(filter==null){
            filter= new ItemListFilter(filterList,this);
        }
        return filter;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        // The party row layout is reused here: the item name goes in txtpartyname, the count field
        // is hidden, and the background is made transparent.
        View rowView=inflater.inflate(R.layout.party_list_rowitem,viewGroup,false);
        Holder holder=new Holder();
        holder.txtitem=(TextView) rowView.findViewById(R.id.txtpartyname);
        holder.txtnoofrec=(TextView) rowView.findViewById(R.id.txtnoofparties);
        holder.txtitem.setText(rows.get(i).ItemName);
        holder.txtitem.setTextSize(18);
        holder.txtnoofrec.setVisibility(View.GONE);
        rowView.setBackgroundColor(Color.TRANSPARENT);
      return rowView;
    }
    class Holder
    {
        TextView txtitem,txtnoofrec;
    }
}
