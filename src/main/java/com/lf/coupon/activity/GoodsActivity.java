/*
 * Shows a goods list in GoodsSortFragment and builds its load parameters from how the screen was
 * opened. Input comes either from string extras or, when the intent carries a data URI, from a
 * JSON object embedded in that URI; getEncoderData reads single values from either source. init
 * fills mLoadParam during onCreate, getContentFragment creates the fragment, and the first onStart
 * hands the parameters to the fragment once. Shared ReadCouponSize counters are reset on create
 * and reported on destroy.
 */
package com.lf.coupon.activity;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.GoodsSortFragment;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.SearchActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsActivity extends BaseFragmentTitleActivity implements Toolbar.OnMenuItemClickListener {

    private LoadParam mLoadParam;
    GoodsSortFragment mGoodsSortFragment;
    /**
     * Set after the first load, so later onStart calls, such as after coming back from
     * SearchActivity, do not load the list again.
     */
    private boolean isInit=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       init();
        Toolbar toolBar = (Toolbar) findViewById(R.id.toolbar);
        toolBar.setOnMenuItemClickListener(this);
        // -1 marks that nothing has been read yet; onDestroy reports only when the maximum is
        // above zero.
        ReadCouponSize.goodsReadSize=-1;
        ReadCouponSize.maxGoodsReadSize=-1;


    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

    }

    @Override
    public String getTitleText() {
        String classify_name = "";
        try {
            // The title arrives URL-encoded, so "Home%20Goods" becomes "Home Goods". Without a
            // title the screen has an empty one.
            String title = getEncoderData("title");
            if (title != null) {
                classify_name = URLDecoder.decode(title, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return classify_name;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.base) {
            Intent intent = new Intent();
            intent.setClass(GoodsActivity.this, SearchActivity.class);
            startActivity(intent);
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(!isInit){
            // Relies on getContentFragment having already created mGoodsSortFragment; if it has
            // not, this throws.
            mGoodsSortFragment.goToLoad(mLoadParam);
            isInit=true;
        }

    }


    @Override
    public android.support.v4.app.Fragment getContentFragment() {
         mGoodsSortFragment = new GoodsSortFragment();
        // Any classify_id, whether from extras or from the URI, hides the fragment's filter.
        if (getEncoderData("classify_id") != null) {
            mGoodsSortFragment.hideFilter();
        }
        return mGoodsSortFragment;
    }

    private void init() {
        // The null check means a second call does not rebuild the parameters.
        if (mLoadParam == null) {
            mLoadParam = new LoadParam();
           setParams(getIntent());
            String fromwhere = getIntent().getStringExtra("fromwhere");
            // When fromwhere equals the clipboard-search statistics string, has_coupon=false is
            // added to the request.
            if(fromwhere!=null&&fromwhere.equals(getString(R.string.statistics_clipboard_search))){
                mLoadParam.addParams("has_coupon", "false");
            }
            // from_where takes precedence, and fromwhere is the fallback when from_where is
            // missing or empty. "classification" gets the classify pid and "clipboard_search" gets
            // none. Any other value, even an empty fromwhere, gets the entry pid, and null adds
            // nothing.
            String from = getEncoderData("from_where");
            if (from == null || from.length() == 0) {
                from = getEncoderData("fromwhere");
            }
            if (from != null) {
                if (from.equals("classification")) {
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_classify));
                }else if(from.equals("clipboard_search")){
                    // clipboard searches get no adzone id
                } else {
                    mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_entry));
                }
            }

        }
    }
    /**
     * With no data URI, each string extra becomes a parameter and "fromwhere" is renamed to
     * "from_where". Extras whose value is not a String read as null and are skipped. For example,
     * extras {fromwhere=home, q=shoes} give from_where=home and q=shoes. With a data URI, the
     * whole URI goes to LoadParam instead.
     */
    private void setParams(Intent intent) {
        if (getIntent().getData() == null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String[] strings = new String[bundle.keySet().size()];
                bundle.keySet().toArray(strings);
                String key1;
                String values;
                for (int i = 0; i < strings.length; i++) {
                    key1 = strings[i];
                    values = bundle.getString(key1);
                    Log.i("ccc","entry  "+ key1+"    "+values);
                    if (values != null) {
                        if(key1.equals("fromwhere")) {
                            mLoadParam.addParams("from_where", values);
                            continue;
                        }
                        mLoadParam.addParams(key1, values);
                    }
                }
            }
        } else {
            mLoadParam.addParams(getIntent().getData());
        }
    }
    private String getEncoderData(String key) {
        if (getIntent().getData() == null) {
            return getIntent().getStringExtra(key);
        } else {
            Uri uri = getIntent().getData();
            try {
                // The URI after "<scheme>://" is a JSON object whose "data" array holds the parameters
                String json = uri.toString().replace(uri.getScheme() + "://", "");
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = (JSONArray) jsonObject.get("data");
                JSONObject object = (JSONObject) array.get(0);
                return object.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    @Override
    protected void onDestroy() {
        // Logs two events of the form "goods-<from>-<count>", for example "goods-home-12": one
        // with goodsReadSize and one with maxGoodsReadSize.
        if(ReadCouponSize.maxGoodsReadSize>0) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_read_position)
                    , "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.goodsReadSize);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_coupon_maxread_position)
                    , "goods-" + ReadCouponSize.goodsFromWhere + "-" + ReadCouponSize.maxGoodsReadSize);
        }
        super.onDestroy();
    }
}
