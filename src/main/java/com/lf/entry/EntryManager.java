/*
 * Fetches entries for one or more entry ids and caches them per id. load sends the ids along with
 * the key from init and the user id from setUserId, and parse stores each id's list from the
 * reply. get hands these lists to views such as Banner and EntryModule, which refresh when a
 * broadcast under getAction names their id. goTo turns an entry's uri into an activity start.
 */
package com.lf.entry;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entries (banners, icons, buttons) by entry id, and opening their targets.
 */
public class EntryManager extends NetLoader {
    private static EntryManager sInstance;
    /**
     * Concurrent because parse fills it while views read it through get.
     */
    private final ConcurrentHashMap<String, ArrayList<Entry>> mEntries = new ConcurrentHashMap<String, ArrayList<Entry>>();
    /**
     * Empty until init and setUserId run, so load never sends null values.
     */
    private String mKey = "";
    private String mUserId = "";

    private EntryManager(Context context) {
        super(context);
    }

    public static synchronized EntryManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EntryManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public void init(String key) {
        mKey = key;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    @Override
    public String getAction() {
        return "com.lf.entry.EntryManager";
    }

    /** Loads the entries of comma-joined ids; the broadcast's "id" is the string given here. */
    public void load(String ids) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Several ids go in one request, e.g. "a,b".
        params.put("id", ids);
        params.put("key", mKey);
        params.put("user_id", mUserId);
        loadWithParams(params);
    }

    /** Never null. */
    public ArrayList<Entry> get(String id) {
        ArrayList<Entry> entries = mEntries.get(id);
        // Returns the cached list itself; the empty list for an unknown id is new on each call and
        // never stored.
        return entries == null ? new ArrayList<Entry>() : entries;
    }

    /** Web pages open in WebActivity2; other uris are intents ("intent:#Intent;...;end" or "my://..."). */
    public void goTo(Context context, Entry entry) {
        String uri = entry.getUri();
        if (uri == null || uri.length() == 0) {
            return;
        }
        Intent intent;
        // Web links become an explicit start of WebActivity2, with the title and the link as
        // extras.
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            intent = new Intent();
            intent.setClassName(context, "com.lf.coupon.activity.WebActivity2");
            intent.putExtra("title", entry.getTitle());
            intent.putExtra("showUri", uri);
        } else {
            try {
                // Anything else must be an intent URI; one that fails to parse is dropped without
                // starting anything.
                intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                return;
            }
        }
        // Needed because callers may pass the application context, which cannot start an activity
        // outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when ids, split on ",", holds id as a whole. */
    public static boolean entryContains(String id, String ids) {
        if (id == null || ids == null) {
            return false;
        }
        // Each part is trimmed but id is not: "a, b" contains "b", while "ab" does not contain
        // "a".
        for (String one : ids.split(",")) {
            if (one.trim().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        // The singleton is kept, so get returns empty lists until the next load.
        mEntries.clear();
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/entry/getEntries.json";
        return task;
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            JSONObject data = (JSONObject) data(result);
            Iterator<String> ids = data.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                // Each key of the data object is an entry id, and its list replaces the old one.
                // Ids absent from the reply keep their previous lists.
                mEntries.put(id, new ArrayList<Entry>(JSON.parseArray(data.getJSONArray(id).toString(), Entry.class)));
            }
            return "OK";
        } catch (Exception e) {
            return failure(e);
        }
    }
}
