/*
 * A base screen that shows a subclass's view, optionally with a QR code of the "shareUrl" extra,
 * and shares a picture of it. onCreate places getShareView() into share_content, fills
 * image_qr_code when both the extra and that view exist, and builds the grid from the
 * "share_platforms" extra. On each grid tap, the override first renders share_content to a PNG in
 * the cache. It puts that PNG into the bean held by ShareManager, then lets ShareGridView send the
 * bean. The bean must be stored in ShareManager before this screen starts, or a new empty bean
 * carries only the picture.
 */
package com.lf.tools.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lf.coupon.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Shows getShareView() and shares it drawn as a picture; draws the QR code of the "shareUrl" extra into the
 * view's image_qr_code.
 */
public abstract class ImageShareActivity extends AppCompatActivity {
    public abstract View getShareView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share);
        final ViewGroup content = (ViewGroup) findViewById(R.id.share_content);
        View shareView = getShareView();
        // The view must be attached before the tap handler renders share_content, since that
        // container is what gets drawn, not shareView alone.
        content.addView(shareView);

        String shareUrl = getIntent().getStringExtra("shareUrl");
        ImageView qr = (ImageView) shareView.findViewById(R.id.image_qr_code);
        if (shareUrl != null && qr != null) {
            try {
                // The QR bitmap is exactly qr_code_size pixels square, and an encoding failure
                // only shows a toast and leaves the image unset.
                qr.setImageBitmap(qrCode(shareUrl, getResources().getDimensionPixelSize(R.dimen.qr_code_size)));
            } catch (Exception e) {
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        ArrayList<SharePlatform> platforms = new ArrayList<SharePlatform>();
        String[] names = getIntent().getStringArrayExtra("share_platforms");
        // Without the extra, the grid defaults to QQ_LOCAL and WX_LOCAL.
        if (names == null) {
            names = new String[]{SharePlatform.QQ_LOCAL.name(), SharePlatform.WX_LOCAL.name()};
        }
        for (String name : names) {
            // IMAGE is dropped from the grid, and any other name must match a constant exactly, or
            // valueOf throws IllegalArgumentException.
            if (!SharePlatform.IMAGE.name().equals(name)) {
                platforms.add(SharePlatform.valueOf(name));
            }
        }
        final ShareGridView grid = (ShareGridView) findViewById(R.id.share_grid);
        grid.setShareChannel(platforms);
        grid.setOverrideClick(new ShareGridView.OverrideClick() {
            @Override
            public boolean shouldOverrideClick(Object tag) {
                // The bean is the one kept in ShareManager, so setting its image here changes that
                // shared object.
                ShareBean bean = ShareManager.getInstance(ImageShareActivity.this).getShareBean();
                if (bean == null) {
                    bean = new ShareBean();
                }
                try {
                    // The container is drawn at tap time, so the picture matches what is on screen
                    // now, including the QR code.
                    bean.setImage(new ShareImage(ImageShareActivity.this, drawToFile(content)));
                } catch (Exception e) {
                    Toast.makeText(ImageShareActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    // Returning true consumes the tap, so no share is attempted without a picture.
                    return true;
                }
                grid.setShareBean(bean);
                // Returning false lets ShareGridView go on and share the bean just set.
                return false;
            }
        });
    }

    /**
     * Fills a size by size pixel array row by row, with index y * size + x, so for size 3 the
     * module at x 2, y 1 lands at index 5. Set modules become opaque black and the rest opaque
     * white.
     */
    static Bitmap qrCode(String text, int size) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                pixels[y * size + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }

    private File drawToFile(View view) throws Exception {
        // Width and height are raised to at least 1 because createBitmap rejects zero sizes, which
        // a view that is not yet laid out would report.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(getCacheDir(), "share");
        dir.mkdirs();
        // The millisecond timestamp gives each render its own file name under cacheDir/share.
        File file = new File(dir, "share_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
