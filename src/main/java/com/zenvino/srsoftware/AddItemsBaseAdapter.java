/*
 * Feeds a ListView with one row per ItemDetailRowItem, showing its name, GST slab, pack, quantity,
 * rates, tax split and total. The item list is shared with the owning fragment. Row taps are
 * passed back to that fragment's showInfo, and remove-button taps to its removeItem. The
 * fragment's method is chosen by testing which of four bill-entry fragment classes it is. A static
 * PackCol flag on MainActivity decides whether the pack column is drawn.
 */
package com.zenvino.srsoftware;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class AddItemsBaseAdapter extends BaseAdapter {
    Context context;
    /**
     * After the constructor runs this holds the caller's own list, not a copy, so getCount and
     * getView read whatever the fragment has changed in that list; the initial empty list is
     * replaced.
     */
    ArrayList<ItemDetailRowItem> expecteditems = new ArrayList<ItemDetailRowItem>();
    LayoutInflater inflater;
    /**
     * The fragment that receives row callbacks; only the four types tested in getView get any
     * response, and with any other fragment taps do nothing.
     */
    Fragment fment;

    public AddItemsBaseAdapter(Context context, ArrayList<ItemDetailRowItem> expecteditems,Fragment frg) {
        this.expecteditems = expecteditems;
        this.context = context;
        this.fment=frg;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return expecteditems.size();
    }

    @Override
    public Object getItem(int position) {
        return expecteditems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an item's id changes when an earlier item is removed
        // and later rows shift down.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Every call inflates a new row from additemsrowitem_1 and looks up all its views without
        // reusing convertView; the Holder lives only for this call.
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.additemsrowitem_1, parent, false);
        holder.txtitemname = (TextView) rowView.findViewById(R.id.txtitemname);
        holder.txtgstslab = (TextView) rowView.findViewById(R.id.txtgstslab);
        holder.txtpack = (TextView) rowView.findViewById(R.id.txtpack);
        holder.txtlblpack = (TextView) rowView.findViewById(R.id.txtlblpack);
        holder.txtqty = (TextView) rowView.findViewById(R.id.txtqty);
        holder.txtlblrate = (TextView) rowView.findViewById(R.id.txtlblrate);
        holder.txtrate = (TextView) rowView.findViewById(R.id.txtrate);
        holder.txtbasicrate = (TextView) rowView.findViewById(R.id.txtbasicrate);
        holder.txttaxableamount = (TextView) rowView
                .findViewById(R.id.txttaxableamount);
        holder.txtcgst = (TextView) rowView.findViewById(R.id.txtcgst);
        holder.txtsgst = (TextView) rowView.findViewById(R.id.txtsgst);
        holder.txtigst = (TextView) rowView.findViewById(R.id.txtigst);
        holder.txtcess = (TextView) rowView.findViewById(R.id.txtcess);
        holder.txtcess2 = (TextView) rowView.findViewById(R.id.txtcess2);
        holder.txttotalamount = (TextView) rowView.findViewById(R.id.txttotalamount);
        holder.btnremove = (Button) rowView.findViewById(R.id.btnremove);

        holder.txtitemname.setText(expecteditems.get(position).ItemName);
        // Numeric fields become text by concatenation with "", so a value of 12.5 shows as "12.5"
        // with no fixed number of decimals.
        holder.txtgstslab.setText(expecteditems.get(position).GstSlab + "");
        holder.txtpack.setText(expecteditems.get(position).Pack + "");
        holder.txtqty.setText(expecteditems.get(position).Qty + "");
        holder.txtrate.setText(expecteditems.get(position).SaleRate + "");
        holder.txtbasicrate.setText(expecteditems.get(position).BasicRate + "");
        holder.txttaxableamount.setText(expecteditems.get(position).TaxableAmount + "");
        holder.txtcgst.setText(expecteditems.get(position).CGST + "");
        holder.txtsgst.setText(expecteditems.get(position).SGST + "");
        holder.txtigst.setText(expecteditems.get(position).IGST + "");
        holder.txtcess.setText(expecteditems.get(position).CessValue + "");
        holder.txtcess2.setText(expecteditems.get(position).Cess2Value + "");
        holder.txttotalamount.setText(expecteditems.get(position).TotalAmount + "");
        // position is captured when the row is built, but the item is looked up again at click
        // time, so the list must still have an entry at that index when the button is pressed.
        holder.btnremove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dispatch is by runtime type because the four fragments are called through their
                // own classes here; a fragment of any other class makes the button do nothing.
                if(fment instanceof  CreateBillAddItems){
                    ((CreateBillAddItems)fment).removeItem(expecteditems.get(position));
                }else if(fment instanceof  UpdateBillAddItems){
                    ((UpdateBillAddItems)fment).removeItem(expecteditems.get(position));
                }else if(fment instanceof  CreatePurchaseBillAddItems){
                    ((CreatePurchaseBillAddItems)fment).removeItem(expecteditems.get(position));
                }else if(fment instanceof  UpdatePurchaseBillAddItems){
                    ((UpdatePurchaseBillAddItems)fment).removeItem(expecteditems.get(position));
                }
            }
        });


        // Tapping anywhere on the row asks the same fragment to show details for this item, using
        // the same type checks as the remove button.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fment instanceof CreateBillAddItems) {
                    ((CreateBillAddItems) fment).showInfo(expecteditems.get(position));
                } else if (fment instanceof UpdateBillAddItems) {
                    ((UpdateBillAddItems) fment).showInfo(expecteditems.get(position));
                } else if (fment instanceof CreatePurchaseBillAddItems) {
                    ((CreatePurchaseBillAddItems) fment).showInfo(expecteditems.get(position));
                } else if (fment instanceof UpdatePurchaseBillAddItems) {
                    ((UpdatePurchaseBillAddItems) fment).showInfo(expecteditems.get(position));
                }

            }
        });   if(MainActivity.PackCol)
        {
            // The pack value and its label are shown only while MainActivity.PackCol is true;
            // otherwise they are set to GONE and take no space in the row.
            holder.txtlblpack.setVisibility(View.VISIBLE);
            holder.txtpack.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.txtlblpack.setVisibility(View.GONE);
            holder.txtpack.setVisibility(View.GONE);
        }
        // Rate and its label are made visible on every row regardless of the flag.
        holder.txtrate.setVisibility(View.VISIBLE);
        holder.txtlblrate.setVisibility(View.VISIBLE);


        return rowView;
    }

    /**
     * Short-lived references to one row's views, filled in getView.
     */
    class Holder {
        TextView txtitemname, txtgstslab, txtpack, txtlblpack, txtqty, txtlblrate, txtrate, txtbasicrate, txttaxableamount, txtcgst, txtsgst, txtigst, txtcess, txtcess2, txttotalamount;
        Button btnremove;
    }

}
