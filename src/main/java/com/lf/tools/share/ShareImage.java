/*
 * Holds a share picture given as a URL string, a drawable resource or a local file, each through
 * its own constructor. Only the file form can be turned into a shareable uri, which ShareGridView
 * sends as the intent stream. Only the application context is kept, so holding an instance does
 * not keep a screen alive.
 */
package com.lf.tools.share;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The picture of a share: a URL, a drawable, or a local file.
 */
public class ShareImage {
    private final Context mContext;
    private String mImageUrl;
    private int mDrawableRes;
    private File mFile;

    public ShareImage(Context context, String imageUrl) {
        mContext = context.getApplicationContext();
        mImageUrl = imageUrl;
    }

    public ShareImage(Context context, int drawableRes) {
        mContext = context.getApplicationContext();
        mDrawableRes = drawableRes;
    }

    public ShareImage(Context context, File file) {
        mContext = context.getApplicationContext();
        mFile = file;
    }

    /** The FileProvider uri of a file picture, else null. */
    public Uri getLocalUri() {
        // URL and drawable pictures give null, so the grid falls back to a plain-text share.
        if (mFile == null) {
            return null;
        }
        // The authority is the package name plus ".fileprovider", so package "a.b" uses
        // "a.b.fileprovider".
        return FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", mFile);
    }
}
