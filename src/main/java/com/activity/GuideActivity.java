/*
 * Shows the images in the asset folder home_guide one at a time as a full-screen walkthrough: each
 * tap moves to the next image, and the tap on the last one closes the screen. onCreate lists the
 * assets into datas and then shows the first one. setImage reads a position code from each file
 * name to place the view, and the field i holds the current index shared by the click listener and
 * setImage.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 功能帮助引导页
 */
public class GuideActivity extends BaseActivity {

    private MyImageView mMyImageView;

    private String[] datas;
    private int i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_guide);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mMyImageView = (MyImageView) findViewById(R.id.image_guide);

        // Index starts at the first asset; initGuideImage must run before setImage because
        // setImage reads datas.
        i = 0;
        initGuideImage();
        setImage(i);

        mMyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances only while a next image exists: with three images, taps at index 0 and
                // 1 show images 1 and 2, and the tap at index 2 finishes.
                if(datas.length > i+1){
                    i++;
                    setImage(i);
                    return;
                }
                finish();
            }
        });
    }

    /**
     * 初始化引导图片列表
     */
    private void initGuideImage() {

        try {
            String pathName = "home_guide";
            datas = getAssets().list(pathName);
            // The loop's local i shadows the field, so the current index stays 0. Each bare asset
            // name becomes a full path, e.g. "x-b-20_1.png" becomes
            // "assets/home_guide/x-b-20_1.png".
            for (int i = 0; i < datas.length; i++) {
                datas[i] = "assets/" + pathName + File.separator + datas[i];
            }
        } catch (IOException e) {
            Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 文件名格式: 名称-位置(t/b/c)-边距_xxx，据此设置图片位置
     */
    private void setImage(int i){
        String imagePath = datas[i];
        // Takes the text between the last slash and the last underscore: for the path above, where
        // is "x-b-20" and rule is {"x","b","20"}.
        String where = imagePath.substring(imagePath.lastIndexOf("/")+1, imagePath.lastIndexOf("_"));
        final String[] rule = where.split("-");

        mMyImageView.setImagePath(imagePath);
        // The image is loaded at the screen width less 10dp.
        Utils.refreshImageWithUrl(
                mMyImageView,
                imagePath,
                ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]
                        - UnitConvert.DpToPx(GuideActivity.this, 10)
        );
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mMyImageView.getLayoutParams();
        // The params are reused from the image before, so its rules and margins go first.
        layout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layout.setMargins(0, 0, 0, 0);
        // "t" leaves the view in its default place with a top margin of rule[2] dp, "b" pins it to
        // the bottom with that bottom margin, and "c" pins it top-right with no margin. Any other
        // code leaves it unaligned with zero margins. For t and b, rule[2] must be an integer or
        // parseInt throws.
        if (rule[1].equals("t")) {
            layout.setMargins(0,
                    UnitConvert.DpToPx(GuideActivity.this, Integer.parseInt(rule[2])), 0, 0);
        } else if (rule[1].equals("b")) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layout.setMargins(0, 0, 0,
                    UnitConvert.DpToPx(GuideActivity.this, Integer.parseInt(rule[2])));
        } else if (rule[1].equals("c")) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        mMyImageView.setLayoutParams(layout);
    }
}
