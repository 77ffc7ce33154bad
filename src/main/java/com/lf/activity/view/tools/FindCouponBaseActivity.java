/*
 * Watches the clipboard for goods text, invite codes and shopping tokens, looks up matching
 * coupons, and lets the user share a found goods. checkClipBoard chooses a path: an invite code
 * goes to bindInviteCode, plain or token text goes through mCouponLp to ClipboardSearchLoader, and
 * a token holding a link is loaded in a WebView whose redirect carries an id for loadGoodsId. Both
 * lookups answer by broadcast to mClipBoardSearchBroadcastReceiver, which shows a result or
 * no-result dialog and then empties the clipboard. share starts short-URL and token loads whose
 * broadcasts fill mShortUrl and mTaoKouLing, which getShareText and the share popup use if they
 * arrive in time. onStop and onStart rerun the clipboard check when the app comes back from the
 * background.
 */
package com.lf.activity.view.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.CouponPlugService;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.account.CouponUser;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.view.FindResultCouponView;
import com.lf.coupon.view.FindResultCouponView_old;
import com.lf.tool.RegularMatchTool;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.coupon.activity.WebActivity2;
import com.my.app.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses call checkClipBoard, and onStart calls it after a background stay; the activity is
 * also the click listener for the rule and cancel views of the share popup.
 */
public class FindCouponBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Created on first use by loadGoodsId; while it is null, the clipboard receiver filter lacks
     * its action and the by-id branch of the receiver is skipped.
     */
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * Parameters of the latest clipboard search, overwritten by checkClipBoard; the result
     * receiver passes them to ClipboardSearchLoader.get, and the result dialog reads word,
     * from_where and search_tkl back for the more-goods screen.
     */
    public LoadParam mCouponLp = new LoadParam();
    /**
     * Share popup built for mCurShareBean; null makes showSharePopWindow build it again, which
     * share forces when a different goods bean is shared.
     */
    private PopupWindow mSharePop;

    /**
     * Short share link set by mShortUrlReceiver; while it is null, getShareText and the popup fall
     * back to the long link from configShareUrl.
     */
    private String mShortUrl;

    /**
     * Added to ClipboardSearchLoader by initClipBoardSearchBroadcastReceiver before the loader's
     * action is read for the receiver filter.
     */
    private String ACTION_CLIPBOARD = "action_clipboard";
    /**
     * Set in onStop when isRunningForeground finds the app not in front, and cleared in onStart
     * after the clipboard check it triggers.
     */
    private boolean mIsRunningBackground;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This WebView only resolves token links found in the clipboard; it is never placed in a
        // layout here, and its redirects are inspected by mWebViewClient to pull out a goods id.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUserAgentString("Inner");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

    }

    /**
     * Destroyed and set to null in onDestroy; checkClipBoard loads into it without a null check,
     * so token links can only be handled between onCreate and onDestroy.
     */
    private WebView mWebView;
    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {//页面内跳转 false
            Uri uri = Uri.parse(url);
            Log.i("ccc", "shouldOverrideUrlLoading  " + url);
            String id = uri.getQueryParameter("id");
            if (id != null && id.length() > 0) {
                loadGoodsId(id);
                mWebView.stopLoading();
                return true;
            } else if (url.startsWith("http:") || url.startsWith("https:")) {
                //加载网页即可
                view.loadUrl(url);
                return false;
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.i("ccc", "onPageStarted  " + url);
        }
    };

    /**
     * Invite code saved by bindInviteCode, so mAccountBr can still open the binding screen with it
     * when the login it started finishes later.
     */
    private String inviteCode;

    /**
     * Listens for login_success and login_fail, the outcomes of the login that bindInviteCode
     * starts when no user is logged in.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered by checkClipBoard for an invite code. It unregisters after a successful
            // login with a user present; otherwise onDestroy unregisters it.
            if (intent.getAction().equals("login_success")) {
                CouponUser user = CouponAccountManager.getInstance(FindCouponBaseActivity.this).getCouponUser();
                if (user != null) {
                    String invite = user.getFriend_code();
                    // Repeats the logged-in branch of bindInviteCode: an existing friend code only
                    // shows a toast, while an empty one opens BindInviteCodeActivity with the
                    // saved inviteCode and logs the start event.
                    if (invite != null && invite.length() > 0) {
                        Toast.makeText(FindCouponBaseActivity.this, "已绑定邀请码", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent i = new Intent(FindCouponBaseActivity.this, BindInviteCodeActivity.class);
                        i.putExtra("invite_code", inviteCode);
                        startActivity(i);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "star_bind");
                    }
                    unregisterReceiver(this);
                }
            } else if (intent.getAction().equals("login_fail")) {
                // A failed login leaves the receiver registered, so a later successful attempt is
                // still handled.
                Toast.makeText(FindCouponBaseActivity.this, "登陆失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Registered by share for the short-URL and token loaders; results are kept only when they
     * belong to mCurShareBean.
     */
    BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ShortUrlLoader.getInstance(context).getAction())) {
                // Asks for the short link of mCurShareBean's long URL, the same string share
                // passed to loadShortUrl; an empty answer leaves any earlier mShortUrl in place.
                String short_link = ShortUrlLoader.getInstance(context).getShortUrl(configShareUrl(mCurShareBean));
                if (short_link != null && short_link.length() > 0) {
                    mShortUrl = short_link;
                }
            } else if (intent.getAction().equals(TaoKouLingLoader.getInstance(context).getAction())) {
                // The goods_id extra must equal that of the goods being shared, so a token
                // arriving late for an earlier goods is ignored.
                if (mCurShareBean.getGoods_id().equals(intent.getStringExtra("goods_id"))) {
                    mTaoKouLing = TaoKouLingLoader.getInstance(context).getTKL();
                }
            }
        }
    };
    /**
     * Token text for mCurShareBean; when non-empty, getShareText appends it with a line telling
     * the reader how to open it.
     */
    private String mTaoKouLing;

    /**
     * Handles the reply of either lookup, the by-id loader from the WebView path or
     * ClipboardSearchLoader from the text paths; each matching reply shows one dialog and
     * unregisters the receiver, and every received broadcast ends by emptying the clipboard.
     */
    BroadcastReceiver mClipBoardSearchBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSearchCouponByIdLoader != null && intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                // A result that is not a GoodsBean means no goods was found; the no-result dialog
                // then shows the clipboard text, read again here before it is cleared below.
                if (mSearchCouponByIdLoader.get() instanceof GoodsBean) {
                    GoodsBean goodsBean = (GoodsBean) mSearchCouponByIdLoader.get();
                    showClipBoardSearchDialog(goodsBean, 1);
                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    unregisterReceiver(this);
                }
            }
            if (ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).getAction().equals(intent.getAction())) {
                // Results are fetched with the same mCouponLp the search was started with; the
                // first goods is shown and the total count goes to the dialog.
                ArrayList<GoodsBean> couponList = ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).get(mCouponLp);
                if (couponList.size() > 0) {
                    GoodsBean goodsBean = couponList.get(0);
                    showClipBoardSearchDialog(goodsBean, couponList.size());
                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    unregisterReceiver(this);
                }
            }
            // Runs after the dialogs, which read the clipboard text themselves; clearing before
            // them would leave them reading the emptied clip.
            clearClipBoard();
        }
    };
    /**
     * Tag of the result dialog built from FindResultCouponView, so its buttons and the close icon
     * can cancel it; the older layout and the no-result dialog get a time-based tag instead.
     */
    private String FIND_RESULT_DIALOG_TAG = "find_result_dialog_tag";
    /**
     * Only the close icon is routed here, since it is the sole id put into idAndContents for the
     * result dialog.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialogId) {
            if (view.getId() == R.id.image_close) {
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        }
    };

    /**
     * Reads only the first clip item and returns early for no clip, non-text items, text accepted
     * by RegularMatchTool.isNumber or isEnglish, and text holding this app's share address or
     * order-link label. The from value becomes the statistics value of the token event at the end.
     */
    protected void checkClipBoard(String from) {//检查剪切板
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取剪贴板的剪贴数据集
        ClipData clipData = cm.getPrimaryClip();
        if (clipData != null) {
            /**
             * 从数据集中获取（粘贴）第一条文本数据
             */
            if (clipData.getItemCount() > 0) {
                // A clip item with no text, such as a URI or intent item, ends the check here.
                if (clipData.getItemAt(0).getText() == null) return;
                String clipBoardContent = clipData.getItemAt(0).getText().toString();
                if (RegularMatchTool.isNumber(clipBoardContent) || RegularMatchTool.isEnglish(clipBoardContent)) {
                    return;
                }
                String agent_switch = App.string("agent_switch");

                // With agent_switch "1", text holding the app name, two '#' and "现金红包" is treated
                // as an invite code, not as a coupon search.
                if (agent_switch.equals("1") && clipBoardContent.contains(App.string("app_name")) && clipBoardContent.indexOf("#") < clipBoardContent.lastIndexOf("#") && clipBoardContent.contains("现金红包")) {
                    // Takes the text between the first and the last '#', so "X#AB12#Y" yields the
                    // code "AB12".
                    String inviteCode = clipBoardContent.substring(clipBoardContent.indexOf("#") + 1, clipBoardContent.lastIndexOf("#"));
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("login_success");
                    intentFilter.addAction("login_fail");
                    // Registered before bindInviteCode, because that call may start a login whose
                    // result broadcast the receiver has to catch.
                    registerReceiver(mAccountBr, intentFilter);
                    bindInviteCode(inviteCode);
                } else {
                    // getShareText writes the label "【下单链接 】" and the share page address, so text
                    // copied from this app's own sharing is not searched again.
                    if (clipBoardContent.contains("https://www.share-host.example/share.html") || clipBoardContent.contains("【下单链接 】") || clipBoardContent.contains("https://www.link-host.example/link?")) {
                        return;
                    }
                    // Fallback keywords, read only when Config has no non-empty tkl_app_mark.
                    String TBKeyWord1 = getString(com.lf.coupon.R.string.checkclipboard_taokouling);
                    String TBKeyWord2 = getString(com.lf.coupon.R.string.checkclipboard_taokouling_1);
                    String TBKeyWord3 = getString(com.lf.coupon.R.string.checkclipboard_taokouling_2);
                    String TMKeyWord1 = getString(com.lf.coupon.R.string.checkclipboard_taokouling_3);
                    String TMKeyWord2 = getString(com.lf.coupon.R.string.checkclipboard_taokouling_4);
                    boolean isTBKey = false;
                    boolean isTMKey = false;
                    try {
                        JSONObjectTool json = Config.getConfig();
                        // With tkl_app_mark set, both comma-separated lists from Config are used;
                        // a flag becomes true when any listed mark occurs anywhere in the text.
                        // Any exception while reading them ends the whole check at the catch.
                        if (json != null && json.getString("tkl_app_mark") != null && json.getString("tkl_app_mark").length() > 0) {
                            String[] tkl = json.getString("tkl_app_mark").split(",");
                            for (String s : tkl) {
                                if (clipBoardContent.contains(s)) {
                                    isTBKey = true;
                                }
                            }
                            String[] mkl = json.getString("tkl_app_tmallMark").split(",");
                            for (String s : mkl) {
                                if (clipBoardContent.contains(s)) {
                                    isTMKey = true;
                                }
                            }
                        } else {
                            if (clipBoardContent.contains(TBKeyWord1) || clipBoardContent.contains(TBKeyWord2) || clipBoardContent.contains(TBKeyWord3)) {
                                isTBKey = true;
                            }
                            if (clipBoardContent.contains(TMKeyWord1) || clipBoardContent.contains(TMKeyWord2)) {
                                isTMKey = true;
                            }
                        }
                    } catch (Exception e) {
                        return;
                    }
                    // Text with no token mark is searched as plain words only when it is 16 to 59
                    // characters long; shorter or longer text is dropped without a search.
                    if (!(isTBKey || isTMKey)) {
                        if (clipBoardContent.length() > 15 && clipBoardContent.length() < 60) {
                            // Spaces are removed, so "red wool coat size L" is searched as
                            // "redwoolcoatsizeL".
                            String searchContent = clipBoardContent.replace(" ", "");
                            // The same mCouponLp is reused for every search and later read by the
                            // result dialog; a plain search drops the token mark of an earlier one.
                            mCouponLp.getParams().remove("search_tkl");
                            mCouponLp.addParams("word", searchContent);
                            mCouponLp.addParams("from_where", getString(com.lf.coupon.R.string.statistics_clipboard_search));
                            mCouponLp.addParams("has_coupon", "false");
                            mCouponLp.addParams("adzone_id", getString(com.lf.coupon.R.string.ali_pid_clipboard));
                            // Registered before loadResource so the receiver is in place when the
                            // reply is broadcast.
                            initClipBoardSearchBroadcastReceiver();
                            showSearching();
                            ClipboardSearchLoader.getInstance(this).loadResource(mCouponLp);
                            DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(com.lf.coupon.R.string.statistics_clipboard_search_content), "words");
                        }
                        return;
                    }
                    String[] clipBoardContents = clipBoardContent.split("，");
                    String needContent = "";
                    if (isTBKey) {
                        for (String s : clipBoardContents) {
                            if (s.contains("http://") || s.contains("https://")) {
                                needContent = s;
                            }
                        }

                    }
                    // Without a link the token is searched as text marked with search_tkl: the
                    // part between the first 【 and the last 】, or the whole text; "abc【Goods
                    // name】xyz" searches "Goods name".
                    if (needContent.equals("")) {
                        String encoderSearchContent = "";
                        if (clipBoardContent.contains("【") && clipBoardContent.contains("】")) {
                            encoderSearchContent = clipBoardContent.substring(clipBoardContent.indexOf("【") + 1, clipBoardContent.lastIndexOf("】"));
                        } else {
                            encoderSearchContent = clipBoardContent;
                        }
                        mCouponLp.addParams("word", encoderSearchContent);
                        mCouponLp.addParams("from_where", getString(com.lf.coupon.R.string.statistics_clipboard_search));
                        mCouponLp.addParams("has_coupon", "false");
                        mCouponLp.addParams("adzone_id", getString(com.lf.coupon.R.string.ali_pid_clipboard));
                        mCouponLp.addParams("search_tkl", "tkl");

                        initClipBoardSearchBroadcastReceiver();
                        showSearching();
                        ClipboardSearchLoader.getInstance(this).loadResource(mCouponLp);
                    } else {
                        showSearching();
                        // The URL runs from the first "http" in the piece up to the next space;
                        // the appended space gives indexOf an end when the link closes the piece,
                        // so nothing after the link is kept.
                        String url = needContent.substring(needContent.indexOf("http"));
                        url = url + " ";
                        url = url.substring(0, url.indexOf(" "));
                        // Redirects of this page reach shouldOverrideUrlLoading, which passes the
                        // goods id to loadGoodsId; the result then arrives through the clipboard
                        // receiver.
                        mWebView.loadUrl(url);
                    }
                    // Logged for both token paths; the plain search returned above and logs its
                    // own event.
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.tkl_clipboard_open), from);
                }
            }
        }
    }

    /**
     * @param goodsId 商品ID
     */
    private void loadGoodsId(String goodsId) {
        // The loader is created before initClipBoardSearchBroadcastReceiver so that its action is
        // already in the filter on the first call.
        if (mSearchCouponByIdLoader == null) {
            mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        }
        initClipBoardSearchBroadcastReceiver();
        // A fresh LoadParam is used for the by-id lookup, so mCouponLp keeps the values of the
        // previous text search.
        LoadParam lp = new LoadParam();
        lp.addParams("goods_id", goodsId);
        lp.addParams("has_coupon", "false");
        lp.addParams("from_where", getString(com.lf.coupon.R.string.statistics_clipboard_search));
        lp.addParams("adzone_id", getString(com.lf.coupon.R.string.ali_pid_clipboard));
        mSearchCouponByIdLoader.addParam(lp);
        mSearchCouponByIdLoader.loadResource();
    }

    /**
     * Needs all three CouponPlugManager checks to pass; the getAppOps result is treated as true
     * below KitKat, and below M for any Build.BRAND except the one string compared here.
     */
    public boolean checkPermission() {
        boolean notification = CouponPlugManager.notificationListenerEnable(this);
        boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
        boolean checkWindow = CouponPlugManager.getAppOps(this);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            checkWindow = true;
        } else {
            if (!Build.BRAND.equals("OPPO") && android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                checkWindow = true;
            }
        }
        return notification && checkAccessibility && checkWindow;
    }

    /**
     * Called before each lookup; the ClipboardSearchLoader action is always in the filter, the
     * by-id action only once that loader exists, and the receiver unregisters itself after one
     * handled reply.
     */
    private void initClipBoardSearchBroadcastReceiver() {
        Log.i("ccc", "initClipBoardSearchBroadcastReceiver");
        IntentFilter intentFilter = new IntentFilter();
        if (mSearchCouponByIdLoader != null) {
            intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        }
        ClipboardSearchLoader.getInstance(this).addAction(ACTION_CLIPBOARD);
        intentFilter.addAction(ClipboardSearchLoader.getInstance(this).getAction());

        registerReceiver(mClipBoardSearchBroadcastReceiver, intentFilter);
    }

    //清空剪切板
    private void clearClipBoard() {
        ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager == null) {
            return;
        }
        // The primary clip is replaced by an empty plain-text clip; a null ClipboardManager skips
        // this silently.
        ClipData clipData = ClipData.newPlainText("label", "");
        manager.setPrimaryClip(clipData);
    }

    /**
     * Shown just before each lookup starts; it is the only feedback until a result dialog appears.
     */
    public void showSearching() {
        Toast.makeText(this, "正在查找该商品优惠信息...", Toast.LENGTH_SHORT).show();
    }

    /**
     * The code_name resource picks the layout: "baicai" uses FindResultCouponView_old with a
     * time-based tag and no click listener, any other value uses FindResultCouponView with share,
     * buy and more buttons wired here. Both read the current clipboard text, so this runs before
     * the receiver clears it; the button handlers cast object to GoodsBean.
     */
    public void showClipBoardSearchDialog(Object object, int resultCount) {
        View v;
        if (getString(com.lf.coupon.R.string.code_name).equals("baicai")) {
            FindResultCouponView_old view = new FindResultCouponView_old(this);
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cmb.getPrimaryClip();
            view.setTKl(clipData.getItemAt(0).getText().toString());
            v = view.getView(object, resultCount, mCouponLp);
            v.findViewById(App.id("layout_main")).setBackgroundDrawable(App.drawable("image_coupon_find_result_bg_2"));
            DialogManager.getDialogManager().onShow(this, v, null, System.currentTimeMillis() + "", null);
            DataCollect.getInstance(this).addEvent(this, getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_show), getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_getresults));
        } else {
            FindResultCouponView view = new FindResultCouponView(this);

            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = cmb.getPrimaryClip();
            view.setTKl(clipData.getItemAt(0).getText().toString());
            v = view.getView(object, resultCount, mCouponLp);
            // Only the close icon goes through mDialogClickListener; the share, buy and more
            // buttons get their own listeners below.
            HashMap<Integer, String> idAndContents = new HashMap<>();
            idAndContents.put(R.id.image_close, null);
            v.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsBean goodsBean = (GoodsBean) object;
                    share(goodsBean);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
                }
            });
            v.findViewById(R.id.btn_coupon_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodsBean goodsBean = (GoodsBean) object;
                    CouponManager.openDetailActivity(FindCouponBaseActivity.this, goodsBean);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
                }
            });
            v.findViewById(com.lf.coupon.R.id.btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(FindCouponBaseActivity.this, GoodsActivity.class);
                    // The more-goods screen repeats the search from mCouponLp with URL-decoded
                    // values; search_tkl is passed only for token searches, because a plain search
                    // removes it first.
                    String word = mCouponLp.getParams().get("word");
                    if (word != null && word.length() > 0) {
                        intent.putExtra("word", URLDecoder.decode(word));
                    }
                    intent.putExtra("title", "已为您搜索到以下商品");
                    String fromwhere = mCouponLp.getParams().get("from_where");
                    if (fromwhere != null && fromwhere.length() > 0) {
                        intent.putExtra("fromwhere", URLDecoder.decode(fromwhere));
                    }
                    String tkl = mCouponLp.getParams().get("search_tkl");
                    if (tkl != null && tkl.length() > 0) {
                        intent.putExtra("search_tkl", URLDecoder.decode(tkl));
                    }
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
                }
            });

            DialogManager.getDialogManager().onShow(this, v, idAndContents, FIND_RESULT_DIALOG_TAG, mDialogClickListener);
            DataCollect.getInstance(this).addEvent(this, getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_show), getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_getresults));
        }
    }

    /**
     * The view shows the current clipboard text, so this too must run before the receiver clears
     * the clipboard; each call gets a tag from the current time.
     */
    public void showClipBoardSearchNoResultDialog(String title) {
        FindResultCouponView view = new FindResultCouponView(this);
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        view.setTKl(clipData.getItemAt(0).getText().toString());
        View v = view.getNoResultView(clipData.getItemAt(0).getText().toString());
        v.findViewById(App.id("layout_main")).setBackgroundDrawable(App.drawable("image_coupon_find_result_bg_2"));
        DialogManager.getDialogManager().onShow(this, v, null, System.currentTimeMillis() + "", null);
        DataCollect.getInstance(this).addEvent(this, getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_show), getString(com.lf.coupon.R.string.statistics_clipboard_search_dialog_noresult));
    }

    /**
     * Scans the running processes for a foreground one named like this app's process and stops at
     * the first match; that match counts as foreground unless accessibility is on and
     * CouponPlugService reports a different current package. No match leaves the result false.
     */
    private boolean isRunningForeground() {
        boolean result = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcessInfoList) {
            //前台程序
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.i("ccc", "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1f\uff1f\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d  ");
                if (runningAppProcessInfo.processName.equals(getApplicationInfo().processName)) {
                    boolean checkAccessibility = CouponPlugManager.isAccessibilitySettingsOn(this);
                    if (checkAccessibility && CouponPlugService.mCurPackageName != null && !CouponPlugService.mCurPackageName.equals(getApplicationInfo().processName)) {
                        result = false;
                    } else {
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Goods of the last share call, compared by reference, so a new bean resets the popup and
     * loaded texts even for the same goods_id; non-null also tells onDestroy that
     * mShortUrlReceiver was registered.
     */
    private GoodsBean mCurShareBean;

    /**
     * Starts both loads before showing the popup, so mShortUrl and mTaoKouLing are used only if
     * their broadcasts arrive before the user taps a channel; until then the long link is used and
     * no token line is added.
     */
    public void share(GoodsBean bean) {
        if (mCurShareBean != null && bean != mCurShareBean) {
            // Another goods: its popup, short URL and token are made anew.
            mSharePop = null;
            mShortUrl = null;
            mTaoKouLing = null;
        }
        mCurShareBean = bean;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ShortUrlLoader.getInstance(this).getAction());
        intentFilter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        registerReceiver(mShortUrlReceiver, intentFilter);

        ShortUrlLoader.getInstance(this).loadShortUrl(configShareUrl(bean));
        try {
            HashMap<String, String> tklMap = new HashMap<>();
            tklMap.put("text", bean.getGoods_name());
            // A non-empty promote link is preferred over the plain goods link as the token target.
            if (bean.getPromote_links() != null && bean.getPromote_links().length() > 0) {
                tklMap.put("url", bean.getPromote_links());
            } else {
                tklMap.put("url", bean.getGoods_link());
            }
            tklMap.put("goods_id", bean.getGoods_id());
            tklMap.put("logo", bean.getGoods_image());
            // Any exception while building the request, such as from a missing user, skips the
            // token load; the popup is still shown.
            tklMap.put("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
            tklMap.put("from_where", bean.getFrom_where());
            TaoKouLingLoader.getInstance(this).loadWithParams(tklMap);
        } catch (Exception e) {
        }
        showSharePopWindow(bean);
    }

    /**
     * 显示分享界面
     *
     * @param goodsBean
     */
    private void showSharePopWindow(final GoodsBean goodsBean) {
        // The popup and its click handlers are built on the first call for a goods and reused
        // while the same goods is shared again.
        if (mSharePop == null) {
            // The popup width is the full display width taken from the window's display metrics.
            WindowManager windowManager = getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            View shareContent = LayoutInflater.from(this).inflate(com.lf.coupon.R.layout.layout_coupondetail_share, null);

            TextView benefitMoneyText = shareContent.findViewById(com.lf.coupon.R.id.layout_coupondetail_share_benefitdes);
            benefitMoneyText.getPaint().setAntiAlias(true);
            benefitMoneyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            benefitMoneyText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            benefitMoneyText.setText("" + goodsBean.getShare_money());
            ShareGridView shareGrid = (ShareGridView) shareContent.findViewById(App.id("share_grid"));
            final List<SharePlatform> list = new ArrayList<>();
            list.add(SharePlatform.QQ_LOCAL);
            list.add(SharePlatform.QQ_ZONE);
            list.add(SharePlatform.WX_LOCAL);
            list.add(SharePlatform.WEIXIN_FRIEND);
            list.add(SharePlatform.COPY);
            list.add(SharePlatform.IMAGE);
            shareGrid.setShareChannel(list);
            final ShareBean bean = new ShareBean();
            bean.setImage(new ShareImage(this, goodsBean.getGoods_image()));
            try {
                // Each '%' is escaped first so decoding turns it back into itself: "10% off"
                // becomes "10%25 off" and decodes to "10% off".
                bean.setContent(URLDecoder.decode(goodsBean.getGoods_name().replaceAll("%", "%25"), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // A positive cut money puts the amount in the title, so 5 gives the share title ending
            // "(5)元"; zero or less uses another string resource.
            if (goodsBean.getCut_money() > 0) {
                bean.setTitle(getString(com.lf.coupon.R.string.layout_coupondetail_share_des) + "(" + goodsBean.getCut_money() + ")元");
            } else {
                bean.setTitle(getString(com.lf.coupon.R.string.layout_coupondetail_share_taoke));
            }
            shareGrid.setShareBean(bean);

            shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(Object tag) {
                    String shareUrl;
                    if (mShortUrl == null) {
                        shareUrl = configShareUrl(goodsBean);
                    } else {
                        shareUrl = mShortUrl;
                    }
                    bean.setUrl(shareUrl);
                    if (tag == SharePlatform.IMAGE) {
                        Intent intent = new Intent(FindCouponBaseActivity.this, CouponImageShareActivity.class);
                        // Cut money above 0 sends the coupon data with coupon_type "1", exactly 0
                        // sends the goods price as coupons_money with coupon_type "0", and a
                        // negative value sends neither set.
                        if (goodsBean.getCut_money() > 0) {
                            intent.putExtra("coupon_type", "1");
                            intent.putExtra("shop_type", goodsBean.getShop_type());
                            intent.putExtra("coupons_money", "" + goodsBean.getCoupons_money());
                            intent.putExtra("cut_money", "" + goodsBean.getCut_money());
                            intent.putExtra("rebate_money", "" + goodsBean.getRebate_money());
                            intent.putExtra("coupons_denomination", goodsBean.getCoupons_denomination());
                        } else if (goodsBean.getCut_money() == 0) {
                            intent.putExtra("coupon_type", "0");
                            intent.putExtra("rebate_money", "" + goodsBean.getRebate_money());
                            intent.putExtra("coupons_money", "" + goodsBean.getGoods_price());
                        }
                        intent.putExtra("goods_image", goodsBean.getGoods_image());
                        intent.putExtra("goods_name", goodsBean.getGoods_name());
                        ShareManager.getInstance(FindCouponBaseActivity.this).openShareImageActivity(FindCouponBaseActivity.this, bean, true, intent, list);
                        mSharePop.dismiss();
                    } else if (tag == SharePlatform.COPY) {
                        // The copied text is also saved under clipboard in the coupon_clipboard
                        // preferences, which checkSelfClipBoard compares with the clipboard.
                        String shareText = getShareText(goodsBean);
                        bean.setContent(shareText);
                        SharedPreferences sp = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("clipboard", shareText);
                        editor.apply();

                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clipData = ClipData.newPlainText("label", shareText);
                        cm.setPrimaryClip(clipData);
                        Toast.makeText(FindCouponBaseActivity.this, App.string("share_copy_copyed"), Toast.LENGTH_SHORT).show();
                        mSharePop.dismiss();
                    } else if (tag == SharePlatform.WX_LOCAL) {
                        // The copy-command dialog opens only when ApkUtil finds the target package
                        // installed; otherwise a toast explains, and the popup closes either way.
                        if (ApkUtil.isInstall(FindCouponBaseActivity.this, "com.tencent.mm")) {
                            showCopyCommandDialog(goodsBean);
                        } else {
                            Toast.makeText(FindCouponBaseActivity.this, getString(com.lf.coupon.R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                        }
                        mSharePop.dismiss();
                    } else {
                        // For QQ_LOCAL the full share text becomes the content and the image and
                        // URL are cleared, so only text is passed on.
                        if (tag == SharePlatform.QQ_LOCAL) {
                            String shareText = getShareText(goodsBean);
                            bean.setContent(shareText);
                            bean.setImage(null);
                            bean.setUrl("");
                        }
                        if (mSharePop != null) {
                            if (mSharePop.isShowing()) {
                                mSharePop.dismiss();
                            }
                        }
                        return false;
                    }
                    return true;
                }
            });
            shareContent.findViewById(com.lf.coupon.R.id.layout_coupondetail_share_ruledetail).setOnClickListener(this);
            shareContent.findViewById(com.lf.coupon.R.id.layout_coupondetail_share_cancel).setOnClickListener(this);

            mSharePop = new PopupWindow(shareContent, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());//background为null,1.window强制获焦2.改变透明度,则back事件让popwindow会消失

            mSharePop.setAnimationStyle(com.lf.coupon.R.style.PopupAnimation);

            // Dismissal, by any route, restores the window alpha that is dimmed to 0.7 below.
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // A call while the popup is showing closes it instead, so repeated calls toggle the popup.
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 0.7f;
            getWindow().setAttributes(windowLp);

            View decorView = getWindow().getDecorView();
            mSharePop.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    /**
     * Handles the two views of the share popup that received this activity as listener: the rule
     * link opens the instruction page, cancel closes the popup.
     */
    @Override
    public void onClick(View view) {
        if (com.lf.coupon.R.id.layout_coupondetail_share_ruledetail == view.getId()) {
            Intent intent = new Intent(this, WebActivity2.class);
            intent.putExtra("title", "");
            String url = getString(com.lf.coupon.R.string.share_instruction);
            intent.putExtra("showUri", url);
            startActivity(intent);
        } else if (com.lf.coupon.R.id.layout_coupondetail_share_cancel == view.getId()) {
            if (mSharePop != null && mSharePop.isShowing()) {
                mSharePop.dismiss();
            }
        }
    }

    /**
     * The host comes from Config share_url with a built-in default; user_id is read from the
     * current user, so a user object must exist. Goods 42 gives a query starting goods_id=42.
     */
    private String configShareUrl(GoodsBean bean) {
        String urlHost = Config.getConfig().getString("share_url", "https://www.share-host.example") + "/share.html";
        return urlHost + "?goods_id=" + bean.getGoods_id() + "&user_id=" + CouponAccountManager.getInstance(this).getCouponUser().getUser_id()
                + "&app_key=" + getString(com.lf.coupon.R.string.appkey) + "&askSrc=android&packageName=" + getPackageName() + "&version=" + SoftwareData.getAppliactionVersion(this) + "&market=" + SoftwareData.getMetaData("UMENG_CHANNEL", this)
                + "&web_source=app_android_share";
    }

    /**
     * Uses the long configShareUrl link until mShortUrl arrives; cut money is printed as is,
     * prices go through the DecimalFormat.
     */
    public String getShareText(GoodsBean bean) {
        String shareText;
        String shareUrl;
        if (mShortUrl == null) {
            shareUrl = configShareUrl(bean);
        } else {
            shareUrl = mShortUrl;
        }
        // No grouping and no minimum fraction digits, so 19.90 prints as 19.9 and 20.0 as 20.
        DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

        if (bean.getCut_money() > 0) {
            shareText = bean.getGoods_name() + "\n【优惠券】" + bean.getCut_money() + "元\n【券后价】" + decimalFormat.format(bean.getCoupons_money()) + "元\n【下单链接 】" + shareUrl;
        } else {
            // Without a coupon the goods price is shown in place of the coupon and after-coupon
            // price.
            shareText = bean.getGoods_name() + "\n【商品价格】" + decimalFormat.format(bean.getGoods_price()) + "元\n【下单链接 】" + shareUrl;
        }
        if (mTaoKouLing != null && mTaoKouLing.length() > 0) {
            // Only the first comma-separated mark is named; the default mark applies when Config
            // lacks the key.
            String[] name= Config.getConfig().getString("tkl_app_mark", "【手机淘宝】").split(",");
            shareText += "\n-----------------------------\n 复制这条信息，" + mTaoKouLing + "\u00a0，打开" + name[0] + "即可查看";
        }
        return shareText;
    }

    /**
     * 复制分享命令
     *
     * @param bean
     */
    public void showCopyCommandDialog(final GoodsBean bean) {
        // Shows the share text and two buttons: the first only closes, the second copies the text
        // and opens the launcher activity of the target app in a new task.
        View xmlLayout = LayoutInflater.from(this).inflate(com.lf.coupon.R.layout.dialog_copy_command, null);
        HashMap<Integer, String> idAndContents = new HashMap<>();
        try {
            // '%' and '+' are escaped before decoding, so the text shown here is getShareText's,
            // a goods name such as "50%+1" included.
            idAndContents.put(com.lf.coupon.R.id.dialog_copy_command_content, URLDecoder.decode(getShareText(bean).replaceAll("%", "%25").replaceAll("\\+", "%2B"), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        idAndContents.put(com.lf.coupon.R.id.dialog_copy_command_firstbtn, getString(com.lf.coupon.R.string.dialog_copy_command_firstbtn));
        idAndContents.put(com.lf.coupon.R.id.dialog_copy_command_secondbtn, getString(com.lf.coupon.R.string.dialog_copy_command_secondbtn));
        DialogManager.getDialogManager().onShow(this, xmlLayout, idAndContents, mDialog_CopyCommand, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String dialogId) {
                if (view.getId() == com.lf.coupon.R.id.dialog_copy_command_firstbtn) {
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_CopyCommand);
                } else if (view.getId() == com.lf.coupon.R.id.dialog_copy_command_secondbtn) {//复制并打开微信
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = null;
                    String shareWxContent = "";
                    try {
                        // The same escaping as for the shown content, so the copied text matches
                        // what the dialog displayed.
                        shareWxContent = URLDecoder.decode(getShareText(bean).replaceAll("%", "%25").replaceAll("\\+", "%2B"), "utf-8");
                        clipData = ClipData.newPlainText("label", shareWxContent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    cm.setPrimaryClip(clipData);

                    // Saved under clipboard_wx, the second value checkSelfClipBoard compares with
                    // the clipboard.
                    SharedPreferences sp = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("clipboard_wx", shareWxContent);
                    editor.apply();

                    Intent intent = new Intent();
                    ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_CopyCommand);
                }
            }
        });
    }

    /**
     * Fixed tag, so the button handlers can cancel this dialog by name.
     */
    private String mDialog_CopyCommand = "Dialog_CopyCommand";

    /**
     * Fires on every dismissal route, including channel taps, the cancel view and a second
     * showSharePopWindow call.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * 恢复popwindow的背景
     */
    private void recoverSharePopWindow() {
        // Undoes the 0.7 alpha set when the popup was shown.
        if (mSharePop != null) {
            WindowManager.LayoutParams windowLp = getWindow().getAttributes();
            windowLp.alpha = 1f;
            getWindow().setAttributes(windowLp);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only a return after a background stay reruns the check, with from set to "resume"; the
        // first start of the activity does not.
        if (mIsRunningBackground) {
            Log.i("ccc", "Base   检查剪切版");
            checkClipBoard("resume");
            mIsRunningBackground = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping while another screen of this app is in front leaves the flag false, so moving
        // between the app's own activities triggers no recheck.
        if (!isRunningForeground()) {
            mIsRunningBackground = true;
        }
    }

    /**
     * True when the clipboard holds the text last saved by the copy channel or the copy-command
     * dialog; with no text, clipString stays null and neither saved value can match.
     */
    private boolean checkSelfClipBoard() {
        SharedPreferences sp = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
        String value = sp.getString("clipboard", "");
        String wxClipBoard = sp.getString("clipboard_wx", "");

        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 获取剪贴板的剪贴数据集
        ClipData clipData = cm.getPrimaryClip();
        String clipString = null;
        if (clipData != null) {
            if (clipData.getItemCount() > 0) {
                if (clipData.getItemAt(0).getText() != null) {
                    clipString = clipData.getItemAt(0).getText().toString();
                }
            }
        }
        return value.equals(clipString) || wxClipBoard.equals(clipString);
    }

    private void bindInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        // A logged-in user goes straight to the check that mAccountBr repeats after login; others
        // get a toast and a login start, and mAccountBr finishes the job.
        if (CouponAccountManager.getInstance(this).isLogin()) {
            String invite = CouponAccountManager.getInstance(this).getCouponUser().getFriend_code();
            if (invite != null && invite.length() > 0) {
                Toast.makeText(this, "已绑定邀请码", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(this, BindInviteCodeActivity.class);
                i.putExtra("invite_code", inviteCode);
                startActivity(i);
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "star_bind");
            }
        } else {
            Toast.makeText(this, "登陆后才能绑定邀请码", Toast.LENGTH_SHORT).show();
            CouponAccountManager.getInstance(this).loginTaoBao();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "login");
        }
        // The bind event is logged in every case, after the branch-specific event.
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "bind");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        // share() registered the share receiver; the invite receiver may have unregistered itself.
        if (mCurShareBean != null) {
            unregisterReceiver(mShortUrlReceiver);
        }
        // The invite receiver may never have been registered, or may have unregistered itself, so
        // the IllegalArgumentException from unregisterReceiver is caught and ignored.
        try {
            unregisterReceiver(mAccountBr);
        } catch (IllegalArgumentException notRegistered) {
        }
    }
}
