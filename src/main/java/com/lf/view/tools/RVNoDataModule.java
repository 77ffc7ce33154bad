/*
 * Module holding exactly one row whose only item is the module itself, so the list shows its view
 * once. The view is either given up front or inflated from the layout id on the first holder
 * request and then reused. Binding does nothing.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One fixed row: a given view, or a layout inflated into the list.
 */
public class RVNoDataModule extends RVModule<Object> {
    protected int mLayoutId;
    protected View mView;
    private final ArrayList<Object> mDatas = new ArrayList<Object>();

    public RVNoDataModule(int layoutId) {
        mLayoutId = layoutId;
        // The single item is the module, so getDatas always has size one.
        mDatas.add(this);
    }

    public RVNoDataModule(View view) {
        mView = view;
        mDatas.add(this);
    }

    public View getView() {
        return mView;
    }

    @Override
    public ArrayList<Object> getDatas() {
        return mDatas;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        // Inflates once, with attachToRoot false so the RecyclerView adds the view itself. A view
        // that already has a parent is detached first, because a view can have only one parent and
        // adding it again would throw.
        if (mView == null) {
            mView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        } else if (mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        return new MyRVBaseViewHolder(mView);
    }

    public class MyRVBaseViewHolder extends RVBaseViewHolder {
        public MyRVBaseViewHolder(View v) {
            super(v);
        }

        @Override
        public void onBindViewHolder(Object data) {
        }
    }
}
