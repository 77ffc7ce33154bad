/*
 * Lists stored clipboard-search history and lets the user pick auto, self or closed finding mode.
 * onCreate loads history strings from AutoFindHistoryDButil and passes them to the inner adapter,
 * which splits each record into JSON, time and count and builds a coupon card from them. Row
 * clicks go through onClick to autoFindCoupon or selfFindCoupon, which persist the "spf_plug_auto"
 * and "spf_plug_self" switches through PlugSwitchManager. When permission is missing, the choice
 * is parked in the permission dialog's tag, and onResume completes it after the user returns. The
 * "auto_find_switch" config can disable auto mode and show its message instead.
 */
package com.lf.coupon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.briroza.findplug.PremissionSettingDialog;
import com.briroza.findplug.TopLeftView;
import com.briroza.findplug.tool.PlugSwitchManager;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchTaoKeBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.coupon.view.FindResultCouponView_old;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.BaseActivity;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for mode-row clicks, radio checked changes and toolbar menu
 * clicks, so each handler compares the source view or item against the fields below.
 */
public class AutoSearchHistoryActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener,Toolbar.OnMenuItemClickListener {
    /**
     * These are display-only indicators: initFindMode makes them non-clickable, so they change
     * only through code, and onCheckedChanged unchecks the other two whenever one becomes checked.
     */
    private RadioButton mRbAuto,mRbself,mRbclose;
    private PremissionSettingDialog settingDialog;
    private View modeAuto,modeself,modeclose;
    /**
     * Starts true and is cleared only in onCreate when the config value's first part is "0";
     * autoFindCoupon then refuses auto mode.
     */
    private boolean auto_switch = true;
    /**
     * Holds the second part of the config value, shown as the toast text when auto mode is
     * refused.
     */
    private String auto_switch_des = "";
    /**
     * Built along with the activity on the main thread; used for the delayed dialog refresh and
     * the staggered reveal of the mode rows.
     */
    Handler handler = new Handler();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_coupon_result_history);
        initToolBar();
        // initDB receives the app's internal files path and is called before searchDB reads the
        // stored records.
        AutoFindHistoryDButil util=new AutoFindHistoryDButil();
        util.initDB(getFilesDir().getPath());
        List<String> list=util.searchDB();
        ListView listView=(ListView)findViewById(R.id.listview);
        listView.setAdapter(new AutoSearchHistoryAdapter(this,list));
        // Must precede the branch below, which uses modeAuto, modeself and modeclose as assigned
        // here.
        initFindMode();
        settingDialog = new PremissionSettingDialog(this);

        // With history present, only the list title is shown. With none, the mode rows and their
        // separator lines are expanded so the chooser is visible without tapping.
        if(list.size()>0){
            findViewById(R.id.listview_title).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.image_line_1).setVisibility(View.VISIBLE);
            modeAuto.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_2).setVisibility(View.VISIBLE);
            modeself.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_3).setVisibility(View.VISIBLE);
            modeclose.setVisibility(View.VISIBLE);
            findViewById(R.id.image_line_4).setVisibility(View.VISIBLE);
        }

        // The expected form is "flag_message", and the default "1_0" keeps auto mode on. Splitting
        // with limit -1 keeps trailing empty parts, so "0_" yields ["0", ""] and index 1 exists
        // whenever the string contains "_". A value without "_" is ignored.
        String auto_find = Config.getConfig().getString("auto_find_switch","1_0");
        if(auto_find != null){
            if (auto_find.contains("_")) {
                String[] auto_find_switch = auto_find.split("_", -1);
                if (auto_find_switch[0].equals("0")) {
                    auto_switch = false;
                    auto_switch_des = auto_find_switch[1];
                }
            }
        }

        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_clipboard_search_history), "open");
    }

    private void initToolBar () {
        Toolbar toolBar=(Toolbar)findViewById(R.id.history_toolbar);
        setSupportActionBar(toolBar);
        toolBar.inflateMenu(R.menu.base);
        // The settings icon is put on the first item of the toolbar menu, so the base menu must
        // hold at least one item.
        toolBar.getMenu().getItem(0).setIcon(R.drawable.settings_light);
        toolBar.setTitle("历史");
        toolBar.setOnMenuItemClickListener(this);
        ActionBar actionBar=getSupportActionBar();
        if(actionBar!=null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.base,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the base item opens FunctionSettingActivity; returning false leaves the event
        // unconsumed.
        if(item.getItemId()== R.id.base){
            Intent i=new Intent(this,FunctionSettingActivity.class);
            startActivity(i);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_clipboard_search_history_setting), "setting");
        }
        return false;
    }
    @Override
    protected void onResume() {
        if(settingDialog!=null){
            // The dialog is refreshed immediately and again 500 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    settingDialog.refreshView();
                }
            },500);
            settingDialog.refreshView();
        }
        // When the dialog is still open and permission is now granted, the choice recorded in its
        // tag is completed. For "self", the dialog is cancelled before self mode is applied; for
        // "auto", auto mode is applied first and the dialog is cancelled afterwards.
        if(settingDialog.isShowing() && checkPermission()){
            if(settingDialog.getTag().equals("self")){
                settingDialog.cancel(this);
                selfFindCoupon();
                TopLeftView.getInstance(this).refreshView(-1);
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_create_self), "self");
            }
            else if(settingDialog.getTag().equals("auto")){
                autoFindCoupon();
                settingDialog.cancel(this);
                TopLeftView.getInstance(this).refreshView(-1);
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_create_auto), "auto");
            }
        }
        // Re-reads the persisted switches and permission so the radio buttons match the current
        // state.
        initFindMode();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Only the three rows are registered with this listener in initFindMode.
        if(v==modeAuto || v==mRbAuto){
            autoFindCoupon();
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "auto");
        }
        else if(v==modeself || v==mRbself){
            selfFindCoupon();
            TopLeftView.getInstance(this).relase();
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "self");
        }
        else if(v== modeclose || v==mRbclose){
            // Close clears the pending tag so onResume completes nothing, releases the overlay and
            // turns both switches off.
            settingDialog.setTag("");
            TopLeftView.getInstance(this).relase();
            PlugSwitchManager.refreshSwitch(this,"spf_plug_auto",false);
            PlugSwitchManager.refreshSwitch(this,"spf_plug_self",false);
            mRbclose.setChecked(true);
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_find_robort_choice), "close");
        }
    }

    /**
     * Does nothing when self is already checked. Unlike autoFindCoupon, it switches self on and
     * auto off without a permission check.
     */
    private void selfFindCoupon() {
        if (mRbself.isChecked() == false) {
            settingDialog.setTag("self");
            PlugSwitchManager.refreshSwitch(this, "spf_plug_self", true);
            PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", false);
            mRbself.setChecked(true);
        }
    }

    /**
     * Auto mode is refused with the config message when disabled, and the call is a no-op when
     * auto is already checked. The tag is set before the permission check so that, if the dialog
     * has to be shown, onResume can finish auto mode once permission is granted.
     */
    private void autoFindCoupon() {
        if(!auto_switch){
            Toast.makeText(this,auto_switch_des,Toast.LENGTH_LONG).show();
        }
        else {
            if (mRbAuto.isChecked() == false) {
                settingDialog.setTag("auto");
                if (checkPermission()) {
                    PlugSwitchManager.refreshSwitch(this, "spf_plug_auto", true);
                    PlugSwitchManager.refreshSwitch(this, "spf_plug_self", false);
                    mRbAuto.setChecked(true);
                    // The overlay window type depends on the API level. Level 26 and up uses
                    // TYPE_APPLICATION_OVERLAY. Levels 19 to 22 use TYPE_TOAST, except for one
                    // brand string, which gets TYPE_PHONE. Everything else uses TYPE_PHONE; for
                    // example, API 24 falls through to TYPE_PHONE.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                    } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if(android.os.Build.BRAND.equals("OPPO")) {
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                        }else {
                            TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_TOAST);
                        }
                    } else {
                        TopLeftView.getInstance(this).createView(WindowManager.LayoutParams.TYPE_PHONE);
                    }
                } else {
                    Toast.makeText(this, "请先设置权限", Toast.LENGTH_SHORT).show();
                    settingDialog.show(this);
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the three buttons mutually exclusive by unchecking the other two. Those uncheck
        // callbacks arrive with isChecked false and do nothing, so the calls do not recurse.
        if(isChecked){
            if(buttonView==mRbAuto){
                mRbself.setChecked(false);
                mRbclose.setChecked(false);
            }
            else if(buttonView==mRbself){
                mRbAuto.setChecked(false);
                mRbclose.setChecked(false);
            }
            else if(buttonView==mRbclose){
                mRbself.setChecked(false);
                mRbAuto.setChecked(false);
            }
        }
    }

    /**
     * Called from onCreate and from every onResume; each call finds the views again and reattaches
     * the listeners.
     */
    private void initFindMode() {
        View modeSelect = findViewById(R.id.layout_choice_mode);
        modeAuto = findViewById(R.id.layout_auto_find);
        modeself = findViewById(R.id.layout_self_find);
        modeclose = findViewById(R.id.layout_close_find);
        mRbAuto = (RadioButton)findViewById(R.id.rb_auto_find);
        mRbself = (RadioButton)findViewById(R.id.rb_self_find);
        mRbclose = (RadioButton)findViewById(R.id.rb_close);

        mRbAuto.setOnCheckedChangeListener(this);
        mRbself.setOnCheckedChangeListener(this);
        mRbclose.setOnCheckedChangeListener(this);
        mRbAuto.setClickable(false);
        mRbself.setClickable(false);
        mRbclose.setClickable(false);
        modeAuto.setOnClickListener(this);
        modeself.setOnClickListener(this);
        modeclose.setOnClickListener(this);

        // Auto or close is checked only when permission is granted: auto when its switch is on,
        // close when neither switch is on. Self is checked from its own switch regardless of
        // permission, and because that check runs last, self wins if both switches are on. Without
        // permission and with self off, no button changes here.
        if (checkPermission()){
            if(PlugSwitchManager.getSwitch(this,"spf_plug_auto")){
                mRbAuto.setChecked(true);
            }
            else if(!PlugSwitchManager.getSwitch(this,"spf_plug_self")){
                mRbclose.setChecked(true);
            }
        }
        if(PlugSwitchManager.getSwitch(this,"spf_plug_self")) {
            mRbself.setChecked(true);
        }

        modeSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the auto row's current visibility, so VISIBLE turns every row
                // GONE and vice versa. The auto row and the first two lines change at once, the
                // self row after 50 ms and the close row after 100 ms.
                int i = modeAuto.getVisibility() == View.VISIBLE ?View.GONE:View.VISIBLE;
                findViewById(R.id.image_line_1).setVisibility(i);
                modeAuto.setVisibility(i);
                findViewById(R.id.image_line_2).setVisibility(i);
                final int visible = i;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeself.setVisibility(visible);
                        findViewById(R.id.image_line_3).setVisibility(visible);
                    }
                },50);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        modeclose.setVisibility(visible);
                        findViewById(R.id.image_line_4).setVisibility(visible);
                    }
                },100);
                DataCollect.getInstance(AutoSearchHistoryActivity.this).addEvent(AutoSearchHistoryActivity.this, getString(R.string.statistics_find_robort_choice), "open");
            }
        });
    }


    /**
     * Each item is a record string whose parts are joined by "&--&". The last two parts are the
     * time text and the count, and all earlier parts are concatenated back into the JSON. Every
     * row view is inflated fresh, and convertView is not reused.
     */
    class AutoSearchHistoryAdapter extends ArrayAdapter<String>{
        public AutoSearchHistoryAdapter(Context context, List<String> jsons){
            super(context,0,jsons);
        }

        @Override
        @NonNull
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            String s = getItem(position);
            String[] content = s.split("&--&");
            View view;
            try{
                String json = "";
                // For example, parts ["J1", "J2", "T", "3"] give json "J1J2", time "T" and count
                // "3". With only two parts, the loop runs zero times, json stays "" and the
                // JSONObject constructor throws into the fallback below.
                for(int i=0;i<content.length - 2;i++){
                    json = json + content[i];
                }
                String time = content[content.length - 2 ];
                String count = content[content.length - 1 ];
                Object beanObject;
                JSONObject jsonObj = new JSONObject(json);
                // The bean type follows the keys: tkRate with openId gives SearchTaoKeBean, tkRate
                // alone gives TaoKeBean, and anything else gives GoodsBean.
                if(jsonObj.has("tkRate")){
                    if(jsonObj.has("openId")){
                        beanObject = JSON.parseObject(jsonObj.toString(), SearchTaoKeBean.class);
                    }else {
                        beanObject = JSON.parseObject(jsonObj.toString(), TaoKeBean.class);
                    }
                }
                else{
                    beanObject = JSON.parseObject(jsonObj.toString(), GoodsBean.class);
                }
                view = View.inflate(getContext(),R.layout.item_findcoupon_history,null);
                FindResultCouponView_old view1 = new FindResultCouponView_old(getContext());
                LoadParam couponLp =new LoadParam();
                // getString throws when a key is absent, so a record lacking word, from_where or
                // search_tkl falls into the catch. Present, non-empty values are URL-decoded into
                // the load parameters.
                String word = jsonObj.getString("word");
                if(word != null && word.length() > 0){
                    couponLp.addParams("word",URLDecoder.decode(word));
                }
                String fromwhere = jsonObj.getString("from_where");
                if(fromwhere != null && fromwhere.length() > 0){
                    couponLp.addParams("from_where",URLDecoder.decode(fromwhere));
                }
                String tkl = jsonObj.getString("search_tkl");
                if(tkl != null && tkl.length() > 0){
                    couponLp.addParams("search_tkl",URLDecoder.decode(tkl));
                }
                // A non-numeric count throws NumberFormatException, which the catch below also
                // handles.
                View v = view1.getView(beanObject,Integer.parseInt(count),couponLp);
                // The card's background is swapped and its separator and auto-search views are
                // hidden before it is added to the item's RelativeLayout.
                v.findViewById(R.id.layout_main).setBackgroundResource(R.drawable.image_coupon_find_result_bg_2);
                v.findViewById(R.id.view_line).setVisibility(View.GONE);
                v.findViewById(R.id.view_auto_search).setVisibility(View.GONE);
                TextView tv_time = (TextView)view.findViewById(R.id.timestamp);
                tv_time.setText(time);
                RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.layout);
                layout.addView(v);
            }
            catch (Exception e){
                // Any parse or view failure yields the bare item layout, with no time and no
                // coupon card, so one bad record leaves the rest of the list intact.
                Log.i("ccc","exception   "+e.toString());
                view = View.inflate(getContext(),R.layout.item_findcoupon_history,null);
            }
            return view;
        }

        class ViewHolder{
            TextView destext,nametext;
            ImageView imageView;
        }

    }


}
