/*
 * Presents a list of PartyListRowItem objects as spinner or list rows. Each row shows the party
 * name and, when the party's jsnparties array is non-empty, a ">>" count of its entries. getCount
 * and getItem read rows directly. getFilter lazily builds one PartyListFilter, which receives
 * filterList and this adapter.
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

public class PartyListSpinnerAdapter extends BaseAdapter implements Filterable
{
	int colorcode;
	Context context;
	 ArrayList<PartyListRowItem> rows = new ArrayList<PartyListRowItem>();
	  LayoutInflater inflater;
	  ArrayList<PartyListRowItem> filterList = new ArrayList<PartyListRowItem>();
	  PartyListFilter filter;
	 
	 public PartyListSpinnerAdapter(Context context,ArrayList<PartyListRowItem> rows,int colorcode) 
     {
		 this.context = context;
	     this.rows = rows;
	     // Both fields refer to the same list object, so a change made through either one is seen
	     // by both until one is reassigned.
	     this.filterList = rows;
	     this.colorcode = colorcode;
	     inflater = (LayoutInflater) context
	              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	   }
	 
	 
	public int getCount() 
	{
		 return rows.size();
	}

	
	public Object getItem(int position) 
	{
		return  rows.get(position);
	}

	
	public long getItemId(int position) 
	{
		// The id is the position, so ids move whenever the list changes.
		return position;
	}

	
	public Filter getFilter() 
	 {
	  // Built only on the first call; later calls return the same filter, which keeps the list
	  // reference it was given.
	  if (filter == null)
	  {
	   filter = new PartyListFilter(filterList,this);
	  }
	  return filter;
	 }

	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// attachToRoot is false, so the AdapterView attaches the returned row itself.
		convertView = inflater.inflate(R.layout.party_list_rowitem, parent, false); 
  		Holder holder =new Holder();
	    holder.txtitem =(TextView) convertView.findViewById(R.id.txtpartyname);
	    holder.txtnoofrec =(TextView) convertView.findViewById(R.id.txtnoofparties);
	    holder.txtitem.setText(rows.get(position).partyname);
	    holder.txtitem.setTextSize(18);
	    // Hidden by default, so a row with no array or an empty array shows only the name.
	    holder.txtnoofrec.setVisibility(View.GONE);
	    try 
	    {
	           if(rows.get(position).jsnparties !=null)
	           {
	        	   if(rows.get(position).jsnparties.length() > 0)
	        	   {
	        		   // For example, an array with three entries shows ">>3".
	        		   holder.txtnoofrec.setText(">>" + rows.get(position).jsnparties.length());	        		   
	        		   holder.txtnoofrec.setVisibility(View.VISIBLE);
	        	   }
	        	   else
	        	   {
	        		   holder.txtnoofrec.setVisibility(View.GONE);
	        	   }
	           }
	           else
	           {
	        	   holder.txtnoofrec.setVisibility(View.GONE);
	           }
	    } 
	    catch (Exception e) 
	    {
	    	// The error is logged, and the row is still returned with the party name already set.
	    	e.printStackTrace();
		}
	    return convertView;
	}	
		/**
		 * Groups the two text views found for this one row while getView fills them.
		 */
		class Holder 
		{
		    TextView txtitem;
		    TextView txtnoofrec;
		}
}
