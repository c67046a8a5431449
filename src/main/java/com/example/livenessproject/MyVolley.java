/*
 * Creates one app-wide Volley request queue on the first request and returns that same queue on
 * every later request.
 */
package com.example.livenessproject;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class MyVolley {

    private static RequestQueue mRequestQueue;

    private MyVolley() {
    }

    /**
     * With a null stack, Volley picks its default network stack; otherwise requests go through the
     * given HurlStack.
     */
    private static void init(Context context, HurlStack instance) {
        if (instance != null) {
            mRequestQueue = Volley.newRequestQueue(context, instance);
        }else {
            mRequestQueue = Volley.newRequestQueue(context);
        }
    }

    static RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            init(context,null);
            return mRequestQueue;
        } else {
            return mRequestQueue;
        }
    }

    /**
     * The stack only matters on the first call. Once the queue exists, later calls return it and
     * ignore both arguments, so a stack passed after a default queue was built is never used.
     */
    static RequestQueue getRequestQueue(Context context, HurlStack instance) {
        if (mRequestQueue == null) {
            init(context,instance);
            return mRequestQueue;
        } else {
            return mRequestQueue;
        }
    }

}
