/*
 * Shows product categories in a grid and opens a goods search for the tapped category.
 * onCreateView builds the grid and a failure notice, then initData shows a wait dialog and asks
 * GoodsManager for the categories. The result listener passes the outcome to mInitHandler as a
 * Message: arg1 is 1 with the list, or 0 for failure. The handler closes the dialog and either
 * fills the grid adapter or shows the notice. Tapping the notice hides it and calls initData
 * again, and the toolbar menu item opens the chat conversation screen for logged-in users.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ClassificationFragment2 extends Fragment implements Toolbar.OnMenuItemClickListener{
    private boolean mIsInit;
    GridView mGridView;
    /**
     * Created only after a successful load; item clicks read categories from it.
     */
    ClassificationAdapter mAdapter;
    private View mNodataView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (getContext().getPackageName().equals("com.lf.coupon"))
            toolbar.setNavigationIcon(R.drawable.main_logo);

        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_message_black_24dp);

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null),lp);
        // Routes toolbar menu clicks to onMenuItemClick below.
        toolbar.setOnMenuItemClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_classification,null);
        mGridView = (GridView)view.findViewById(R.id.activity_classification_contentview);
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mNodataView = view.findViewById(R.id.fragment_classification_notice);
        mNodataView.setOnClickListener(mOnClickListener);
        TextView noDataText = (TextView) mNodataView.findViewById(R.id.text_nodata);
        noDataText.setText(getString(R.string.load_failed));
        // The request starts as soon as the view is built, so every new view loads the categories
        // again.
        initData();
        return view;
    }

    /**
     * Each call shows a new wait dialog; mInitHandler cancels it on every message it handles.
     */
    public void initData() {
        WaitDialog.show(getActivity(), getString(R.string.data_load_loading), true);
        GoodsManager.getInstance(getActivity()).requestClassification(mGoodsResultListener);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // When logged out, a toast is shown and false is returned, so the click counts as
        // unhandled.
        if (item.getItemId() == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
        }
        return false;
    }


    /**
     * Built with the looper of the thread that creates the fragment, so the grid and dialog are
     * changed on that thread whatever thread the listener runs on.
     */
    Handler mInitHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            WaitDialog.cancel(getActivity());
            // arg1 of 1 means success with the list in obj, and 0 means failure. Any other value
            // only closes the dialog.
            if (msg.arg1 == 1){
                // Each success, for example after a retry, replaces the previous adapter with a
                // new one.
                mAdapter = new ClassificationAdapter(getActivity(), (List)msg.obj);
                mGridView.setAdapter(mAdapter);
            } else if(msg.arg1 == 0) {
                mNodataView.setVisibility(View.VISIBLE);

            }
        }
    };

    GoodsManager.ClassificationResultListener mGoodsResultListener = new GoodsManager.ClassificationResultListener() {
        @Override
        public void loadClassification(int loadState, ArrayList<ClassificationBean> list) {
            // Only STATE_SUCCESS counts; any other state shows the failure view.
            if (loadState == GoodsManager.STATE_SUCCESS) {
                // obtainMessage takes a pooled Message already bound to this handler.
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 1;
                msg.obj = list;
                mInitHandler.sendMessage(msg);
            }else{
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 0;
                mInitHandler.sendMessage(msg);
            }
        }

        @Override
        public void loadClassificationFail() {

        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items only exist once mAdapter has been set, so it is non-null here.
            ClassificationBean classificationBean = mAdapter.getItem(position);
            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            // The category name serves both as the search word and as the screen title.
            intent.putExtra("word",classificationBean.getName());
            intent.putExtra("title",classificationBean.getName());
            intent.putExtra("fromwhere","classification");
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the failure notice uses this listener. Hiding it first keeps it hidden unless
            // the retry fails again.
            if (v == mNodataView){
                mNodataView.setVisibility(View.GONE);
                initData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still open if the fragment goes away before the result arrives.
        WaitDialog.cancel(getActivity());
    }

    /**
     * Renders each category as an image only, loaded from its icon address with Glide.
     */
    public class ClassificationAdapter extends ArrayAdapter<ClassificationBean>{

        public ClassificationAdapter(Context context, List<ClassificationBean> objects) {
            // Resource id 0 is passed because getView inflates its own layout.
            super(context, 0, objects);
        }



        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled. A view is inflated, and its ImageView cached in a ViewHolder tag,
            // only when there is no view to reuse.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView =LayoutInflater.from(getContext()).inflate(R.layout.activity_classification_listitem,null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.activity_classification_listitem_image);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ClassificationBean classificationBean = getItem(position);
            // Glide replaces any image left in a recycled view with this position's icon.
            Glide.with(getContext()).load(classificationBean.getIcon()).into(viewHolder.imageView);
            return convertView;
        }
        class ViewHolder{

            TextView nametext;
            TextView destext;
            ImageView imageView;
        }
    }
}
