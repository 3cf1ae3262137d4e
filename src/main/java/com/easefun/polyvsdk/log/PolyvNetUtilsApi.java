/*
 * Base for network helpers that run requests on one background thread and post their callbacks to
 * the main looper. init or getData creates the executor lazily, and callOnSuccess or callOnFail
 * post the listener, with shutdown afterwards when asked. shutdown stops the executor through
 * netUtils, or directly when netUtils is null, then clears both so the next call rebuilds them.
 */
package com.easefun.polyvsdk.log;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于处理网络请求、子线程、失败/成功回调
 * 这里失败成功回调添加handler进行处理
 */
abstract class PolyvNetUtilsApi{

    protected ExecutorService executorService;

    protected PolyvELogStore.NetUtils netUtils;
    //给onSuccess、onFail加post
    protected Handler handler;

    /**
     * Holds only the most recently posted callback, which is the one shutdown removes.
     */
    protected Runnable runnable;

    PolyvNetUtilsApi(){
        handler = new Handler(Looper.getMainLooper());
    }

    protected void init(PolyvELogStore.NetUtils.NetBean netBean){
        // netUtils is only built when no executor exists yet, so if getData ran first, netUtils
        // stays null.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            netUtils = PolyvELogStore.NetUtils.withNeatBean(netBean);
        }
    }

    protected void getData(Runnable postRunnable) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        executorService.submit(postRunnable);
    }

    /**
     * The closed flag decides whether the executor is shut down after the listener runs; the
     * one-argument overloads always shut it down.
     */
    protected void callOnSuccess(final PolyvELogStore.NetUtilOnListener l, final boolean closed) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if(l != null) l.on();
                if (closed) {
                    shutdown(true);
                }
            }
        };
        handler.post(runnable);
    }

    protected void callOnFail(final PolyvELogStore.NetUtilOnListener l, final boolean closed) {
        runnable = new Runnable(){
            @Override
            public void run() {
                if(l != null) l.on();
                if (closed) {
                    shutdown(true);
                }
            }
        };
        handler.post(runnable);
    }

    protected void callOnSuccess(final PolyvELogStore.NetUtilOnListener l) {
        runnable = new Runnable() {
            @Override
            public void run() {
                if(l != null) l.on();
                shutdown(true);
            }
        };
        handler.post(runnable);
    }

    protected void callOnFail(final PolyvELogStore.NetUtilOnListener l) {
        runnable = new Runnable(){
            @Override
            public void run() {
                if(l != null) l.on();
                shutdown(true);
            }
        };
        handler.post(runnable);
    }

    public void shutdown() {
        shutdown(false);
    }

    /**
     * isMain is passed on to netUtils.shutdown; the public shutdown passes false.
     */
    protected void shutdown(boolean isMain) {
        if (netUtils != null) {
            netUtils.shutdown(executorService, isMain);
        } else {
            if (executorService != null) {
                executorService.shutdownNow();
            }
        }
        netUtils = null;
        executorService = null;
        // Removes only the callback stored last, so an earlier callback that is still pending can
        // still run.
        handler.removeCallbacks(runnable);
    }
}
