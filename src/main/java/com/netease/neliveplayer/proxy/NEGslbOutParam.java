package com.netease.neliveplayer.proxy;

/**
 * What NEGslbManager.makeRequest hands back: the URL to play (the balancer's pull URL, or the
 * requested one when it gives none), the CDN serving it, and the player parameters it sent.
 */
public class NEGslbOutParam {
    /** CDN of the pull URL: WANGSU for "CNC", DILIAN for "dnion", SERVER_AUTO for "Unknown". */
    public enum CND_TYPE {
        WANGSU,
        DILIAN,
        SERVER_AUTO
    }

    public String url;
    public String requestID;
    /**
     * Mapped from the server's cdnType string, which retSDKParam still holds.
     */
    public CND_TYPE cdnType;
    public NEServer2SDKParam retSDKParam;
}
