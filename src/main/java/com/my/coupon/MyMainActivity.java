/*
 * Hosts the four-tab main screen (home, class, cart, account) and ties app-wide services to its
 * lifecycle. onCreate registers the logout receiver and network listeners, starts entry loading,
 * builds the pages and opens any "uri" extra as a view intent. onDestroy undoes those
 * registrations and reports the coupon read counters that build up in ReadCouponSize. Tab index 2
 * is the cart, so onPageSelected checks account login there and handles the prompt's buttons
 * through mDialogClickListener. A logout broadcast restarts the app at the welcome screen and sets
 * mIsRestart, so that onDestroy does not release the entries a second time. The public methods
 * that take a View have the signature used by layout click handlers.
 */
package com.my.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.NetWorkManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.FindCouponGuideActivity;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.daguan.UploadManager;
import com.lf.entry.EntryManager;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.ApkRecord;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.MyApplication;
import com.my.ui.SearchActivity;
import com.my.ui.TabActivity;
import com.my.ui.UserAccountActivity;
import com.my.ui.UserLoginActivity;
import com.my.ui.WelcomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyMainActivity extends BaseMainActivity implements NetWorkManager.IMobileDataListener, NetWorkManager.IWifiListener {

    /**
     * Kept so that selecting tab 2 while logged in calls init() on the same instance that was
     * added as the third page.
     */
    private CartFragment mCartFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.qq_activity_main_home_tab);
        // 顶部状态栏透明
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Only the logout action is listened for. The receiver is unregistered in onDestroy, so
        // registering and unregistering stay paired over the activity's life. The priority matters
        // only for ordered broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UserManager.getInstance().getActionLogout());
        filter.setPriority(1000);
        registerReceiver(mReceiver, filter);
        // Resets the shared read counters to -1, so onDestroy reports them only when a positive
        // maximum was recorded during this session.
        ReadCouponSize.mainReadSize = -1;
        ReadCouponSize.maxMainReadSize = -1;
        try {
            // A "uri" extra is opened as a plain view intent on top of this screen. A malformed
            // value, or a link no activity can handle, ends in the catch, which shows the
            // exception text as a toast.
            String uri = getIntent().getStringExtra("uri");
            if (uri != null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
        // Entry loading starts here and is released either in onDestroy or in the logout receiver.
        // onSwitch repeats the load when the network changes.
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);
        NetWorkManager.getInstance(this).addMobileDataListener(this);
        NetWorkManager.getInstance(this).addWifiListener(this);

        // Order matters: onPageSelected treats index 2 as the cart and index 0 as home, and the
        // prompt's home button jumps to index 0.
        List<TabActivity.Page> pages = new ArrayList<TabActivity.Page>();
        pages.add(new TabActivity.Page(getString(com.my.app.R.string.main_tab_1), R.drawable.goods_favor_light,  new MyHomeFragment()));
        pages.add(new TabActivity.Page(getString(R.string.home_class_recommend), com.my.m.R.drawable.gift_light,  new ClassFragment()));
        mCartFragment = new CartFragment();
        pages.add(new TabActivity.Page(getString(com.my.app.R.string.fragment_myaccount_cartlist), com.my.m.R.drawable.cart_light,  mCartFragment));
        pages.add(new TabActivity.Page(getString(R.string.main_tab_4), com.my.m.R.drawable.my_light,  new MyAccountFragment()));
        setupViewPager(pages);
        checkClipBoard("main");
        // The guide opens only on exactly the fifth recorded start, and only while the stored
        // open_num is still 0. For example, start count 5 with open_num 0 opens it, but start
        // count 6 does not.
        if(ApkRecord.getStartCount() == 5 && getSharedPreferences("coupon_clipboard",
                Activity.MODE_PRIVATE).getInt("open_num",0) == 0){
             Intent i = new Intent(this, FindCouponGuideActivity.class);
             startActivity(i);
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);

        // Position 2 is the cart. When the user is not logged in, a login prompt with the id
        // mDialog_RebateLogin is shown instead of loading the cart. Positions 1 and 3 report a
        // show upload, and position 0 does neither.
        if(position == 2){
            if(!CouponAccountManager.getInstance(this).isLogin()){
                View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_account_rebate_login, null);
                HashMap<Integer, String> idAndContents = new HashMap<Integer, String>();
                idAndContents.put(R.id.dialog_account_logout_home, getString(R.string.layout_rebate_home));
                idAndContents.put(R.id.dialog_account_logout_login, getString(R.string.layout_rebate_login));
                TextView title = (TextView)xmlLayout.findViewById(R.id.dialog_title);
                title.setText(getString(R.string.cart_unlogin));
                DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, mDialog_RebateLogin, mDialogClickListener);
            }else{
                mCartFragment.init();
            }
        }else if(position != 0){
            UploadManager.getInstance(this).uploadShow(getApplicationContext());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            // Same "uri" handling as in onCreate, for a new intent delivered to the running
            // activity.
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                Intent i = new Intent();
                i.setData(Uri.parse(uri));
                startActivity(i);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Dialog id used by onShow and by both onCancel calls; the strings must match for the prompt
     * shown in onPageSelected to close.
     */
    private String mDialog_RebateLogin = "Dialog_RebateLogin";
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        public void onDialogItemClick(View v, String dialogId) {
            if (v.getId() == R.id.dialog_account_logout_home) {
                // The home button leaves the cart tab by jumping to page 0 without animation, then
                // closes the prompt.
                getViewPager().setCurrentItem(0, false);
                DialogManager.getDialogManager().onCancel(MyMainActivity.this, mDialog_RebateLogin);
            } else if (v.getId() == R.id.dialog_account_logout_login) {
                // Login starts only if the user is still logged out, with the wait dialog shown
                // first. The prompt is closed in either case.
                if (!CouponAccountManager.getInstance(MyMainActivity.this).isLogin()) {
                    WaitDialog.show(MyMainActivity.this, getString(R.string.login_progress_wait_login), true);
                    CouponAccountManager.getInstance(MyMainActivity.this).loginTaoBao();

                }
                DialogManager.getDialogManager().onCancel(MyMainActivity.this, mDialog_RebateLogin);
            }
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        ImManager.getInstance().login();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        // The conversation screen opens only when the item is the message item and the login check
        // passes. Otherwise, including when that check fails, the item goes to the base class.
        if (item.getItemId() == com.my.m.R.id.message && UserLoginActivity.checkLogin(this, "main")) {
            Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
            startActivity(intent);
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Set by the logout receiver so that onDestroy skips the entry release the receiver has
     * already done.
     */
    boolean mIsRestart;
    private AutoFindHistoryDButil mAutoFindHistoryDButil;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // On logout the entries are released, the welcome screen is started, and this activity
            // finishes.
            if (action.equals(UserManager.getInstance().getActionLogout())) {
                EntryManager.getInstance(App.mContext).release();
                Intent i = new Intent();
                i.setClass(MyMainActivity.this, WelcomeActivity.class);
                startActivity(i);
                mIsRestart = true;
                finish();
            }
        }
    };

    public void inviteFriend(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this, "click_share");
        ShareBean bean = new ShareBean();
        // The share link comes from the config key "host", falling back to the string resource
        // when that key is absent.
        String url = Config.getConfig().getString("host", getString(com.my.app.R.string.org_url));
        bean.setUrl(url);
        bean.setImage(new ShareImage(this, com.my.m.R.mipmap.ic_launcher));
        bean.setContent(getString(com.my.app.R.string.me_share_content));
        bean.setTitle(getString(com.my.app.R.string.me_share_title));
        ShareManager.getInstance(this).openShare(this, bean, null);
    }

    public void feedback(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this, "click_feedback");
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        // If no installed app can open the link, the exception is caught and nothing is shown.
        try {
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    public void checkUpdate(View view) {
        DataCollect.getInstance(App.mContext).addEvent(this, "click_update");
        // The UpdateManager is created on the first click and reused afterwards. The toast appears
        // at once, before the check returns any result.
        if (mManager == null) {
            mManager = new UpdateManager(this);
        }
        mManager.checkUpdate(getUpdateDownloadTask(), false);
        Toast.makeText(this, com.my.m.R.string.check_update_check, Toast.LENGTH_SHORT).show();
    }

    public void showSettings(View view) {

    }

    public void onClickHead(View view) {
        if (UserLoginActivity.checkLogin(this, "main_click_head")) {
            Intent intent = new Intent();
            intent.setClass(this, UserAccountActivity.class);
            List<Pair<View, String>> pairs = new ArrayList<>();
            pairs.add(Pair.create(view, "transitionPic"));
            // The clicked view becomes the shared element named "transitionPic". Its context is
            // cast to Activity, so this handler needs a view that lives inside an activity.
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(),
                    pairs.toArray(new Pair[pairs.size()]));
            ActivityCompat.startActivity(view.getContext(), intent, options.toBundle());
        }
    }

    public void goToSearch(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "show_search");
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }

    public void showAbout(View view){

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Skipped after a logout, because the receiver has already released the entries.
        if (!mIsRestart) {
            EntryManager.getInstance(App.mContext).release();
        }
        NetWorkManager.getInstance(this).removeMobileDataListener(this);
        NetWorkManager.getInstance(this).removeWifiListener(this);
        // Two events are recorded, one for the last read position and one for the maximum, each as
        // "main-<from>-<count>". For example, with mainFromWhere X, mainReadSize 3 and
        // maxMainReadSize 7, the values are "main-X-3" and "main-X-7".
        if (ReadCouponSize.maxMainReadSize > 0) {
            //埋点
            DataCollect.getInstance(this).addEvent(this, getString(com.my.app.R.string.statistics_main_coupon_read_position),"main-" + ReadCouponSize.mainFromWhere + "-" + ReadCouponSize.mainReadSize);
            DataCollect.getInstance(this).addEvent(this, getString(com.my.app.R.string.statistics_main_coupon_maxread_position),"main-" + ReadCouponSize.mainFromWhere  + "-" + ReadCouponSize.maxMainReadSize);
        }
    }

    @Override
    public void onSwitch(boolean open) {
        // Network listener callback: the entries are reloaded only if a connection is present.
        if (NetWorkManager.getInstance(App.mContext).isConnect()) {
            EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);
        }
    }

    @Override
    public void onStateChange(int state) {

    }
}
