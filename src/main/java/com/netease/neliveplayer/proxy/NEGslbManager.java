/*
 * Resolves a pull URL through a load-balancing service and writes the answer into a
 * caller-supplied NEGslbOutParam. makeRequest seeds that object with the requested url, posts
 * {pullUrl, sdkParas} built with NESDKParam.getRequestJSON, and blocks on mLock for up to TIME_OUT
 * ms. On a reply, the callback runs gslbHttpResponseParse under mLock, which fills retSDKParam,
 * requestID and possibly url and cdnType, then notifies; the error callback only notifies. The
 * timeOut flag is set while the caller still holds mLock, and it keeps a late reply from writing
 * into the object after makeRequest has stopped waiting.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.util.Log;

import com.netease.neliveplayer.NELogUtils;
import com.netease.neliveplayer.util.string.StringUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NEGslbManager {
    private JSONArray mRoomServerArray;

    /**
     * Static, so it is shared by every instance and defaults to debug; a message reaches
     * NELogUtils only when its level is at least this value.
     */
    private static          int mLogLevel = NEDownTacticsManager.NELP_LOG_DEBUG;
    private static final    String      TAG = NEGslbManager.class.getSimpleName();
    private static final    String      GSLB_URL = "http://pull-balancer.example/getpullurl";

    private static final String PULL_URL = "pullUrl";
    private static final String SDKPARAS = "sdkParas";
    private static final int TIME_OUT = 3000;

    /**
     * Current position in mRoomServerArray while testConnectRoomServer walks the list.
     */
    private int mIndex;
    private final    byte[]      mLock = new byte[0];

    private NEGslbOutParam  mOutParam;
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

    public void setInfo(int level, NELogUtils util)
    {
        mLogLevel = level;
        mNELogUtil = util;
    }

    public void makeRequest(String url, NEGslbOutParam param, Context ctx) {

        // The caller's object is written in place. url keeps the requested value unless the server
        // returns a non-empty pullUrl.
        mOutParam = param;
        mOutParam.url = url;
        // Cleared for each call; otherwise a timeout left over from an earlier request would make
        // onHttpComplete drop this request's reply.
        timeOut = false;

        JSONObject jsonParam = new JSONObject();
        JSONObject sdkParam = NESDKParam.getRequestJSON(ctx, url);

        // A JSONException here is only printed, and the request is still sent with whatever fields
        // were added.
        try {
            jsonParam.put(PULL_URL, url);
            jsonParam.put(SDKPARAS, sdkParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The endpoint is the neliveplayer.gslb_url system property if set, otherwise GSLB_URL.
        AsyncHttpURLConnection httpConnection =  new AsyncHttpURLConnection("POST", System.getProperty("neliveplayer.gslb_url", GSLB_URL), jsonParam.toString(),
                new AsyncHttpURLConnection.AsyncHttpEvents() {
                    @Override
                    public void onHttpError(String errorMessage) {
                        if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR)
                        {
                            mNELogUtil.logUtil(NELP_LOG_ERROR, "test: in makeRequest, recv code is error: " + errorMessage, "error");
                        }

                        synchronized (mLock) {
                            if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                            {
                                mNELogUtil.logUtil(NELP_LOG_DEBUG, "gslb onHttpError notify", "debug");
                            }

                            // Wakes the caller at once; the param keeps the seeded url and its
                            // other fields untouched.
                            mLock.notify();
                        }
                    }

                    @Override
                    public void onHttpComplete(String response) {
                        // Checking timeOut while holding mLock makes the check and the writes that
                        // follow atomic with respect to the caller setting the flag.
                        synchronized (mLock) {
                            // once the caller's wait is over, its param is no longer written
                            if (!timeOut) gslbHttpResponseParse(response);
                        }
                    }
                });
        try {
            synchronized (mLock) {
                // Sent while mLock is held, so no callback can notify before wait releases the
                // lock and the wake-up cannot be missed.
                httpConnection.send();
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "gslb request wait", "debug");
                }

                mLock.wait(TIME_OUT);
                // Set before the caller releases mLock, so any callback that gets the lock
                // afterwards sees true. A callback that got the lock during the wait saw false and
                // has already finished writing.
                timeOut = true;

                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "gslb request wait timeout: " + TIME_OUT, "debug");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs with mLock already held by onHttpComplete, and the nested synchronized blocks below
     * reenter it. For cdnType, "CNC" maps to WANGSU and "dnion" to DILIAN in both branches.
     * "Unknown" maps to SERVER_AUTO only when pullUrl is non-empty, and any other value leaves
     * cdnType as it was.
     */
    private void gslbHttpResponseParse(String response) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            mOutParam.retSDKParam = NESDKParam.getServerParam(jsonResponse);
            // If getServerParam returned null, for example for a code other than 200, retSDKParam
            // is left null and this read throws. The broad catch below still logs the error and
            // notifies.
            mOutParam.requestID = mOutParam.retSDKParam.requestID;

            if(StringUtil.isEmpty(mOutParam.retSDKParam.pullUrl)){
                if("CNC".equals(mOutParam.retSDKParam.cdnType)){
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.WANGSU;
                }else if("dnion".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.DILIAN;
                }
            } else {
                mOutParam.url = mOutParam.retSDKParam.pullUrl;
                if("CNC".equals(mOutParam.retSDKParam.cdnType)){
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.WANGSU;
                }else if("dnion".equals(mOutParam.retSDKParam.cdnType)) {
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.DILIAN;
                }else if("Unknown".equals(mOutParam.retSDKParam.cdnType)){
                    mOutParam.cdnType = NEGslbOutParam.CND_TYPE.SERVER_AUTO;
                }
            }

            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "gslb onHttpComplete notify", "debug");
                }

                mLock.notify();
            }

        } catch (Exception e) {
            if (mNELogUtil != null && mLogLevel <= NELP_LOG_ERROR)
            {
                mNELogUtil.logUtil(NELP_LOG_ERROR, "parse gslb error: " + e.getMessage(), "error");
            }

            synchronized (mLock) {
                if (mNELogUtil != null && mLogLevel <= NELP_LOG_DEBUG)
                {
                    mNELogUtil.logUtil(NELP_LOG_DEBUG, "gslb onHttpComplete notify 2", "debug");
                }

                mLock.notify();
            }
        }
    }

    /**
     * Tries room-server addresses, each attempt on its own thread. Under mLock, and only while
     * timeOut is false, it opens a socket with a 1000 ms connect limit and notifies on success. A
     * failed connect throws; the catch then either starts a new attempt with
     * mRoomServerArray.optString(mIndex) while advancing mIndex, or notifies once mIndex reaches
     * the last index. The socket is closed in finally either way.
     */
    private void testConnectRoomServer(final String roomServer, final String token) {
        new Thread(){
            public void run() {
                Socket socket = null;
                try {
                    synchronized (mLock) {
                        // the waiting request has already timed out
                        if (timeOut == true) {
                            Log.d(TAG, "because timeout so gslb testRoomServer cancel  " + mIndex + " " + roomServer);
                            return;
                        } else {
                            URI uri = new URI(roomServer);
                            InetSocketAddress isa = new InetSocketAddress(uri.getHost(), uri.getPort());
                            socket = new Socket();
                            // The connect runs while mLock is held, so callbacks and later
                            // attempts waiting on the lock are held up for up to 1000 ms.
                            socket.connect(isa, 1000);
                            if (socket.isConnected()) {
                                Log.d(TAG, "gslb testRoomServer success:  " + mIndex + " " + roomServer);
                                mLock.notify();
                            } else {
                                if (mIndex < mRoomServerArray.length() - 1) {
                                    testConnectRoomServer(mRoomServerArray.optString(mIndex++), token);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    if (mIndex < mRoomServerArray.length() - 1) {
                        testConnectRoomServer(mRoomServerArray.optString(mIndex ++), token);
                    } else {
                        synchronized (mLock) {
                            mLock.notify();
                        }
                    }
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }
}
