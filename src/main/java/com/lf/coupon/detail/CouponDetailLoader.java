/*
 * Loads one item's detail record from the goods-info endpoint and turns its JSON into a
 * CouponDetailBean. getInstance keeps a single loader built on the application context, with a
 * daily refresh setting. initDownloadTask builds the request each time, and part of it is the
 * device's IPv4 address from getLocalIpAddress. onParseBean needs all four info strings and gives
 * null if any one is missing.
 */
package com.lf.coupon.detail;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.view.tools.DetailLoader;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONObject;

public class CouponDetailLoader extends DetailLoader<CouponDetailBean>{
    private static CouponDetailLoader mCouponDetailLoader;
    private Context mContext;
    private CouponDetailLoader(Context context) {
        super(context);
        // Sets the refresh rule to the day unit with a time value of 1, so how often cached detail
        // data is refreshed is decided by the base loader.
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        bean.setContext(context);
        bean.setTimeValue(1);
        setRefreshTime(bean);
        // Stores the application context rather than the caller's, so the long-lived singleton
        // never holds an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Creates the loader on first call only; later calls ignore their context argument and return
     * the same instance.
     */
    public static CouponDetailLoader getInstance(Context context){
        if (mCouponDetailLoader == null)
            mCouponDetailLoader = new CouponDetailLoader(context.getApplicationContext());
        return mCouponDetailLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST +"/taobao/getGoodsInfo.json";
        task.addParams("codeVersion","1");
        task.addParams("appKey", App.string("appkey"));
        // The address is looked up again every time a task is built, so it follows network changes
        // between requests.
        task.addParams("buyer_ip",getLocalIpAddress());

        LoadUtils.addUniversalParam(mContext,task);
        return task;
    }

    @Override
    public String getMainKey() {
        // Records in this loader are keyed by the goods_id field.
        return "goods_id";
    }

    @Override
    public CouponDetailBean onParseBean(JSONObject data) {
        CouponDetailBean bean = null;
        try {
            bean = new CouponDetailBean();
            bean.setItemInfo(data.getString("itemInfo"));
            bean.setSellerInfo(data.getString("sellerInfo"));
            bean.setDeliveryInfo(data.getString("deliveryInfo"));
            bean.setMobileDescInfo(data.getString("mobileDescInfo"));
        } catch (Exception e) {
            bean = null;
        }
        return bean;
    }

    // 获取ip地址
    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException ex) {

        }
        return "192.168.1.1";
    }
}
