/*
 * Lets the user pick a date and open the cash book for it. The date text starts as today and is
 * replaced by whatever DateDialog returns, both written as dd-MMM-yyyy. The show button passes
 * that text to ShowCashBookFragment and swaps the result into the fframeview container.
 */
package com.zenvino.srsoftware;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CashbookFragment extends Fragment {

     /**
      * Static so the static DateDialog can write to it; it points at the view of whichever
      * instance created its view last.
      */
     static TextView txtdate;
    ImageButton btnselectdate;
    Button btnshow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cashbook_fragment,container,false);
        btnselectdate=(ImageButton) v.findViewById(R.id.btnselectdate);
        btnshow=(Button)v.findViewById(R.id.btnshow);
        txtdate=(TextView)v.findViewById(R.id.txtdate);
        btnselectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DateDialog dialog = new DateDialog();
                dialog.setShowsDialog(true);
                dialog.show(getFragmentManager(), "DatePicker");
            }
        });
        setTodayDate(txtdate);
        txtdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialog dialog = new DateDialog();
                dialog.setShowsDialog(true);
                dialog.show(getFragmentManager(), "DatePicker");
            }
        });

btnshow.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View view) {
        // An empty date is refused with a toast, which covers the case where setTodayDate failed
        // to fill it.
        if(txtdate.getText().toString().isEmpty())
        {
            Toast.makeText(getContext(),"Select Date",Toast.LENGTH_LONG).show();
        }
        else {
            Fragment fragment = ShowCashBookFragment.newInstance(txtdate.getText().toString());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            // Added to the back stack under "ShowCashBook", so Back returns to this picker.
            ft.replace(R.id.fframeview, fragment).addToBackStack("ShowCashBook");
            ft.commit();
        }
    }
});
        return v;
    }
    @Override
    public void onDestroyView() {
        // Clears the static only while it still holds this fragment's own view, so a newer
        // instance that replaced it keeps its reference.
        if (getView() != null && txtdate == getView().findViewById(R.id.txtdate)) {
            txtdate = null;
        }
        super.onDestroyView();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Cash Book");

    }
    public static class DateDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        DatePickerDialog date;
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The picker opens on the current date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            date=   new DatePickerDialog(getActivity(), this, year, month,day);
            return date;
        }
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            try {

                // month is zero-based, hence the +1. Day 5 with month 2 gives "5/3/" plus the
                // year, which dd/MM/yyyy still parses, and the output becomes "05-Mar-" plus the
                // year, with the month name from the default locale.
                String selected = dayOfMonth+"/"+(month+1)+"/"+year;
                SimpleDateFormat simpleDateFormat= new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd-MMM-yyyy");
                Date datee=simpleDateFormat.parse(selected);
                String formateddate=dateFormat.format(datee);
                // Writes through the static field; if it was cleared, the call throws and the
                // catch only logs it.
                txtdate.setText(formateddate);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reformats a date between two patterns and returns the text "Parsing exception" on failure
     * rather than null.
     */
    public String  convertDate(String dateInString, String format, String OutputFormat) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Date date = formatter.parse(dateInString);
            SimpleDateFormat outputformatter = new SimpleDateFormat(OutputFormat);
            String DateString = outputformatter.format(date);
            return DateString;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Parsing exception";
    }
    /**
     * Uses the same dd-MMM-yyyy pattern as onDateSet, so the show button sees one form; a failure
     * leaves the text as it was.
     */
    public void setTodayDate(TextView date) {        try {
        Date d = Calendar.getInstance().getTime();
        SimpleDateFormat outputformatter = new SimpleDateFormat("dd-MMM-yyyy");
        String DateString = outputformatter.format(d);
        date.setText(DateString);
    }
    catch (Exception e)
    {

    }
    }
}
