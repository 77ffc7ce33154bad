/*
 * Puts a search field over a content area that holds the fragment a subclass returns from
 * initFragment. The keyboard's search key and the go button both start the same search. A search
 * trims the text, builds LoadParam with the word and a search origin, and passes it to that
 * fragment through LoadInterface.
 */
package com.my.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.tool.ReadCouponSize;

/**
 * A search box over a content fragment; a non-empty word is handed to the fragment to load.
 */
public abstract class BaseSearchActivity extends BaseActivity {
    /**
     * The fragment from initFragment must implement this, because search casts it to
     * LoadInterface. Any other fragment makes the first search throw ClassCastException.
     */
    public interface LoadInterface {
        void goToLoad(LoadParam param);
    }

    private Fragment mFragment;

    public abstract Fragment initFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_search);
        // initFragment runs once per onCreate, so a recreated activity places a new fragment that
        // replaces whatever sits in search_content.
        mFragment = initFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.search_content, mFragment).commit();
        final EditText edit = (EditText) findViewById(R.id.search_edit);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Any other editor action returns false so the
                // default handling still happens.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(edit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.search_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(edit.getText().toString());
            }
        });
    }

    private void search(String text) {
        String word = text.trim();
        // Blank or whitespace-only input is dropped after trimming, so nothing is loaded.
        if (word.isEmpty()) {
            return;
        }
        LoadParam param = new LoadParam();
        param.addParams("word", word);
        param.addParams("from_where", "search");
        // Besides the request's from_where, this sets the static goodsFromWhere, so other code
        // reading it sees the origin of the last search.
        ReadCouponSize.goodsFromWhere = "search";
        ((LoadInterface) mFragment).goToLoad(param);
    }
}
