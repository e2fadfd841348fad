package com.zenrozo.cytd.merrilymerrily.utils;

/**
 * The type of MyFragment's client field, which nothing creates.
 */
public class SocketClient {
}
