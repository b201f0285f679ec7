/*
 * Presents three cards as a production menu, and each card replaces the content of the frame
 * container with another screen: the job work report form in mode "0", the process list, or the
 * production entry list.
 */
package com.zenvino.srsoftware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

public class ProductionFragment extends Fragment {
    CardView crdprocessentery,crdproductionentery,crdjobworkreport;
    public ProductionFragment() {
    }
    public static ProductionFragment newInstance() {
        Bundle args = new Bundle();
        ProductionFragment fragment = new ProductionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.productionfragment, null, false);
        // All three cards are looked up in the inflated view before listeners are attached,
        // because each click handler replaces the shared frame container.
        crdprocessentery=(CardView)view.findViewById(R.id.crdprocessentery);
        crdproductionentery=(CardView)view.findViewById(R.id.crdproductionentery);
        crdjobworkreport=(CardView)view.findViewById(R.id.crdjobworkreport);
        crdjobworkreport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = CreateProductionReportFragment.newInstance( "0");
                // The transaction is committed without addToBackStack, so the Back button does not
                // return to this menu.
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        crdprocessentery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = ProductionItemListFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        crdproductionentery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newInstance also records the new list in ProductionEnteryListFragment's static
                // fragment field.
                Fragment fragment = ProductionEnteryListFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the title is set; unlike the list screens, this fragment does not request an
        // options menu.
        getActivity().setTitle("Production Fragment");
    }

}
