/*
 * Shows one detail row listing a product's attribute names and, when the row is tapped, a bottom
 * popup that lists each attribute's name and value. The constructor parses the bean's item info
 * once into mPropsList and the joined names string. The row holder shows names, and PropsAdapter
 * feeds mPropsList to the popup's list. The popup is built on the first tap and reused after that.
 * Showing it dims the activity window to 0.7 alpha, and its dismiss listener sets the alpha back
 * to 1. Each tap also logs a statistics event.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropsModule extends RVModule<CouponDetailBean> {
    private CouponDetailBean mBean;
    private Activity mActivity;
    /**
     * Null until the first tap builds it in showPropsPopWindow; the same instance is then reused
     * for every later tap.
     */
    private PopupWindow mItemPropsPop;
    private ArrayList<PropsBean> mPropsList;
    /**
     * Attribute names joined by three spaces in JSON order; stays null when itemProps is empty or
     * parsing fails before the first entry.
     */
    private String names;


    /**
     * Reads itemInfo as a JSON object whose itemProps array holds objects with string name and
     * value fields; for example, names A and B produce names "A   B".
     */
    public ItemPropsModule(Activity activity, CouponDetailBean bean) {
        mBean = bean;
        mActivity = activity;
        mPropsList = new ArrayList<>();
        try {
            JSONArray propsJson = new JSONObject(mBean.getItemInfo()).getJSONArray("itemProps");
            for (int i = 0; i < propsJson.length(); i++) {
                PropsBean props = new PropsBean();
                String name = propsJson.getJSONObject(i).getString("name");
                props.setName(name);
                props.setValue(propsJson.getJSONObject(i).getString("value"));
                // The first name starts the string, so no separator comes before it.
                if(names == null) {
                    names = name;
                }else{
                    names += "   " + name;
                }
                mPropsList.add(props);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick(View view, CouponDetailBean couponDetailBean) {
        // Opens the popup, or closes it if it is already showing, then records details_parameter
        // under the coupon-details statistics label.
        showPropsPopWindow();
        DataCollect.getInstance(mActivity).addEvent(mActivity, mActivity.getString(R.string.statistics_new_coupon_details), "details_parameter");
    }

    @Override
    public ArrayList<CouponDetailBean> getDatas() {
        // A new one-element list each call, so this module always supplies exactly one row, built
        // from mBean.
        ArrayList<CouponDetailBean> list = new ArrayList<>();
        list.add(mBean);
        return list;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view;
        // The code_name string resource picks the layout: "baicai" gets one layout and any other
        // value gets the qq layout; both must contain tv_props.
        if(context.getString(R.string.code_name).equals("baicai")){
            view = LayoutInflater.from(context).inflate(R.layout.layout_goods_item_props, parent, false);
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.qq_layout_goods_item_props, parent, false);
        }
        return new MyViewHolder(context, view);
    }

    public class MyViewHolder extends RVModule<CouponDetailBean>.RVBaseViewHolder {
        public MyViewHolder(Context context, View v) {
            super(v);
        }

        @Override
        public void onBindViewHolder(CouponDetailBean data) {
            TextView tvProps = (TextView) mView.findViewById(R.id.tv_props);
            tvProps.setText(names);

        }

    }

    /**
     * On the first call, builds the popup with full screen width in pixels and wrapped height. If
     * the popup is not showing, dims the window and shows it at the bottom of the decor view;
     * otherwise dismisses it.
     */
    private void showPropsPopWindow() {
        if (mItemPropsPop == null) {
            WindowManager wm = mActivity.getWindow().getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.layout_goods_detail_props_pop, null);
            ListView listProps = (ListView) contentView.findViewById(R.id.list_props);
            PropsAdapter adapter = new PropsAdapter(mActivity, mPropsList);
            listProps.setAdapter(adapter);
            contentView.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing here also runs mPopWindowDismissListener, which restores the
                    // window alpha.
                    mItemPropsPop.dismiss();
                }
            });
            mItemPropsPop = new PopupWindow(contentView, dm.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup with a background drawable takes touches and can be closed by Back
            // or an outside tap, which also fires the dismiss listener.
            mItemPropsPop.setFocusable(true);
            mItemPropsPop.setBackgroundDrawable(new BitmapDrawable());
            mItemPropsPop.setAnimationStyle(R.style.PopupAnimation);
            mItemPropsPop.setOnDismissListener(mPopWindowDismissListener);
        }
        if (mItemPropsPop != null && !mItemPropsPop.isShowing()) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            // The window stays at this alpha until recoverPropsPopWindow sets it back to 1 on
            // dismiss.
            params.alpha = 0.7f;
            mActivity.getWindow().setAttributes(params);
            View parent = mActivity.getWindow().getDecorView();
            mItemPropsPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mItemPropsPop != null && mItemPropsPop.isShowing()) {
            mItemPropsPop.dismiss();
        }
    }

    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            recoverPropsPopWindow();
        }
    };

    /**
     * Sets the window back to full opacity; does nothing if the popup has never been built.
     */
    private void recoverPropsPopWindow() {
        if (mItemPropsPop != null) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = 1f;
            mActivity.getWindow().setAttributes(params);
        }
    }

    class PropsAdapter extends ArrayAdapter<PropsBean> {
        public PropsAdapter(Context context, List<PropsBean> objects) {
            super(context, 0, objects);
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_goods_detail_props, null);
                holder = new ViewHolder();
                holder.view = convertView;
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Passes the bean and row view to Bean2View first, then sets the name and value text
            // directly.
            Bean2View.showView(getContext(),getItem(position),holder.view);
            holder.name.setText(getItem(position).getName());
            holder.value.setText(getItem(position).getValue());
            return convertView;
        }
        public class ViewHolder {
            public TextView name;
            public TextView value;
            public View view;
        }
    }

}
