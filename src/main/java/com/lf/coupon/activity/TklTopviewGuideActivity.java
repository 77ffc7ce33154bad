/*
 * Shows a full-screen guide image taken from the assets folder "tkl_topview" and counts how often
 * the guide has opened. The open count is kept in the "coupon_clipboard" preferences and each
 * opening is logged. Tapping the background only closes the guide, while the button opens
 * FunctionSettingActivity, logs that choice and closes the guide.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

public class TklTopviewGuideActivity extends BaseActivity implements View.OnClickListener {
    private MyImageView mMyImageView;
    private String[] datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tkl_topview_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mMyImageView = (MyImageView) findViewById(R.id.image_guide);
        initGuideImage();
        // Shows the first entry of the path list built by initGuideImage.
        mMyImageView.setImagePath(datas[0]);
        findViewById(R.id.layout_bg).setOnClickListener(this);
        findViewById(R.id.btn_goto).setOnClickListener(this);

        SharedPreferences spf = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        // Increments the stored count, so the first opening stores 0 + 1 = 1.
        int tkl_top_view_open = spf.getInt("tkl_top_view_open", 0) + 1;
        editor.putInt("tkl_top_view_open", tkl_top_view_open);
        // commit writes the counter synchronously before the event is logged.
        editor.commit();
        DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.statistics_find_coupon_guide), "topview_open");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.layout_bg) {
            finish();
        } else if (view.getId() == R.id.btn_goto) {
            Intent i=new Intent(this,FunctionSettingActivity.class);
            startActivity(i);
            DataCollect.getInstance(App.mContext).addEvent(this, getString(R.string.statistics_find_coupon_guide), "goto_function_setting");
            finish();
        }
    }

    private void initGuideImage() {
        try {
            String pathName = "tkl_topview";
            // Asset names come back without their folder, so each is prefixed, e.g. "a.png"
            // becomes "assets/tkl_topview/a.png".
            datas = getAssets().list(pathName);
            for (int i = 0; i < datas.length; i++) {
                datas[i] = "assets/" + pathName + File.separator + datas[i];
            }
        } catch (IOException e) {
            // On a listing failure datas is left unassigned and only a toast is shown.
            Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
        }
    }
}
