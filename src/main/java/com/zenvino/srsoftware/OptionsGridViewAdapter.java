/*
 * Shows each OptionRowItem as a label with an icon in a grid. Tapping a cell passes that option's
 * id to MainActivity.displayFragment, so the context given here must be a MainActivity.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionsGridViewAdapter extends BaseAdapter {
    ArrayList<OptionRowItem> rows;
    Context context;
    PartyListFilter filter;
    LayoutInflater inflater;
    int colorcode = 0;

    /**
     * The inflater is taken from the given context once and reused for every cell.
     */
    public OptionsGridViewAdapter(Context context, ArrayList<OptionRowItem> rows, int colorcode) {
        this.context = context;
        this.rows = rows;
        this.colorcode = colorcode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new view is inflated on every call and the recycled view argument is ignored, so cells
        // are never reused.
        View newview = inflater.inflate(R.layout.option_rowitem, parent, false);
        Holder holder = new Holder();
        holder.txtitem = (TextView) newview.findViewById(R.id.txtpartyname);
        holder.imgicon = newview.findViewById(R.id.imgicon);
        holder.txtitem.setText(rows.get(position).lable);
        holder.txtitem.setTextSize(18);
        holder.imgicon.setImageResource(rows.get(position).iconid);
        // The position is captured for each cell; the cast fails when the tap happens if the
        // context is not a MainActivity.
        newview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).displayFragment(rows.get(position).optionid);
            }
        });
        return newview;
    }

    class Holder {
        TextView txtitem;
        ImageView imgicon;
    }
}
