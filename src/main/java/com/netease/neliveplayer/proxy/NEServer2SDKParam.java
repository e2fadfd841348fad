package com.netease.neliveplayer.proxy;

/**
 * Player parameters sent by the balancing or tactics server (NESDKParam reads them from the
 * server's "rules"); the m_a_ fields are the audio twins of the video buffer settings.
 */
public class NEServer2SDKParam {
    public String requestID;
    public String cdnType;
    public String pullUrl;
    /**
     * When the server sends nothing, every int below stays 0, as Java fields start.
     */
    public boolean m_down_tactics_success;

    public int m_launch_delay;
    public int m_buffer_time;
    public int m_jitter_buffer_size;
    public int m_jitter_buffer_min;
    public int m_jitter_buffer_max;
    public int m_jitter_buffer_up_duration;
    public int m_jitter_buffer_down_duration;
    public int m_jitter_buffer_up_h;
    public int m_jitter_buffer_up_l;
    public int m_jitter_buffer_down;
    public int m_flush_buffer_size;
    public int m_flush_buffer_duration_h;
    public int m_flush_buffer_duration_m;
    public int m_flush_buffer_duration_l;

    /**
     * Same meaning and order as the video block above, for the audio buffer; keep both lists in
     * step.
     */
    public int m_a_buffer_time;
    public int m_a_jitter_buffer_size;
    public int m_a_jitter_buffer_min;
    public int m_a_jitter_buffer_max;
    public int m_a_jitter_buffer_up_duration;
    public int m_a_jitter_buffer_down_duration;
    public int m_a_jitter_buffer_up_h;
    public int m_a_jitter_buffer_up_l;
    public int m_a_jitter_buffer_down;
    public int m_a_flush_buffer_size;
    public int m_a_flush_buffer_duration_h;
    public int m_a_flush_buffer_duration_m;
    public int m_a_flush_buffer_duration_l;
}
