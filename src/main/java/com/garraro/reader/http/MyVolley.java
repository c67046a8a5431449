/*
 * Keeps one shared Volley RequestQueue and the Context it was built from, creating the queue on
 * the first getRequestQueue call and returning that same queue afterwards.
 */
package com.garraro.reader.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyVolley {
    private static Context mContext;
    private static RequestQueue mRequestQueue;

    private MyVolley() {

    }

    static void init(Context context) {
        mContext = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static RequestQueue getRequestQueue(Context context) {
        // Only the first Context ever passed is stored; contexts given in later calls are ignored
        // once mContext is set.
        if (mContext == null) {
            mContext = context;
        }

        if (mRequestQueue == null) {
            MyVolley.init(mContext);
            return mRequestQueue;
        } else if (mRequestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else
            return mRequestQueue;

    }

}
