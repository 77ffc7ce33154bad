/*
 * Builds the home screen as a tabbed pager: a fixed home tab followed by one goods tab per
 * category from HomeClassificationLoader, plus an optional banner button fed by EntryManager.
 * onActivityCreated registers one receiver for both loaders' broadcasts and starts both loads. On
 * a successful category broadcast, initTab builds the pages and a parallel list of LoadParams, one
 * per page at the same index. setupViewPager stores that list and later selects page 0. Each page
 * selection loads that page's fragment with the params at its index after a short delay.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.HomeClassificationBean;
import com.lf.coupon.logic.goods.HomeClassificationLoader;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.UnitConvert;
import com.my.coupon.MyHomeFragment;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponTabListFragment extends TabFragment implements ViewPager.OnPageChangeListener{

    /**
     * Per-page load params, index-aligned with the pages given to setupViewPager; onPageSelected
     * reads them by position.
     */
    List<LoadParam> mLoadParams;
    private MessageView mMessageView;
    /**
     * Used both to start the category load and to read its result back in the receiver, so the two
     * calls use the same key.
     */
    private LoadParam mLoadParam=new LoadParam();
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        if (getContext().getPackageName().equals("com.lf.coupon"))
            toolbar.setNavigationIcon(R.drawable.main_logo);
        toolbar.inflateMenu(R.menu.base);

        mMessageView = new MessageView(getContext());

        toolbar.getMenu().getItem(0).setActionView(mMessageView);

        Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
        lp.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(), R.layout.base_layout_search_hint, null),lp);


        // Both actions go to the same receiver, which tells them apart by action string.
        IntentFilter intentFilter= new IntentFilter(HomeClassificationLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver,intentFilter);
        HomeClassificationLoader.getInstance(getContext()).loadResource(mLoadParam);
        Log.i("ccc","HomeClassificationLoader   loadResource");
        // The banner's entry id comes from a string resource, and the receiver compares incoming
        // ids against the same value.
        String buttonEntryId = App.string("entrance_homebutton");
        EntryManager.getInstance(App.mContext).load(buttonEntryId);//入口加载开始
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mMessageView != null)
            mMessageView.refreshMsg();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_fragment_home,null);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (HomeClassificationLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                Log.i("ccc","HomeClassificationLoader   receive");
                boolean state = intent.getBooleanExtra("baseloader_status", false);//加载状态，true成功
                if(state) {
                    // Reads the loaded result using mLoadParam, the same key passed to
                    // loadResource.
                    ArrayList<HomeClassificationBean> list = HomeClassificationLoader.getInstance(getContext()).get(mLoadParam);
                    initTab(list);
                }

            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                if (status) {
                    final String id = intent.getStringExtra("id");

                    String buttonEntryId = App.string("entrance_homebutton");
                    // Broadcasts for other entry ids are ignored.
                    if(buttonEntryId.equals(id)) {

                        ArrayList<Entry> entries = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(id);//获取到数据
                        if(entries != null && entries.size() > 0) {
                            Entry buttonEntry = entries.get(0);

                            String imagePath = buttonEntry.getImage();//获取图片的地址image
                            // Takes the text after the last slash minus its final character, then
                            // cuts at the first dot. For example, ".../abc_300x100.png" gives
                            // "abc_300x100.pn" and then "abc_300x100".
                            String imageName=imagePath.substring(imagePath.lastIndexOf("/")+1,imagePath.length()-1);
                            if(imageName.contains("."))
                                imageName=imageName.substring(0,imageName.indexOf("."));
                            // 1359509001517511825_318x100.png
                            ImageView imageView = (ImageView) getView().findViewById(App.id("layout_home_entrance_button"));

                            // The button stays hidden until an entry for the banner arrives.
                            imageView.setVisibility(View.VISIBLE);
                            //若名字包含有“_”和“x”
                            if(imageName.contains("_")&&imageName.contains("x")){
                                //截取得到图片的属性
                                String[] w_h=imageName.split("_")[1].split("x");
                                // With the name "abc_300x100" and a layout width of 600 px, the
                                // height becomes 600 / 300 * 100 = 200 px, keeping the 3:1 ratio.
                                // If the text after the underscore lacks a number on each side of
                                // the x, parseInt throws.
                                ViewGroup.LayoutParams para = imageView.getLayoutParams();//获取到布局的参数
                                //根据图片的长-宽的比例等比，设置高度
                                para.height = (int) (((double)para.width/Integer.parseInt(w_h[0])) * (Integer.parseInt(w_h[1])));
                                imageView.setLayoutParams(para);
                            }

                            //glide加载东西的话需要一个context
                            if(buttonEntry.getImage().contains("gif"))
                                Glide.with(context).load(buttonEntry.getImage()).into(imageView);
                            else
                                Glide.with(context).load(buttonEntry.getImage()).into(imageView);
                            
                            // The click looks the entry up again in EntryManager instead of
                            // keeping buttonEntry, then jumps to the first entry in the list.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String buttonEntryId = App.string("entrance_homebutton");
                                    ArrayList<Entry> entries = EntryManager.getInstance(CouponTabListFragment.this.getContext()).get(buttonEntryId);
                                     EntryManager.getInstance(App.mContext).goTo(App.mContext, entries.get(0));//执行跳转
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Page 0 is always the home tab with an empty LoadParam, so each category sits at its list
     * index plus one in both lists.
     */
    private void initTab(ArrayList<HomeClassificationBean> list) {
        List<Page> pages = new ArrayList<>();
        List<LoadParam> loadParams=new ArrayList<>();
        pages.add(new Page(getString(R.string.fragment_home), new MyHomeFragment()));
        loadParams.add(new LoadParam());

        // A null list still produces a pager with only the home tab.
        if(list!=null){
            for(HomeClassificationBean homeClassificationBean:list){
                //加载这些标签
                pages.add(new Page(homeClassificationBean.getName(), new GoodsFragment()));
                LoadParam loadParam=new LoadParam();
                // extra is a JSON array of objects such as [{"key":"classify_id","value":"12"}],
                // and each object adds one param, here classify_id=12. The map is shared across
                // objects, so an object that lacks "key" or "value" reuses the previous object's
                // entry.
                try {
                    //Json最外层为数组，里面一般有对象，对象里面都是键值对的结构
                    JSONArray jsonArray = new JSONArray(homeClassificationBean.getExtra());
                    HashMap<String,String> map = new HashMap<>();
                    //用来获取这个JSONArray长度
                    for (int i = 0; i < jsonArray.length(); i++) {
                        //根据下标（position）获取jsonObject,获取为对象的话就需要用JSONObject
                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            Iterator<String> iterator = jsonObject.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                //通过key来获取 返回其 JSONObject 中的值字符串
                                map.put(key,jsonObject.getString(key));

                            }
                            loadParam.addParams(map.get("key"),map.get("value"));
                        }
                } catch (JSONException e) {
                    // On bad JSON the params added so far are kept and the tab is still added, so
                    // both lists stay the same length.
                    e.printStackTrace();
                }

                loadParams.add(loadParam);
            }
        }

        setupViewPager(pages,loadParams);
        // Scrollable mode lets any number of category tabs fit in the bar.
        getTabLayout().setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    @Override
    public void onPageSelected(final int position) {
        super.onPageSelected(position);

        // The load runs 200 ms after the selection, and a repeat selection calls goToLoad again.
        // The cast requires the page's fragment to be a SimpleFenYeFragment3.
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                SimpleFenYeFragment3 fragment = (SimpleFenYeFragment3) getFragment(position);
                fragment.goToLoad(mLoadParams.get(position));
            }
        },200);
    }
    /**
     * The params must be stored before setupViewPager(pages) runs, because a page selection reads
     * mLoadParams. The pager does not report its initial page as selected, so page 0 is selected
     * by hand 300 ms later to start its load.
     */
    public void setupViewPager(List<Page> pages,List<LoadParam> params) {
        mLoadParams = params;
        setupViewPager(pages);
        getViewPager().postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0);
            }
        },300);
    }

    /**
     * Left empty and does not call super, so nothing is added to outState here.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // initTab supplies a new list when the view is rebuilt and the categories load again.
        if(mLoadParams != null)
            mLoadParams.clear();

        // onActivityCreated registers the receiver again for a new view.
        if(mBroadcastReceiver != null){
            getContext().unregisterReceiver(mBroadcastReceiver);
        }

    }
}
