/*
 * Builds started Volley request queues over a caller-supplied HttpStack, either with no response
 * cache or with a disk cache. Each call returns a new queue that is already running.
 */
package com.welnoto.ischool.net.volley;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.NoCache;
import com.welnoto.ischool.App;

import java.io.File;

public class RequestQueueFactory {

    public static RequestQueue newNoCacheRequestQueue(HttpStack httpStack) {
        BasicNetwork network = new BasicNetwork(httpStack);

        RequestQueue mQueue = new RequestQueue(new NoCache(), network);
        mQueue.start();

        return mQueue;
    }

    public static RequestQueue newCacheRequestQueue(HttpStack httpStack) {
        BasicNetwork network = new BasicNetwork(httpStack);

        // The disk cache sits in a "VolleyCache" folder under the app cache directory, so App's
        // context must exist first.
        File cacheDir = new File(App.getAppContext().getCacheDir(), "VolleyCache");
        RequestQueue mQueue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        mQueue.start();

        return mQueue;
    }

}
