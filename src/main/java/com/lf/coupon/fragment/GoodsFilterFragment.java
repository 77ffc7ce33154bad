/*
 * Builds the filter form and turns it into a broadcast. Reset clears every checkbox and text
 * field, while OK gathers the checked options and the three text fields into Intent extras.
 * resetSelect is public so a host can clear the form, and it does nothing before the view exists.
 */
package com.lf.coupon.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lf.coupon.R;

/**
 * The filter drawer: its choice goes out as the broadcast "com.briroza.goods_filter_selected".
 */
public class GoodsFilterFragment extends Fragment {
    /**
     * Matched to NAMES by index: the i-th checkbox contributes the i-th name, so both arrays have
     * to keep the same order and length.
     */
    private static final int[] CHECKS = {R.id.filter_free_shipment, R.id.filter_tmall, R.id.filter_prepay,
            R.id.filter_coupon, R.id.filter_overseas};
    private static final String[] NAMES = {"need_free_shipment", "is_tmall", "need_prepay", "has_coupon", "is_overseas"};
    /**
     * Used only by resetSelect; send reads the same three fields by their ids.
     */
    private static final int[] TEXTS = {R.id.filter_price_low, R.id.filter_price_high, R.id.filter_city};

    public GoodsFilterFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_filter, container, false);
        view.findViewById(R.id.filter_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSelect();
            }
        });
        view.findViewById(R.id.filter_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    /** Clears every choice. */
    public void resetSelect() {
        View view = getView();
        if (view == null) {
            return;
        }
        for (int id : CHECKS) {
            ((CheckBox) view.findViewById(id)).setChecked(false);
        }
        for (int id : TEXTS) {
            ((EditText) view.findViewById(id)).setText("");
        }
    }

    private void send() {
        View view = getView();
        // Checked names are joined with a trailing comma. For example, tmall and coupon checked
        // gives is_tmall,has_coupon, and nothing checked gives an empty string.
        StringBuilder sale = new StringBuilder();
        for (int i = 0; i < CHECKS.length; i++) {
            if (((CheckBox) view.findViewById(CHECKS[i])).isChecked()) {
                sale.append(NAMES[i]).append(',');
            }
        }
        Intent intent = new Intent("com.briroza.goods_filter_selected");
        intent.putExtra("sale", sale.toString());
        intent.putExtra("price_low", text(view, R.id.filter_price_low));
        intent.putExtra("price_high", text(view, R.id.filter_price_high));
        intent.putExtra("city", text(view, R.id.filter_city));
        getContext().sendBroadcast(intent);
    }

    private static String text(View root, int id) {
        String text = ((EditText) root.findViewById(id)).getText().toString().trim();
        // Blank or whitespace-only input becomes null, so the extra is present but null rather
        // than an empty string.
        return text.isEmpty() ? null : text;
    }
}
