/*
 * Shows one loaded item in a set of views, driven by broadcasts from a detail loader and an
 * optional operate loader. Every onCreate overload ends in the variant that takes a view list and
 * a detail loader, which binds the activity, stores the views and registers a receiver for the
 * loaders' actions. The receiver either reports failure, or fetches the item by id into mData and
 * triggers onLoadSuccess, which renders it into every content view. onDestroy unregisters that
 * same receiver, so it must only run after onCreate.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lf.controler.tools.download.helper.OperateLoader;

import java.util.ArrayList;

public class UILoadSimpleHelper<T> extends UILoadHelper{
	DetailLoader<T> mDetailLoader =null;
	OperateLoader<T> mOperateLoader =null;
	Uri mUri =null;
	public void onCreate(Activity activity,View contentView,DetailLoader<T> detailLoader)
	{
		ArrayList<View> contentViews =new ArrayList<View>();
		contentViews.add(contentView);
		onCreate(activity, contentViews, detailLoader);
	}
	public void onCreate(Activity activity,ArrayList<View> contentViews,DetailLoader<T> detailLoader)
	{
		bindUI(activity);
        setDetailLoader(detailLoader);
        for(View view:contentViews)
        {
       	 addContentView(view);
        }
        IntentFilter filter =new IntentFilter();
        filter.addAction(detailLoader.getAction());
        // The operate loader is read here, so the overloads that take one set it before
        // delegating; setting it after onCreate would leave its action out of the filter.
        if(getOperateLoader()!=null)
       	 filter.addAction(getOperateLoader().getAction());
       getContext().registerReceiver(mReceiver, filter);
	}
	
	public void onCreate(Activity activity,View contentView,DetailLoader<T> detailLoader,OperateLoader<T> operateLoader)
	{
		setOperateLoader(operateLoader);
		ArrayList<View> contentViews =new ArrayList<View>();
		contentViews.add(contentView);
		onCreate(activity, contentViews, detailLoader);
	}
	public void onCreate(Activity activity,ArrayList<View> contentViews,DetailLoader<T> detailLoader,OperateLoader<T> operateLoader)
	{
		setOperateLoader(operateLoader);
		onCreate(activity, contentViews, detailLoader);
	}

	public void setDetailLoader(DetailLoader<T> detailLoader) {
		this.mDetailLoader = detailLoader;
	}
	
	public void setOperateLoader(OperateLoader<T> operateLoader) {
		this.mOperateLoader = operateLoader;
	}
	
	
	@Override
	public void onDestroy() {
		getContext().unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	private Context getContext()
	{
		 // Resolves to the bound Activity itself or to the Fragment's context; any other type, or
		 // a missing mUI, yields null.
		 Context context =null;
         if(mUI!=null)
         {
         	if(mUI instanceof Activity)
         		context =(Activity)mUI;
         	else if(mUI instanceof Fragment)
         		context =((Fragment)mUI).getContext();
         }
         return context;
	}
	
	public DetailLoader<T> getDetailLoader() {
		return mDetailLoader;
	}
	public OperateLoader<T> getOperateLoader() {
		return mOperateLoader;
	}
	
	T mData =null;
	

	@Override
	public void onLoadSuccess() {
		for(View view:mContentViews)
       	 Bean2View.show(getContext(), mData, view);
		super.onLoadSuccess();
	}
	public T getData(String id) {
		return  getDetailLoader().getData(id);
	}
	public T getData() {
		return mData;
	}
	private BroadcastReceiver mReceiver =new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean success =intent.getBooleanExtra("baseloader_status", false);
			if(!success)
			{
				onLoadFailed();
				return;
			}else
			{
				mData = getDetailLoader().getData(intent.getStringExtra("goods_id"));
				// A successful broadcast whose id the detail loader cannot resolve to data is
				// dropped, and neither success nor failure is reported.
				if(mData!=null)
				onLoadSuccess();
			}
		}
	}; 
	
}
