/*
 * Builds the device description sent to both servers and turns their JSON replies into
 * NEServer2SDKParam. getRequestJSON supplies the request bodies for the load-balancer and tactics
 * managers. getServerParam reads the load-balancer reply, whose status sits under sdkParasRet next
 * to pullUrls, while getDownServerParam reads the tactics reply, which has code and ret at the top
 * level. In both replies the buffer rules arrive as a JSON string under ret.rules that is parsed a
 * second time, and each rule key is read with optInt, so a missing or non-numeric value becomes 0.
 * Both methods return null when the code is not 200 or ret is absent.
 */
package com.netease.neliveplayer.proxy;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.netease.neliveplayer.util.sys.AndroidDeviceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  NESDKParam {
    private static final String TAG = NESDKParam.class.getSimpleName();
    /**
     * Sent as sdk_type in every request body.
     */
    private static final int SDK_TYPE_PULL = 1;

    /**
     * Holds no state, since every member is static.
     */
    public NESDKParam() {

    }

    /**
     * Never returns null; a JSONException is only printed.
     */
    public static JSONObject getRequestJSON(Context ctx, String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("domainUrl", url);
            jsonObject.put("sdk_type", SDK_TYPE_PULL);
            jsonObject.put("sdk_version", "A-1.2.0");
            String type = new AndroidDeviceUtil(ctx).getNetWorkType();
            Log.i(TAG, "networkType = " + type);
            // Network type strings map to codes: "WIFI" gives 1, "2G" gives 2, "3G" gives 3 and
            // "4G" gives 4. Any other string, such as "5G", sends 0.
            if(type.contentEquals("WIFI")) {
                jsonObject.put("network", 1);
            } else if(type.contentEquals("2G")) {
                jsonObject.put("network", 2);
            } else if(type.contentEquals("3G")) {
                jsonObject.put("network", 3);
            } else if(type.contentEquals("4G")) {
                jsonObject.put("network", 4);
            } else {
                jsonObject.put("network", 0);
            }

            jsonObject.put("platform", 2);
            // sys_version is the numeric API level, and device_id carries the device model name
            // rather than a per-device identifier.
            jsonObject.put("sys_version", Build.VERSION.SDK_INT);
            jsonObject.put("device_id", Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * object must hold sdkParasRet, because without it optInt is called on null. A missing or
     * empty pullUrls array throws JSONException from getJSONArray or getJSONObject, and so does a
     * rules string that is not valid JSON. These exceptions propagate to the caller.
     */
    public static NEServer2SDKParam getServerParam(JSONObject object) throws JSONException {

        NEServer2SDKParam outParam = null;

        if (object != null) {
            JSONObject sdkParasRet = object.optJSONObject("sdkParasRet");
            int code = sdkParasRet.optInt("code");
            if (code == 200) {
                JSONObject childRet = sdkParasRet.optJSONObject("ret");

                if (childRet != null) {
                    String sdkParam = childRet.optString("rules");
                    JSONObject root = new JSONObject(sdkParam);
                    // pullUrls and requestId are read from the top-level object, not from
                    // sdkParasRet. Only the first pullUrls entry is used: with two entries, the
                    // second entry's url and cdnType are ignored.
                    JSONArray pull_urls = object.getJSONArray("pullUrls");
                    JSONObject pullUrl = pull_urls.getJSONObject(0);

                    outParam = new NEServer2SDKParam();
                    outParam.requestID = object.optString("requestId");
                    outParam.cdnType = pullUrl.optString("cdnType");
                    outParam.pullUrl = pullUrl.optString("url");

                    // Each main buffer field takes the same-named key from the parsed rules.
                    outParam.m_launch_delay = root.optInt("launch_delay");
                    outParam.m_buffer_time = root.optInt("buffer_time");
                    outParam.m_jitter_buffer_size = root.optInt("jitter_buffer_size");
                    outParam.m_jitter_buffer_min = root.optInt("jitter_buffer_min");
                    outParam.m_jitter_buffer_max = root.optInt("jitter_buffer_max");
                    outParam.m_jitter_buffer_up_duration = root.optInt("jitter_buffer_up_duration");
                    outParam.m_jitter_buffer_down_duration = root.optInt("jitter_buffer_down_duration");
                    outParam.m_jitter_buffer_up_h = root.optInt("jitter_buffer_up_h");
                    outParam.m_jitter_buffer_up_l = root.optInt("jitter_buffer_up_l");
                    outParam.m_jitter_buffer_down = root.optInt("jitter_buffer_down");
                    outParam.m_flush_buffer_size = root.optInt("flush_buffer_size");
                    outParam.m_flush_buffer_duration_h = root.optInt("flush_buffer_duration_h");
                    outParam.m_flush_buffer_duration_m = root.optInt("flush_buffer_duration_m");
                    outParam.m_flush_buffer_duration_l = root.optInt("flush_buffer_duration_l");

                    // The a_-prefixed keys fill the matching m_a_ fields in the same way.
                    outParam.m_a_buffer_time = root.optInt("a_buffer_time");
                    outParam.m_a_jitter_buffer_size = root.optInt("a_jitter_buffer_size");
                    outParam.m_a_jitter_buffer_min = root.optInt("a_jitter_buffer_min");
                    outParam.m_a_jitter_buffer_max = root.optInt("a_jitter_buffer_max");
                    outParam.m_a_jitter_buffer_up_duration = root.optInt("a_jitter_buffer_up_duration");
                    outParam.m_a_jitter_buffer_down_duration = root.optInt("a_jitter_buffer_down_duration");
                    outParam.m_a_jitter_buffer_up_h = root.optInt("a_jitter_buffer_up_h");
                    outParam.m_a_jitter_buffer_up_l = root.optInt("a_jitter_buffer_up_l");
                    outParam.m_a_jitter_buffer_down = root.optInt("a_jitter_buffer_down");
                    outParam.m_a_flush_buffer_size = root.optInt("a_flush_buffer_size");
                    outParam.m_a_flush_buffer_duration_h = root.optInt("a_flush_buffer_duration_h");
                    outParam.m_a_flush_buffer_duration_m = root.optInt("a_flush_buffer_duration_m");
                    outParam.m_a_flush_buffer_duration_l = root.optInt("a_flush_buffer_duration_l");
                }
            }
        }
        return outParam;
    }


    /**
     * Leaves requestID, cdnType and pullUrl unset. It sets m_down_tactics_success only on the
     * object it builds, so any non-null result has the flag set.
     */
    public static NEServer2SDKParam getDownServerParam(JSONObject object) throws JSONException {

        NEServer2SDKParam outParam = null;

        if (object != null) {
            int code = object.optInt("code");
            if (code == 200) {

                JSONObject childRet = object.optJSONObject("ret");
                // A missing ret leaves param null, so the method returns null instead of throwing.
                String param = childRet == null ? null : childRet.optString("rules");

                if (param != null) {
                    // A rules value that is not valid JSON throws JSONException out of this
                    // method, and tacticsHttpResponseParse catches it.
                    JSONObject root = new JSONObject(param);

                    if (root != null) {
                        outParam = new NEServer2SDKParam();

                        outParam.m_down_tactics_success = true;

                        outParam.m_launch_delay = root.optInt("launch_delay");
                        outParam.m_buffer_time = root.optInt("buffer_time");
                        outParam.m_jitter_buffer_size = root.optInt("jitter_buffer_size");
                        outParam.m_jitter_buffer_min = root.optInt("jitter_buffer_min");
                        outParam.m_jitter_buffer_max = root.optInt("jitter_buffer_max");
                        outParam.m_jitter_buffer_up_duration = root.optInt("jitter_buffer_up_duration");
                        outParam.m_jitter_buffer_down_duration = root.optInt("jitter_buffer_down_duration");
                        outParam.m_jitter_buffer_up_h = root.optInt("jitter_buffer_up_h");
                        outParam.m_jitter_buffer_up_l = root.optInt("jitter_buffer_up_l");
                        outParam.m_jitter_buffer_down = root.optInt("jitter_buffer_down");
                        outParam.m_flush_buffer_size = root.optInt("flush_buffer_size");
                        outParam.m_flush_buffer_duration_h = root.optInt("flush_buffer_duration_h");
                        outParam.m_flush_buffer_duration_m = root.optInt("flush_buffer_duration_m");
                        outParam.m_flush_buffer_duration_l = root.optInt("flush_buffer_duration_l");

                        outParam.m_a_buffer_time = root.optInt("a_buffer_time");
                        outParam.m_a_jitter_buffer_size = root.optInt("a_jitter_buffer_size");
                        outParam.m_a_jitter_buffer_min = root.optInt("a_jitter_buffer_min");
                        outParam.m_a_jitter_buffer_max = root.optInt("a_jitter_buffer_max");
                        outParam.m_a_jitter_buffer_up_duration = root.optInt("a_jitter_buffer_up_duration");
                        outParam.m_a_jitter_buffer_down_duration = root.optInt("a_jitter_buffer_down_duration");
                        outParam.m_a_jitter_buffer_up_h = root.optInt("a_jitter_buffer_up_h");
                        outParam.m_a_jitter_buffer_up_l = root.optInt("a_jitter_buffer_up_l");
                        outParam.m_a_jitter_buffer_down = root.optInt("a_jitter_buffer_down");
                        outParam.m_a_flush_buffer_size = root.optInt("a_flush_buffer_size");
                        outParam.m_a_flush_buffer_duration_h = root.optInt("a_flush_buffer_duration_h");
                        outParam.m_a_flush_buffer_duration_m = root.optInt("a_flush_buffer_duration_m");
                        outParam.m_a_flush_buffer_duration_l = root.optInt("a_flush_buffer_duration_l");
                    }
                }
            }
        }
        return outParam;
    }

}
