/*
 * Shows a menu of three cards and, when one is tapped, swaps the shared container fframeview for
 * the product group, product or company list fragment. Each card's listener builds its target with
 * that fragment's newInstance and commits a replace transaction without adding it to the back
 * stack. The activity title is set once the host activity exists.
 */
package com.zenvino.srsoftware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

public class ProductFragment extends Fragment {

    CardView crdcompany,crdproduct,crdgroup;
    /**
     * Factory that attaches an empty arguments Bundle; the fragment reads no arguments.
     */
    public static ProductFragment newInstance() {
        Bundle args = new Bundle();
        ProductFragment fragment = new ProductFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root, so the fragment manager attaches the returned view rather
        // than this call.
        View rootView = inflater.inflate(R.layout.productfragment, null, false);

        crdcompany = (CardView)rootView.findViewById(R.id.crdcompany);
        crdproduct = (CardView)rootView.findViewById(R.id.crdproduct);
        crdgroup = (CardView)rootView.findViewById(R.id.crdgroup);

        // Each listener replaces whatever fragment occupies fframeview, this one included.
        crdgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductGroupListFragment fragment = ProductGroupListFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });
        crdproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductListFragment fragment = ProductListFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });

        crdcompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProductCompanyListFragment fragment = ProductCompanyListFragment.newInstance();
                getFragmentManager().beginTransaction().replace(R.id.fframeview, fragment).commit();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() is non-null by onActivityCreated, so the title can be set here.
        getActivity().setTitle("Product");
    }

}
