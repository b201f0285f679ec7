/*
 * Lets the user add line items to an existing purchase bill, price them and keep the bill's totals
 * in step. An item must be picked from the autocomplete list, which is filtered as the user types,
 * and then pack, quantity, rate and discount are entered. The Add button, or Enter in the discount
 * field, runs IsDataValid and then addNewItem. addNewItem works out the item's amounts and GST,
 * appends it to the bill's own item list and recomputes the bill totals. removeItem and showInfo
 * are public so that AddItemsBaseAdapter, which is given this fragment, can call back into it.
 * Save passes the same bill and party objects to UpdatePurchaseBillFinishingFragment.
 */
package com.zenvino.srsoftware;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.Locale;

public class UpdatePurchaseBillAddItems extends Fragment {

    ListView lstitems;
    AutoCompleteTextView atxtitems;
    EditText edtpack,edtitemdetail,edtqty,edtrate,edtdisc;
    TextView txtnetamount;
    Button btnadd,btnsave;

    ArrayList<ItemDetailRowItem> mybillingitems =new ArrayList<>();
    ItemSpinnerAdapter itemadapter;
    public static ItemDetailRowItem selecteditem;

    /**
     * Holds the bill being edited. The default empty object is replaced by newInstance before the
     * view is built.
     */
    BillRowItem selectedbill =new BillRowItem();
    PartyListRowItem mybill;

    /**
     * The bill and party are stored directly in fields. The arguments bundle is left empty, so
     * neither object passes through it.
     */
    public static UpdatePurchaseBillAddItems newInstance(BillRowItem billObj,PartyListRowItem pobj){
        Bundle bundle=new Bundle();

        UpdatePurchaseBillAddItems obj=new UpdatePurchaseBillAddItems();
        obj.setArguments(bundle);
        obj.selectedbill = billObj;
        obj.mybill=pobj;
        return obj;
    }

    /**
     * Holds the item last picked from the dropdown. It is set to null whenever the search box
     * gains focus, so IsDataValid rejects typed text until an entry is picked again.
     */
    ItemDetailRowItem currentitem=new ItemDetailRowItem();

    AddItemsBaseAdapter dataAdapter ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.createbilladditems, container, false);

        lstitems = (ListView)view.findViewById(R.id.lstitems);
        atxtitems = (AutoCompleteTextView) view.findViewById(R.id.atxtitems);
        edtpack = (EditText)view.findViewById(R.id.edtpack);
        edtitemdetail = (EditText)view.findViewById(R.id.edtitemdetail);
        edtqty = (EditText) view.findViewById(R.id.edtqty);
        edtrate = (EditText)view.findViewById(R.id.edtprice);
        edtdisc = (EditText)view.findViewById(R.id.edtdisc);

        txtnetamount = (TextView)view.findViewById(R.id.txtnetamount);
        btnadd = (Button)view.findViewById(R.id.btnadd);
        btnsave = (Button)view.findViewById(R.id.btnsave);

        // The fragment's list and the adapter's list are the bill's own billingitems object.
        // Adding or removing here changes the bill directly, and the list view shows it after
        // notifyDataSetChanged.
        mybillingitems = selectedbill.billingitems;
        dataAdapter = new AddItemsBaseAdapter(getActivity(), mybillingitems,this);
        lstitems.setAdapter(dataAdapter);

        itemadapter=new ItemSpinnerAdapter(getActivity(),selectedbill.allitems,0);
        atxtitems.setAdapter(itemadapter);

        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IsDataValid())
                {
                    addNewItem();
                }
            }
        });

        lstitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Toast.makeText(getActivity(), "Clicked Me :)", Toast.LENGTH_SHORT).show();
            }
        });

        // Gaining focus clears the previous pick and opens the dropdown at once, so the user
        // chooses a fresh item for each line.
        atxtitems.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    currentitem=null;
                    atxtitems.showDropDown();
                }
            }
        });

        atxtitems.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Each keystroke refilters the item adapter and reopens the dropdown. Filter.filter
            // runs asynchronously, so the list updates once filtering is done.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                itemadapter.getFilter().filter(s);
                itemadapter.notifyDataSetChanged();
                atxtitems.showDropDown();
            }
        });

        atxtitems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemDetailRowItem obj= (ItemDetailRowItem) parent.getAdapter().getItem(position);
                currentitem=obj;
                // The two-argument setText with false puts the item name in the box without
                // starting another filter pass. It exists only from API 17, so older devices keep
                // the text the widget set on its own.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    atxtitems.setText(obj.ItemName,false);
                }

                // Focus moves to pack when that column is shown, otherwise straight to quantity.
                if(edtpack.getVisibility()==View.VISIBLE)
                {
                    edtpack.requestFocus();
                }
                else{
                    edtqty.requestFocus();
                }
            }
        });

        btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Save is refused for a bill with no items. Otherwise the fframeview container is
               // replaced by the finishing step, which gets the same bill and party objects.
               if(selectedbill.billingitems.size()>0)
                {
                    Fragment fragment= UpdatePurchaseBillFinishingFragment.newInstance(selectedbill,mybill);
                    FragmentManager fragmentManager=getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.fframeview, fragment).commit();
                }
               else{
                   Toast.makeText(getActivity(),"Please add at least one item.",Toast.LENGTH_SHORT).show();
               }

            }
        });

        // Enter in the discount field (key down only) adds the item and sends focus back to the
        // item search for the next line. Returning false leaves the key event to its default
        // handling.
        edtdisc.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN)
                {
                    if(IsDataValid())
                    {
                        addNewItem();
                        atxtitems.requestFocus();
                    }
                }
                return false;
            }
        });
        if(dataAdapter!=null)
        {
            dataAdapter.notifyDataSetChanged();
        }
        // When the pack column is hidden, pack is fixed at "1", so addNewItem always has a number
        // to parse. When it is shown, the field starts empty and the user must enter a positive
        // value.
        if(MainActivity.PackCol)
        {
            edtpack.setText("");
            edtpack.setVisibility(View.VISIBLE);
        }
        else
        {
            edtpack.setText("1");
            edtpack.setVisibility(View.GONE);
        }
        // Shows the bill's stored SubTotal as loaded, before any item is added here.
        showNetAmount(false);
        return view;
    }


    /**
     * Opens a cancelable detail dialog for one line item, tagged "ItemDetail" in the fragment
     * manager.
     */
    public void showInfo(ItemDetailRowItem obj){
        MyInfodialog pDailog=MyInfodialog.newInstance(obj);
        pDailog.setShowsDialog(true);
        pDailog.setCancelable(true);
        pDailog.show(getFragmentManager(), "ItemDetail");
    }

    /**
     * Requires an item picked from the dropdown, positive pack (when shown) and quantity, and a
     * positive rate. An empty or non-positive discount is reset to 0 instead of
     * rejected.
     */
    public boolean IsDataValid()
    {
        // Text in the box is not enough; an entry must have been picked so that currentitem is
        // set. The checks run in order and stop at the first bad field, which gets the error mark
        // and focus.
        if(atxtitems.getText().length()>0&&currentitem!=null)
        {
            if(MainActivity.PackCol) {
                if (edtpack.getText().length() <= 0||AppFunctions.parseOrZero(edtpack.getText().toString())<=0) {
                    edtpack.setError("Invalid");
                    edtpack.requestFocus();
                    return false;
                }
            }
            if(edtqty.getText().length()<=0||AppFunctions.parseOrZero(edtqty.getText().toString())<=0)
            {
                edtqty.setError("Invalid");
                edtqty.requestFocus();
                return false;
            }
            else
                if(edtrate.getText().length()<=0||AppFunctions.parseOrZero(edtrate.getText().toString())<=0)
                {
                    edtrate.setError("Invalid");
                    edtrate.requestFocus();
                return false;
                }
                else if(edtdisc.getText().length()<=0||AppFunctions.parseOrZero(edtdisc.getText().toString())<=0)
                {
                    edtdisc.setText("0");
                }
        }
        else
        {
            atxtitems.setError("Invalid");
            atxtitems.requestFocus();
            return false;
        }

        return true;
    }

    public void addNewItem(){
        // Guards against a call without a picked item, for example when Enter arrives after the
        // search box was refocused.
        if(currentitem==null)
        {
            return;
        }

        // An empty discount becomes "0" so that Double.parseDouble does not throw on an empty
        // string.
        if(edtdisc.getText().length()<=0)
        {
            edtdisc.setText("0");
        }
        Double discper = Double.parseDouble(edtdisc.getText().toString());

        ItemDetailRowItem obj =new ItemDetailRowItem ();
        obj.ItemName = currentitem.ItemName;
        obj.ItemNo= currentitem.ItemNo;
        obj.Pack= Double.parseDouble(edtpack.getText().toString());
        obj.Qty= Double.parseDouble(edtqty.getText().toString());
        obj.SaleRate= Double.parseDouble(edtrate.getText().toString());
        obj.GstSlab= currentitem.GstSlab;
        obj.Cess1= currentitem.Cess1;
        obj.Cess2= currentitem.Cess2;

        // A bill whose tax type is named "BOS" carries no GST. Example with PackMultiplication:
        // pack 2, qty 3, rate 10 and discount 5 give Amount 60, Disc 3, TaxableAmount 57 and
        // TotalAmount 57.
        if(selectedbill.taxtype.partyname.equalsIgnoreCase("BOS"))
        {
            obj.BasicRate=obj.SaleRate;
            if(MainActivity.PackMultiplication)
            {
               obj.Amount=obj.Pack*obj.Qty*obj.SaleRate;
                obj.Disc=obj.Amount*discper/100.0;
                obj.TaxableAmount=obj.Amount-obj.Disc;
            }
            else
            {
                obj.Amount=obj.Qty*obj.SaleRate;
                obj.Disc=obj.Amount*(discper/100.0);
                obj.TaxableAmount=obj.Amount-obj.Disc;
            }
            obj.TotalAmount=obj.TaxableAmount;
        }
        else
        {
            // Type1 treats the entered rate as the basic rate before tax, so Amount is qty × rate
            // (× pack when PackMultiplication is on), less the percentage discount.
            if(MainActivity.BillCalType.equalsIgnoreCase("Type1"))
            {
                obj.BasicRate=obj.SaleRate;
                if(MainActivity.PackMultiplication)
                {
                    obj.Amount=obj.Pack* obj.Qty*obj.SaleRate;
                    obj.Disc=obj.Amount*Double.parseDouble(edtdisc.getText().toString())/100.0;
                    obj.TaxableAmount=obj.Amount-obj.Disc;
                }
                else
                {
                    obj.Amount= obj.Qty*obj.SaleRate;
                    obj.Disc=obj.Amount*Double.parseDouble(edtdisc.getText().toString())/100.0;
                    obj.TaxableAmount=obj.Amount-obj.Disc;
                }
            }
            else if(MainActivity.BillCalType.equalsIgnoreCase("Type2"))
            {
                double grandtotal=obj.SaleRate-obj.Cess2;
                double basicpercdec=calculateType2Values(obj.GstSlab,obj.Cess1);
                basicpercdec=Double.parseDouble(String.format(Locale.US,"%.3f",basicpercdec));

                obj.BasicRate= grandtotal-(grandtotal*basicpercdec/100);
                obj.BasicRate=Double.parseDouble(String.format(Locale.US,"%.3f",obj.BasicRate));
                if(MainActivity.PackMultiplication)
                {
                    obj.Amount= obj.Pack*obj.Qty*obj.BasicRate;
                    obj.Disc=obj.Amount*discper/100.0;
                    obj.TaxableAmount=obj.Amount-obj.Disc;
                }
                else
                {
                    obj.Amount=obj.Qty*obj.BasicRate;
                    obj.Disc=obj.Amount*discper/100.0;
                    // Only this branch rounds the discount to three decimals before subtracting
                    // it.
                    obj.Disc=Double.parseDouble(String.format(Locale.US,"%.3f",obj.Disc));
                    obj.TaxableAmount=obj.Amount-obj.Disc;
                }
            }
            // A party in the app's own state splits the slab evenly into CGST and SGST; any other
            // party pays the whole slab as IGST. Example: taxable 100 at slab 18 gives CGST 9 and
            // SGST 9, or IGST 18.
            if(selectedbill.partyname.stateid== MainActivity.MyState)
            {
                obj.CGST= obj.SGST=Double.parseDouble(String.format(Locale.US,"%.3f",obj.TaxableAmount*obj.GstSlab/200.0));
            }
            else
            {
                obj.IGST=Double.parseDouble(String.format(Locale.US,"%.3f",obj.TaxableAmount*obj.GstSlab/100.0));
            }
            // The total adds the taxable amount and all three tax fields. Cess values are not
            // added here.
            obj.TotalAmount=obj.TaxableAmount+obj.CGST+obj.SGST+obj.IGST;
            obj.TotalAmount=Double.parseDouble(String.format(Locale.US,"%.3f",obj.TotalAmount));
        }
        obj.ItemDetail =edtitemdetail.getText().toString();

        // After the append, all bill totals are summed again over the whole list, not increased by
        // the new item. The sum uses TaxableAmount, so SubTotal and the net amount label are
        // pre-tax figures.
        mybillingitems.add(obj);
        Double totalbill=0.0;
        Double totalcgst=0.0;
        Double totaligst=0.0;
        for(int i=0;i<mybillingitems.size();i++)
        {
            totalbill+=mybillingitems.get(i).TaxableAmount;
            totalcgst+=mybillingitems.get(i).CGST;
            totaligst+=mybillingitems.get(i).IGST;
        }
        selectedbill.TotalCGST=Double.parseDouble(String.format(Locale.US,"%.3f",totalcgst));
        selectedbill.TotalIGST=Double.parseDouble(String.format(Locale.US,"%.3f",totaligst));
        // Total GST is taken as twice CGST plus IGST, which relies on every item's SGST equalling
        // its CGST. The next line copies CGST into SGST for the same reason.
        selectedbill.TotalGST=Double.parseDouble(String.format(Locale.US,"%.3f",totalcgst*2.0+totaligst));
        selectedbill.TotalSGST=selectedbill.TotalCGST;
        selectedbill.SubTotal=Double.parseDouble(String.format(Locale.US,"%.3f",totalbill));
        selectedbill.billingitems=mybillingitems;

        txtnetamount.setText(""+selectedbill.SubTotal);
        dataAdapter.notifyDataSetChanged();

        // Clears the inputs for the next line, with pack following the same rule as in
        // onCreateView. Clearing the search box also fires the text watcher, which refilters with
        // empty text and reopens the dropdown.
        if(MainActivity.PackCol) {
            edtpack.setText("");
        }
        else {
            edtpack.setText("1");
        }
        edtqty.setText("");
        edtrate.setText("");
        edtdisc.setText("");
        atxtitems.setText("");

    }

    /**
     * Returns the percentage of a tax-inclusive price that is tax, as 100 − 100·100/(100 + gst +
     * cess). Example: gst 18 and cess 0 give 100 − 84.746, about 15.254.
     */
    public double calculateType2Values(Double gstslab,Double cess)
    {
        double decvalue=100.0-100.0/(gstslab+100.0+cess)*100.0;
        return decvalue;
    }

    /**
     * Asks for confirmation before removing one line item. On Yes, the totals are reduced by that
     * item's figures instead of being summed again over the list, and SGST is kept equal to CGST.
     * These results are not rounded again, so they can carry more than three decimals.
     */
    public void removeItem(final ItemDetailRowItem obj){
        new AlertDialog.Builder(getActivity())
                .setTitle("Remove Item")
                .setMessage("Do you really want to remove "+obj.ItemName)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // continue with delete
                        selectedbill.TotalSGST=selectedbill.TotalCGST=selectedbill.TotalCGST-obj.CGST;
                        selectedbill.TotalGST=selectedbill.TotalGST-obj.CGST-obj.SGST-obj.IGST;
                        selectedbill.TotalIGST=selectedbill.TotalIGST-obj.IGST;
                        selectedbill.SubTotal=selectedbill.SubTotal-obj.TaxableAmount;
                        // ArrayList.remove(Object) removes the first element that equals obj and
                        // leaves the list unchanged if none matches.
                        mybillingitems.remove(obj);
                        txtnetamount.setText(""+selectedbill.SubTotal);
                        dataAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // close dialog
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Writes the bill's pre-tax SubTotal into the label. String concatenation uses Double's own
     * text form, so 57 appears as "57.0".
     */
    public void showNetAmount(Boolean isDummy){
        txtnetamount.setText(""+selectedbill.SubTotal);
    }

    /**
     * A read-only dialog listing the stored figures of one line item, from names and rates through
     * each tax part to the total.
     */
    public static class MyInfodialog extends DialogFragment {

        TextView txtitemname, txtamount, txtgstslab,txtpack, txtqty, txtdisc,txtrate, txtcess,txtcess2,
                txttaxableamount, txttotalamount, txtcgst,txtsgst,txtigst,txtbasicrate;
        ImageButton btnremove;
        /**
         * The item is kept in a field rather than in the arguments bundle, just as in the outer
         * fragment's newInstance.
         */
        public static MyInfodialog newInstance(ItemDetailRowItem object){
            Bundle bundle=new Bundle();
            MyInfodialog obj=new MyInfodialog();
            obj.setArguments(bundle);
            obj.selecteditem=object;
            return obj;
        }

        ItemDetailRowItem selecteditem;



        /**
         * The size is set in onResume because the dialog's window exists by then. It spans the
         * full screen width and its height wraps its content.
         */
        @Override
        public void onResume() {
            super.onResume();
            int deviceWidth = getResources().getDisplayMetrics().widthPixels ;
            getDialog().getWindow().setLayout(deviceWidth, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        @Nullable
        @Override
        public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view=inflater.inflate(R.layout.additemsrowitem,container,false);

            txtitemname=(TextView) view.findViewById(R.id.txtitemname);
            txtamount=(TextView) view.findViewById(R.id.txtamount);
            txtgstslab=(TextView) view.findViewById(R.id.txtgstslab);
            txtdisc=(TextView) view.findViewById(R.id.txtdisc);
            txtpack=(TextView) view.findViewById(R.id.txtpack);
            txtqty=(TextView) view.findViewById(R.id.txtqty);
            txtrate=(TextView) view.findViewById(R.id.txtrate);
            txtbasicrate=(TextView) view.findViewById(R.id.txtbasicrate);
            txttaxableamount=(TextView) view.findViewById(R.id.txttaxableamount);
            txtcgst=(TextView) view.findViewById(R.id.txtcgst);
            txtsgst=(TextView) view.findViewById(R.id.txtsgst);
            txtigst=(TextView) view.findViewById(R.id.txtigst);
            txtcess=(TextView) view.findViewById(R.id.txtcess);
            txtcess2=(TextView) view.findViewById(R.id.txtcess2);
            txttotalamount=(TextView) view.findViewById(R.id.txttotalamount);
            btnremove = (ImageButton) view.findViewById(R.id.btnremove);

            // Each number is shown through string concatenation, so doubles appear in Java's
            // default form. Cess values show whatever the item object holds.
            txtitemname.setText(selecteditem.ItemName);
            txtgstslab.setText(""+selecteditem.GstSlab);
            txtpack.setText(""+selecteditem.Pack);
            txtqty.setText(""+selecteditem.Qty);
            txtamount.setText(""+selecteditem.Amount);
            txtrate.setText(""+selecteditem.SaleRate);
            txtbasicrate.setText(""+selecteditem.BasicRate);
            txttaxableamount.setText(""+selecteditem.TaxableAmount);
            txtcgst.setText(""+selecteditem.CGST);
            txtsgst.setText(""+selecteditem.SGST);
            txtigst.setText(""+selecteditem.IGST);
            txtcess.setText(""+selecteditem.CessValue);
            txtcess2.setText(""+selecteditem.Cess2Value);
            txttotalamount.setText(""+selecteditem.TotalAmount);
            txtdisc.setText(""+selecteditem.Disc);
            return view;
        }
    }
}
