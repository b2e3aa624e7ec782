/*
 * Fragment that inflates the fragment_upcoming layout and gives its seven text views Muli fonts:
 * semi-bold for the date header, light for the rebook label and regular for the rest. No data is
 * bound, so the texts shown are those set in the layout.
 */
package com.zenrinex.darttaxi.rider.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenrinex.darttaxi.rider.R;
import com.zenrinex.darttaxi.rider.Utils.DartTextUtils;

public class FavoritesActivity extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);

        // Views are looked up on the inflated root, which was inflated with attachToRoot false
        // because the fragment manager adds the returned view to the container itself.
        TextView tv_upctitle = view.findViewById(R.id.upc_date);
        TextView tv_upcrebook = view.findViewById(R.id.upc_rebook);
        TextView tv_upcpick = view.findViewById(R.id.upc_pick);
        TextView tv_upcpickadd = view.findViewById(R.id.upc_pick_address);
        TextView tv_upcprice = view.findViewById(R.id.upc_price);
        TextView tv_upcdrop = view.findViewById(R.id.upc_drop);
        TextView tv_upcdropadd = view.findViewById(R.id.upc_drop_address);

        tv_upctitle.setTypeface(DartTextUtils.setFontMuliSemiBold());
        tv_upcrebook.setTypeface(DartTextUtils.setFontMuliLight());
        tv_upcpick.setTypeface(DartTextUtils.setFontMuliRegular());
        tv_upcpickadd.setTypeface(DartTextUtils.setFontMuliRegular());
        tv_upcprice.setTypeface(DartTextUtils.setFontMuliRegular());
        tv_upcdrop.setTypeface(DartTextUtils.setFontMuliRegular());
        tv_upcdropadd.setTypeface(DartTextUtils.setFontMuliRegular());

        return view;
    }
}
