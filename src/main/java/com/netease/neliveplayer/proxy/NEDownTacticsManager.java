/*
 * Asks a tactics server for playback buffer settings and returns them synchronously. makeRequest
 * builds the body with NESDKParam.getRequestJSON, posts it through AsyncHttpURLConnection, then
 * blocks on mLock for up to TIME_OUT ms. The error callback, or tacticsHttpResponseParse after a
 * reply, calls notify on mLock to end the wait early. The parsed NEServer2SDKParam comes back
 * through the mOutParams field, which makeRequest clears first and returns after the wait, so the
 * result is null unless a reply was parsed. NELogUtils output is filtered against mLogLevel, which
 * setInfo sets.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.util.Log;

import com.netease.neliveplayer.NELogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NEDownTacticsManager {
    /**
     * This field is static, so setInfo on any instance changes the level for all of them. A
     * message reaches NELogUtils only when mLogLevel is at or below the message's level: at 6 only
     * NELP_LOG_ERROR messages pass, while at 3 both debug and error messages pass.
     */
    private static          int mLogLevel = NEDownTacticsManager.NELP_LOG_DEBUG;
    private static final    String      TAG = NEDownTacticsManager.class.getSimpleName();

    /**
     * Monitor shared by the waiting makeRequest thread and the HTTP callbacks; the empty array
     * serves only as a lock object.
     */
    private final    byte[]      mLock = new byte[0];

    private NEServer2SDKParam   mOutParams;
    private static final String S_URL = "http://tactics-server.example/sdk/metadata";

    /**
     * Longest wait in milliseconds, passed to Object.wait.
     */
    private static final int TIME_OUT = 3000;//过程时间
    private boolean timeOut = false;
    /**
     * 日志等级：fatal error warn info debug verbose、default、unknown、silent
     */
    public static final int NELP_LOG_UNKNOWN = 0;
    public static final int NELP_LOG_DEFAULT = 1;
    public static final int NELP_LOG_VERBOSE = 2;
    public static final int NELP_LOG_DEBUG   = 3;
    public static final int NELP_LOG_INFO    = 4;
    public static final int NELP_LOG_WARN    = 5;
    public static final int NELP_LOG_ERROR   = 6;
    public static final int NELP_LOG_FATAL   = 7;
    public static final int NELP_LOG_SILENT  = 8;

    private NELogUtils mNELogUtil;

    /**
     * util may be null, which turns off NELogUtils output only; the android.util.Log calls still
     * run.
     */
    public void setInfo(int level, NELogUtils util)
    {
        mLogLevel = level;
        mNELogUtil = util;
    }

    public NEServer2SDKParam makeRequest(String url, Context ctx) {
        // The url argument is not the endpoint: it goes into the body as domainUrl. The endpoint
        // is the neliveplayer.tactics_url system property if set, otherwise S_URL.
        String serverUrl = System.getProperty("neliveplayer.tactics_url", S_URL);
        // Cleared so that a result from an earlier call is never returned.
        mOutParams = null;
        Log.i(TAG, "Connecting to Server : " + serverUrl);
        JSONObject sdkParams = NESDKParam.getRequestJSON(ctx, url);
        Log.i(TAG, "sdkParams = " + sdkParams);

        AsyncHttpURLConnection httpConnection =  new AsyncHttpURLConnection("POST", serverUrl, sdkParams.toString(),
                new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        Log.i(TAG, "test: in makeRequest, recv code is error: " + errorMessage );

                        if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR)
                        {
                            mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in makeRequest, recv code is error: " + errorMessage, "error");
                        }

                        synchronized (mLock) {

                            Log.i(TAG, "down tactics onHttpError notify ");
                            if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                            {
                                mNELogUtil.logUtil(NELP_LOG_DEBUG, "down tactics onHttpError notify", "debug");
                            }
                            mLock.notify();
                        }
                    }

                    @Override
                    public void onHttpComplete(String response) {
                        tacticsHttpResponseParse(response);
                    }
                });
        try {
            // send runs while mLock is held, so a callback on another thread cannot reach notify
            // until wait has released the lock. If send ran outside the block, an early notify
            // would be lost and the caller would sit out the full 3000 ms.
            synchronized (mLock) {
                httpConnection.send();

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "down tactics request wait", "debug");
                }

                mLock.wait(TIME_OUT);
                timeOut = true;

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "down tactics request wait timeout: " + TIME_OUT, "debug");
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait is only printed; execution still falls through to return
            // mOutParams.
            e.printStackTrace();
        }

        return mOutParams;
    }


    /**
     * Both the normal path and the JSONException path end in notify. A reply therefore wakes the
     * caller before the timeout, even one that getDownServerParam turns into null or that fails to
     * parse, in which case mOutParams stays null.
     */
    private void tacticsHttpResponseParse(String response) {
        Log.i(TAG, "down tactics response = " + response);
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // Assigned before the synchronized block below, so the caller sees the value once it
            // reacquires mLock after notify.
            mOutParams = NESDKParam.getDownServerParam(jsonResponse);
            if (mOutParams != null) {
                Log.i(TAG, "lannch_delay : " + mOutParams.m_launch_delay);
                Log.i(TAG, "buffer_time : " + mOutParams.m_buffer_time);
                Log.i(TAG, "jitter_buffer : " + mOutParams.m_jitter_buffer_size);
            }

            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "down tactics onHttpComplete notify", "debug");
                }
                mLock.notify();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR)
            {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "parse down tactics error: " + e.getMessage(), "error");
            }

            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "down tactics onHttpComplete notify 2", "debug");
                }
                mLock.notify();
            }
        }
    }
}
