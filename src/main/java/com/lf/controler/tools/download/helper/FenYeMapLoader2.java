/*
 * Loads a server list page by page for each query. A LoadParam's params, sorted into a string key,
 * select a Pages record that holds the merged items, the last page loaded, a bottom flag and a
 * status. load sends the params with a page index and size, and ties a Request to that exact query
 * map. parse fills the Request with parsed items and the raw count, and onLoadFinished finds it by
 * the same map and merges it into the record. mLoaded decides whether loadResource continues or
 * starts over at page 1.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Paged loader: keeps the pages loaded for each LoadParam content. The server's data is a JSON array.
 */
public abstract class FenYeMapLoader2<T> extends NetLoader {
    /**
     * Records are keyed by key(param), so two LoadParam objects with equal params share one list.
     */
    private final HashMap<String, Pages<T>> mPages = new HashMap<String, Pages<T>>();
    /**
     * Keys are compared by identity, so only the exact map built in load finds its Request again;
     * an equal copy would not.
     */
    private final Map<HashMap<String, String>, Request> mRequests =
            Collections.synchronizedMap(new IdentityHashMap<HashMap<String, String>, Request>());
    /** The LoadParam objects loaded so far (LoadParam has identity equality). */
    private final Set<LoadParam> mLoaded = Collections.newSetFromMap(new WeakHashMap<LoadParam, Boolean>());

    public FenYeMapLoader2(Context context) {
        super(context);
    }

    /** @return the item, or null to skip it */
    public abstract T onParseBean(JSONObject json);

    protected String getPageIndexNameOnWeb() {
        return "page_index";
    }

    protected String getPageCountNameOnWeb() {
        return "page_count";
    }

    protected int getPageCount() {
        return 20;
    }

    /** Loads the next page of that param; page 1 for a param object not loaded before. */
    public void loadResource(LoadParam param) {
        Pages<T> pages = pages(param);
        // A page already in flight for this key is not requested twice. refreshResource skips this
        // check.
        if (pages.status == EnumLoadingStatus.Loading) {
            return;
        }
        // For example, a param object that finished page 2 asks for page 3. A new object with the
        // same params starts at 1, and the result replaces the shared list.
        load(param, pages, mLoaded.contains(param) ? pages.loaded + 1 : 1);
    }

    /** Loads page 1 again; its items replace the param's list. */
    public void refreshResource(LoadParam param) {
        load(param, pages(param), 1);
    }

    private void load(LoadParam param, Pages<T> pages, int index) {
        // The param is marked before sending. After a failed first load, the next call asks for
        // loaded + 1, which is still 1.
        mLoaded.add(param);
        HashMap<String, String> query = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : param.getParams().entrySet()) {
            // Params with null values are left out of the query.
            if (entry.getValue() != null) {
                query.put(entry.getKey(), entry.getValue());
            }
        }
        // The paging names are put after the caller's params, so they override any params with the
        // same names.
        query.put(getPageIndexNameOnWeb(), String.valueOf(index));
        query.put(getPageCountNameOnWeb(), String.valueOf(getPageCount()));
        pages.status = EnumLoadingStatus.Loading;
        // The Request is registered before the request goes out, so it is in place when the result
        // comes back.
        mRequests.put(query, new Request(key(param), index));
        // Post params go into a new map, so later changes to the LoadParam do not alter this
        // request.
        request(query, new HashMap<String, String>(param.getPostParams()), true);
    }

    public ArrayList<T> get(LoadParam param) {
        // Never null: an unknown key gets an empty record created on the spot.
        return pages(param).list;
    }

    public ArrayList<T> get() {
        return get(new LoadParam());
    }

    public EnumLoadingStatus getLoadingStatus(LoadParam param) {
        Pages<T> pages = mPages.get(key(param));
        // Unlike get, these checks only read and create no record.
        return pages == null ? EnumLoadingStatus.UnLoad : pages.status;
    }

    /** True when the last page loaded was shorter than the page size. */
    public boolean isReachBottom(LoadParam param) {
        Pages<T> pages = mPages.get(key(param));
        return pages != null && pages.reachBottom;
    }

    public void release(LoadParam param) {
        // Drops the record. A result still in flight for it is then discarded in onLoadFinished.
        mPages.remove(key(param));
    }

    @Override
    public void release() {
        super.release();
        mPages.clear();
    }

    @Override
    public String parse(String result, Object... args) {
        try {
            // A data value that is not a JSONArray throws here and ends as failure(e).
            JSONArray data = (JSONArray) data(result);
            ArrayList<T> items = new ArrayList<T>();
            for (int i = 0; i < data.length(); i++) {
                T item = onParseBean(data.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
            // The lookup is by identity. If no Request matches, the parsed items are dropped.
            Request request = mRequests.get(args[0]);
            if (request != null) {
                request.items = items;
                // The raw array length, skipped items included, decides reachBottom. A full page
                // with some items skipped therefore does not read as the end.
                request.count = data.length();
            }
            return OK;
        } catch (Exception e) {
            return failure(e);
        }
    }

    @Override
    protected void onLoadFinished(HashMap<String, String> params, String result) {
        // The Request is removed here, so each one is finished at most once.
        Request request = mRequests.remove(params);
        if (request == null) {
            return;
        }
        Pages<T> pages = mPages.get(request.key);
        if (pages == null) {
            return;
        }
        // On failure the list and page number stay as they were, so the next loadResource retries
        // the same page.
        if (!OK.equals(result) || request.items == null) {
            pages.status = EnumLoadingStatus.LoadFail;
            return;
        }
        // Page 1, from a refresh or a new param object, replaces the list; later pages append to
        // it.
        if (request.index == 1) {
            pages.list.clear();
        }
        @SuppressWarnings("unchecked")
        ArrayList<T> items = (ArrayList<T>) request.items;
        pages.list.addAll(items);
        pages.loaded = request.index;
        // With a page size of 20, a page of 20 means more may follow, while 7 marks the bottom. A
        // last page of exactly 20 is found only when the next page returns 0.
        pages.reachBottom = request.count < getPageCount();
        pages.status = EnumLoadingStatus.LoadSuccess;
    }

    private Pages<T> pages(LoadParam param) {
        String key = key(param);
        Pages<T> pages = mPages.get(key);
        if (pages == null) {
            pages = new Pages<T>();
            mPages.put(key, pages);
        }
        return pages;
    }

    private static String key(LoadParam param) {
        // TreeMap sorts by key, so the order in which params were added does not matter: {b=2,
        // a=1} and {a=1, b=2} give the same key.
        return new TreeMap<String, String>(param.getParams()).toString();
    }

    private static final class Pages<T> {
        final ArrayList<T> list = new ArrayList<T>();
        int loaded;
        boolean reachBottom;
        EnumLoadingStatus status = EnumLoadingStatus.UnLoad;
    }

    private static final class Request {
        final String key;
        final int index;
        /**
         * These fields are written in parse and read in onLoadFinished.
         */
        volatile ArrayList<?> items;
        volatile int count;

        Request(String key, int index) {
            this.key = key;
            this.index = index;
        }
    }
}
