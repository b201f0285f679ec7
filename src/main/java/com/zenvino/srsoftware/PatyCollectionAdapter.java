/*
 * Turns each party collection record into a list row showing its party name, amount with two
 * decimals and contact number, with row shades alternating by position. Tapping a non-empty
 * contact opens a confirmation dialog, asks for CALL_PHONE permission if needed, and dials the
 * number once permission is granted. The host context must be a MainActivity for the permission
 * request to work.
 */
package com.zenvino.srsoftware;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PatyCollectionAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<PartyCollectionRowItem> CollectionList;
    /**
     * Used as the permission request code; it stays 0.
     */
    int IntentCallPermission=0;
    public PatyCollectionAdapter(Context context, ArrayList<PartyCollectionRowItem> CollectionList) {
        this.context = context;
        this.CollectionList = CollectionList;
        inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return CollectionList.size();
    }

    @Override
    public Object getItem(int position) {
        return CollectionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is not reused, so each call inflates and binds a fresh row and a new Holder.
        final View view=inflater.inflate(R.layout.collection_row_item,null);
        final Holder holder=new Holder();

        holder.txtamount= (TextView) view.findViewById(R.id.txtamount);
        holder.txtpartyname= (TextView) view.findViewById(R.id.txtpartyname);
        holder.txtcontact= (TextView) view.findViewById(R.id.txtcontact);

        // Amount is a string that must parse as a double; for example "1234.5" shows as "1234.50",
        // and a non-numeric value throws from getView.
        holder.txtamount.setText(String.format("%.2f",Double.parseDouble(CollectionList.get(position).Amount)));
        holder.txtcontact.setText(CollectionList.get(position).Contact);
        holder.txtpartyname.setText(CollectionList.get(position).PartyName);

        // Odd positions get the lighter shade and even positions the darker one, so position 0 is
        // dark.
        if(position%2>0)
            view.setBackgroundColor(Color.parseColor("#F2F2F4"));
        else
            view.setBackgroundColor(Color.parseColor("#BABABA"));

        holder.txtcontact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Ask for confirmation before calling the contact number
                    if (holder.txtcontact.getText().toString().trim().length() > 0) {
                        // Blank or whitespace-only contacts fall through silently; any exception
                        // in the handler is swallowed.
                        new AlertDialog.Builder(context)
                                .setTitle("Confirm call!!")
                                .setMessage("Want to call on " + holder.txtcontact.getText().toString())
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                            // The permission request returns before the user
                                            // answers it, so the call below goes ahead on this tap
                                            // only if permission was already granted.
                                            ActivityCompat.requestPermissions(((MainActivity) context), new String[]{Manifest.permission.CALL_PHONE}, IntentCallPermission);
                                        }
                                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                            // ACTION_CALL dials at once without another prompt,
                                            // which is why the Yes button of the dialog above
                                            // guards it.
                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            intent.setData(Uri.parse("tel:" + holder.txtcontact.getText().toString()));
                                            context.startActivity(intent);
                                        }
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create().show();

                    }
                } catch (Exception ex) {
                }
            }
        });
        // The padding values are in pixels, not dp, so the spacing varies with screen density.
        view.setPadding(5,10,5,10);
        return view;
    }
    class Holder
    {
        TextView txtpartyname;
        TextView txtamount;
        TextView txtcontact;
    }
}
