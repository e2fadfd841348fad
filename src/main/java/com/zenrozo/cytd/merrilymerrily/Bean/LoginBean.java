package com.zenrozo.cytd.merrilymerrily.Bean;

/**
 * Held by MarriedApp; the logged-in user's data is kept in SPUtils instead.
 */
public class LoginBean {
}
