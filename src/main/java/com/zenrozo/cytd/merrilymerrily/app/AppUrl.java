/*
 * Builds the absolute endpoint URLs for the app's HTTP calls by appending fixed paths to one base
 * URL. BASE_URL comes from the system property merrymerry.base_url, and a built-in default is used
 * when that property is unset. Every other field is computed once, in declaration order, when the
 * class initializes. Reassigning BASE_URL afterwards therefore leaves the others pointing at the
 * old base.
 */
package com.zenrozo.cytd.merrilymerrily.app;

public class AppUrl {
    /**
     * This field must stay first, because the fields below read it during static initialization; a
     * field declared above it would see null and build URLs starting with "null". The paths are
     * joined with no separator check, so the base must end with a slash.
     */
    static public String BASE_URL = System.getProperty("merrymerry.base_url", "http://203.0.113.10/marriage/");
    static public String ROOMLIST = BASE_URL + "common/room_list/";
    static public String MY_ROOM = BASE_URL + "api/user/my_room/";
    static public String RETURN_BACK = BASE_URL + "api/user/return_back_list/";
    static public String ENTERROOM = BASE_URL + "api/user/enter_room/";
    static public String REGISTER = BASE_URL + "common/register/";
    static public String LOGIN = BASE_URL + "common/login/";
    static public String INITPOST = BASE_URL + "common/index/";
    static public String SENDSMS = BASE_URL + "common/send_sms/";
    static public String PERSONAL = BASE_URL + "api/user/personal_center/";
    static public String READ_MAIL = BASE_URL + "api/user/read_mail/";
    static public String SHOW_MAIL = BASE_URL + "api/user/show_mail/";
    static public String ORDER_DETAILS = BASE_URL + "api/user/order_details/";
    static public String MY_ORDER = BASE_URL + "api/user/my_order/";
    static public String DEL_ORDER = BASE_URL + "api/user/del_order/";
    static public String MY_BESPEAK_ORDER = BASE_URL + "api/user/my_bespeak_order/";
    static public String AREA_ADVERT = BASE_URL + "common/area_advert/";
    static public String SEARCH = BASE_URL + "common/search/";
    static public String COMPANY_LIST = BASE_URL + "api/user/company_list/";
    static public String ADD_ORDER = BASE_URL + "api/user/add_order/";
    static public String RECOVER_PASS = BASE_URL + "common/recover_pass/";
    static public String CHANGE_INFO = BASE_URL + "api/user/change_user_info/";
    static public String REFRESH = BASE_URL + "api/user/refresh/";
    static public String DEL_PLAYBACK = BASE_URL + "api/user/del_playback/";
    static public String SET_CODE = BASE_URL + "api/user/set_code/";
    static public String DEL_CODE = BASE_URL + "api/user/del_code/";
    static public String LIKED = BASE_URL + "api/user/liked/";
    static public String SIGN_IN = BASE_URL + "api/user/sign_in/";
    /**
     * Resolves to the same endpoint as CHANGE_INFO.
     */
    static public String UPLOAD_HEAD = BASE_URL + "api/user/change_user_info/";
    static public String UPLOAD_NAME = BASE_URL + "api/user/change_user_name/";
    static public String UPLOAD_SEX = BASE_URL + "api/user/change_user_sex/";
}
