/*
 * Loads the paged list of recommended items shown on the detail page, keyed by map, as
 * RecommendBean objects. The request goes to the recommend endpoint with the app key and the
 * shared universal parameters. Each JSON record is mapped by fastjson. A single instance is
 * created lazily and kept until release clears it.
 */
package com.lf.coupon.detail;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.RecommendBean;

import org.json.JSONObject;

public class CouponRecommendlLoader extends FenYeMapLoader2<RecommendBean>{
    private static CouponRecommendlLoader mCouponRecommendLoader;
    private Context mContext;
    private CouponRecommendlLoader(Context context) {
        super(context);
        // Same daily refresh rule as the detail loader: the day unit with a time value of 1.
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        bean.setContext(context);
        bean.setTimeValue(1);
        setRefreshTime(bean);
        mContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used. After release, the next call builds a fresh loader.
     */
    public static CouponRecommendlLoader getInstance(Context context){
        if (mCouponRecommendLoader == null)
            mCouponRecommendLoader = new CouponRecommendlLoader(context.getApplicationContext());
        return mCouponRecommendLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST +"/taobao/itemRecommendGet.json";
        task.addParams("codeVersion","1");
        task.addParams("appKey", App.string("appkey"));

        LoadUtils.addUniversalParam(mContext,task);
        return task;
    }

    @Override
    public RecommendBean onParseBean(JSONObject data) {
        RecommendBean bean = null;
        try {
            // Fields are matched by name onto RecommendBean. Any parse failure is swallowed and
            // the record comes back as null.
            bean = JSON.parseObject(data.toString(),RecommendBean.class);

        } catch (Exception e) {

        }
        return bean;
    }

    @Override
    public void release() {
        super.release();
        // Clearing the static reference after the base release lets getInstance build a new loader
        // next time, instead of handing back the released one.
        mCouponRecommendLoader = null;

    }
}
