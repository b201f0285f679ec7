/*
 * Binds a list of Cashbook_Row_Item to cashbook_row_item rows, each showing the number, amount and
 * remarks of both sides. The constructor keeps its own copy of the list, so the count stays fixed
 * after construction, and getView builds each row fresh.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Cashbook_Detail_Adapter extends BaseAdapter {
    ArrayList<Cashbook_Row_Item> CashbookEntries = new ArrayList<Cashbook_Row_Item> ();
    LayoutInflater inflater;
    Context context;



    public Cashbook_Detail_Adapter(Context context, ArrayList<Cashbook_Row_Item> CashbookEntries) {
        this.context=context;
        // A shallow copy: adds or removes on the caller's list have no effect here, but changes to
        // the shared row objects do show.
        this.CashbookEntries = (ArrayList<Cashbook_Row_Item>) CashbookEntries.clone();
        try{

            inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return CashbookEntries.size();
    }

    @Override
    public Object getItem(int i) {
        return CashbookEntries.get(i);
    }


    /**
     * Only groups the six views; it is built in each call and never stored as a tag.
     */
    class Holder {

        TextView txtcrno,txtcramount,txtcrremarks,txtdrno,txtdramount,txtdrremarks;
    }

    /**
     * The position serves as the id; the copied list is never changed here, so positions stay
     * valid.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {

            // convertView is not reused, so each call inflates a new row, and with a null root no
            // parent layout params are applied.
            View view = inflater.inflate(R.layout.cashbook_row_item, null);
            Holder holder = new Holder();
            holder.txtcrno=(TextView)view.findViewById(R.id.txtcrno);
            holder.txtcramount=(TextView)view.findViewById(R.id.txtcramount);
            holder.txtcrremarks=(TextView)view.findViewById(R.id.txtcrremarks);
            holder.txtdrno=(TextView)view.findViewById(R.id.txtdrno);
            holder.txtdramount=(TextView)view.findViewById(R.id.txtdramount);
            holder.txtdrremarks=(TextView)view.findViewById(R.id.txtdrremarks);

            holder.txtcrno.setText(CashbookEntries.get(position).crno);
            holder.txtcramount.setText(CashbookEntries.get(position).cramount);
            holder.txtcrremarks.setText(CashbookEntries.get(position).crremarks);
            holder.txtdrno.setText(CashbookEntries.get(position).drno);
            holder.txtdramount.setText(CashbookEntries.get(position).dramount);
            holder.txtdrremarks.setText(CashbookEntries.get(position).drremarks);




            // Alternate row background colours
            if ((position % 2) > 0)
            {
                // Odd positions get the divider colour and even ones light gray, e.g. rows 0, 1, 2
                // are gray, divider, gray.
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.divider));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(context, R.color.lightgray));
            }
            return view;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // On any failure the passed-in convertView is returned, which may be null.
        return convertView;
    }
}
