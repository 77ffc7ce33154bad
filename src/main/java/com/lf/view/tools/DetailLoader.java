/*
 * Loads one detail record per request and caches each parsed bean in a map keyed by the request's
 * main-key value. load(Uri) turns the URI's query parameters into request parameters and passes
 * them to loadWithParams. parse reads the JSON reply; on status "ok" it converts the data object
 * through onParseBean and stores the bean under the value of getMainKey() (by default "id") from
 * the request parameters given as its first argument. getData reads that map by key, or by the
 * same query parameter of a URI, so it returns null until a matching reply has been parsed.
 */
package com.lf.view.tools;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.NetLoader;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按主键缓存详情数据的加载器，实体类型由子类的泛型参数指定
 */
public abstract class DetailLoader<T> extends NetLoader {
    /**
     * A later reply for the same key replaces the earlier bean.
     */
    private HashMap<String, T> mDatas = new HashMap<>();

    public DetailLoader(Context context) {
        super(context);
    }

    /**
     * 用uri的查询参数作为请求参数去加载
     */
    public void load(Uri uri) {
        //先将uri设置一下，初始化下
        HashMap<String, String> params = new HashMap<>();
        // Each name keeps only its first value through getQueryParameter, so ?id=5&id=6 sends
        // id=5.
        Set<String> names = uri.getQueryParameterNames();
        if (names.size() > 0) {
            for (String name : names) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        // The second argument is a new, empty map.
        loadWithParams(params, new HashMap<String, String>());
    }

    /**
     * status为ok时解析data并按主键缓存，返回"OK"，否则返回message
     *
     * @param args 第一个参数是请求参数，用来取主键
     */
    @Override
    public String parse(String result, Object... args) {
        String resultStr = "OK";
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                //请求成功，那么拿到data
                HashMap<String, String> params = (HashMap<String, String>) args[0];
                JSONObject json = jsonObject.getJSONObject("data");
                T bean = onParseBean(json);
                if (bean == null) {
                    // data that does not map to the bean is a failure, not an empty success
                    throw new JSONException("data does not map to the bean");
                }
                // If the request parameters lack the main key, the bean is stored under null and
                // only getData(null) returns it.
                mDatas.put(params.get(getMainKey()), bean);
            } else {
                resultStr = jsonObject.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a missing status or data field or data that does not map to T,
            // returns the exception text instead of "OK", and nothing is cached.
            resultStr = e.toString();
        }
        return resultStr;
    }

    Gson gson = new Gson();

    public T onParseBean(JSONObject json) {
        T bean = null;
        try {
             // 这里需要指定一个类了，
            Type type = getClass().getGenericSuperclass();
            ParameterizedType parameterizedType = (ParameterizedType) type;
            Type[] types = parameterizedType.getActualTypeArguments();
            Class<T> clazz = (Class<T>) types[0];

            bean = gson.fromJson(json.toString(), clazz);
        } catch (Exception e) {
        }

        return bean;
    }

    /**
     * 从缓存中按主键取数据
     */
    public T getData(String id) {
        return mDatas.get(id);
    }

    public T getData(Uri uri) {
        // Uses the same key name as parse, so the URI given to load also finds the bean cached for
        // it.
        String id = uri.getQueryParameter(getMainKey());
        return getData(id);
    }

    public String getMainKey() {
        return "id";
    }
}
