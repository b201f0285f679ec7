/*
 * Shows a cash book for one date in a ViewPager whose pages are `CashbookDetailFragment`
 * instances, one for each entry in `strdates`. The date comes from newInstance, or from the
 * arguments after the fragment is recreated. It passes through GetconvertedDate before becoming
 * the only page. The host activity is forced to landscape once this fragment's activity is created
 * and back to portrait when its view is destroyed.
 */
package com.zenvino.srsoftware;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ShowCashBookFragment extends Fragment {

    String strcurrentdate;

    ViewPager cashbookpager;
    /**
     * One entry per pager page; onCreateView adds exactly one.
     */
    ArrayList<String> strdates;
    FragmentAdapterforCashbook dataAdapter;
    AppFunctions objAppFunctions = new AppFunctions();
    Button btnpre;
    Button btnnext;


    /**
     * The date is kept in the field and in the arguments bundle, so it survives recreation.
     */
    public static ShowCashBookFragment newInstance(String strcurrentdate) {

        Bundle extras = new Bundle();
        extras.putString("strcurrentdate", strcurrentdate);
        ShowCashBookFragment cashbookfragment = new ShowCashBookFragment();
        cashbookfragment.setArguments(extras);
        cashbookfragment.strcurrentdate = strcurrentdate;
        return cashbookfragment;

    }

    /**
     * Parses with `currentformat`, shifts by `days` with Calendar.add, which carries across month
     * and year ends, and formats with `convertedformat`. The "MMM" month names follow the default
     * locale. On any failure it returns the literal "Parsing exception", which would then be shown
     * as the page's date.
     */
    public String GetconvertedDate(String currentdate,
                                   String currentformat, String convertedformat, int days) {

        String output = "";
        Date mDate;
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(currentformat);

            mDate = formatter.parse(currentdate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mDate);
            calendar.add(Calendar.DAY_OF_YEAR, days);

            SimpleDateFormat sdf = new SimpleDateFormat(convertedformat);
            output = sdf.format(calendar.getTime());

        } catch (Exception e) {
            e.printStackTrace();
            return "Parsing exception";
        }

        return output;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.show_cashbook_fragment, container, false);
        cashbookpager = (ViewPager) view.findViewById(R.id.cashbookdetails);
        strdates = new ArrayList<String>();
        // A value set by newInstance is kept. The arguments are read only when the field is null,
        // as after recreation.
        if (strcurrentdate == null && getArguments() != null) {
            strcurrentdate = getArguments().getString("strcurrentdate");
        }
        // The same format on both sides and zero days just re-formats the date string.
        strdates.add(GetconvertedDate(strcurrentdate, "dd-MMM-yyyy", "dd-MMM-yyyy", 0));

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than the activity's.
        dataAdapter = new FragmentAdapterforCashbook(getChildFragmentManager(), strdates);
        cashbookpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position != 0) {
                    strdates.size();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        cashbookpager.setAdapter(dataAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Restores portrait when leaving, undoing the landscape request made in onActivityCreated.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public class FragmentAdapterforCashbook extends FragmentStatePagerAdapter {
        ArrayList<String> sdates;

        public FragmentAdapterforCashbook(FragmentManager fm, ArrayList<String> datelist) {
            super(fm);
            this.sdates = datelist;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its date string and its pager position.
            return CashbookDetailFragment.newInstance(sdates.get(position), position);
        }

        @Override
        public int getCount() {
            return sdates.size();
        }

        // Forces pages to be recreated whenever the data set changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
