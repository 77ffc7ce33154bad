/*
 * Copies a bean's getter values into views found by id name. For each public no-argument getX
 * method, including inherited ones, it derives a property name and asks App.id for a view id. It
 * then sets text on a TextView, or loads an http image with Glide into an ImageView. Views of
 * other kinds are left alone.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;

import java.lang.reflect.Method;

/**
 * Puts each property of a bean into the view whose id name is the property's name.
 */
public class Bean2View {
    /**
     * Same as showView.
     */
    public static void show(Context context, Object bean, View root) {
        showView(context, bean, root);
    }

    public static void showView(Context context, Object bean, View root) {
        if (bean == null || root == null) {
            return;
        }
        for (Method method : bean.getClass().getMethods()) {
            String name = method.getName();
            // Skips a bare "get", getters with parameters, and Object's getClass, so only real
            // bean properties remain; "is" getters are never read.
            if (!name.startsWith("get") || name.length() < 4 || method.getParameterTypes().length != 0
                    || method.getDeclaringClass() == Object.class) {
                continue;
            }
            // The first letter after "get" is lowercased, so getTitle becomes "title" and
            // getImgUrl becomes "imgUrl".
            String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            // 0 means no view id by that name exists, and the property is skipped.
            int id = App.id(property);
            View view = id == 0 ? null : root.findViewById(id);
            if (view == null) {
                continue;
            }
            try {
                Object value = method.invoke(bean);
                // A null value shows as empty text, and other values use String.valueOf.
                String text = value == null ? "" : String.valueOf(value);
                if (view instanceof TextView) {
                    ((TextView) view).setText(text);
                } else if (view instanceof ImageView && text.startsWith("http")) {
                    Glide.with(context).load(text).into((ImageView) view);
                }
            } catch (Exception ignored) {
                // a property that cannot be read is skipped
            }
        }
    }
}
