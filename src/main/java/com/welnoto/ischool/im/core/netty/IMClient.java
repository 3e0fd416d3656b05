/*
 * Wraps the inherited NettyClient connection in asynchronous login and logout calls that run on a
 * shared cached thread pool and report their outcome through an IAsyncCallback.
 */
package com.welnoto.ischool.im.core.netty;

import com.welnoto.ischool.common.AsyncCallbackHelper;
import com.welnoto.ischool.common.CachedThreadPool;
import com.welnoto.ischool.common.IAsyncCallback;

public class IMClient extends NettyClient {

    /**
     * 公开给外面调用
     * @param complete
     */
    public void loginToServerAsync(final String host,final int port,final IAsyncCallback<Void> complete){
        // Being already connected counts as success, so the callback fires at once on the caller's
        // thread and no new connection is attempted.
        if(isConnected()){
            AsyncCallbackHelper.setOnComplete(complete,null);
            return;
        }
        CachedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(host,port);
                    AsyncCallbackHelper.setOnComplete(complete,null);
                } catch (Throwable e) {
                    // A failure is reported twice: through raiseErrorListener and through the
                    // callback's error path.
                    raiseErrorListener(e);
                    AsyncCallbackHelper.setOnError(complete,new IAsyncCallback.ErrorInfo(e));
                }
            }
        });
    }

    /**
     * 公开给外面调用
     * @param complete
     */
    public void logoutAsync(final IAsyncCallback<Void> complete)
    {
        // When not connected, logout completes at once without touching the login flag.
        if(!isConnected())
        {
            AsyncCallbackHelper.setOnComplete(complete,null);
            return;
        }

        mIsLogined = false;     //直接重置为未登录，因为从服务器断开连接，下次登录需要重新连接

        CachedThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because the connection may have dropped between scheduling and
                    // running this task; in that case only the callback runs.
                    if(isConnected()){
                        closeSession();
                    }
                    AsyncCallbackHelper.setOnComplete(complete, null);
                } catch (Throwable e) {
                    raiseErrorListener(e);
                    AsyncCallbackHelper.setOnError(complete, new IAsyncCallback.ErrorInfo(e));
                }
            }
        });
    }

}
