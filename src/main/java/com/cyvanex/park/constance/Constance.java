/*
 * Collects the app's shared constants in one place: broadcast action names, storage names and
 * keys, request parameter names and paths, plate types and the field keys used for data. Every
 * member is a public static final constant, so the class keeps no state and is never instantiated
 * for its work. The value of each constant, not its field name, is what other code actually sees.
 */
package com.cyvanex.park.constance;

public class Constance {
    /**
     * Broadcast action strings are matched by exact text, so a sender and a receiver only meet
     * when both use the same value; changing one value silently breaks that match.
     */
    public static final String BROADCAST_APPKEY_MODIFY="cn.com.pelrara.mobilepark.BROADCAST_APPKEY_MODIFY";
    public static final String BROADCAST_CODE = "broadcastCode";
    public static final String BROADCAST_LOGIN_SUCCESS="cn.com.pelrara.mobilepark.BROADCAST_LOGIN_SUCCESS";
    public static final String BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE="cn.com.pelrara.mobilepark.BROADCAST_LOGOUT_FOR_PASSWORD_CHANGE";
    public static final String BROADCAST_LOGOUT_FOR_ALL="cn.com.pelrara.mobilepark.BROADCAST_LOGOUT_FOR_ALL";
    public static final String TYPE_WEATHERCITY="cn.com.pelrara.mobilepark.server.TYPE_WEATHERCITY";
    public static final String TYPE_SIMPLE_REQUEST="cn.com.pelrara.mobilepark.server.TYPE_SIMPLE_REQUEST";
    public static final String TYPE_CANCEL_REQUEST="cn.com.pelrara.sellmanager.client.TYPE_CANCEL_REQUEST";
    /**
     * These values are plain keys. Changing a value, rather than the field name, changes the key
     * that any code using it reads and writes.
     */
    public final static String SP_APK = "SP_APK";// 记录
    public static final String USER = "USER";
    public static final String USER_ID = "USER_ID";
    public static final String USER_PASSWORD = "USER_PASSWORD";
    public static final String IS_REMEMBER_PASSWORD = "IS_REMEMBER_PASSWORD";
    /**
     * Unlike its neighbours, this field's value ("APP_TOKEN") differs from the field name.
     */
    public static final String USER_APP_TOKEN = "APP_TOKEN";

    public static final String SERVER_URL = "SERVER_URL";               //请求参数--地址
    public static final String URL = "url";                             //请求参数--路径
    /**
     * The field is named TYPE but its value is "SERVICE_TYPE".
     */
    public static final String TYPE = "SERVICE_TYPE";                   //请求参数--服务类型
    public static final String METHOD = "method";                       //请求参数--请求方式
    public static final String RESULT = "result";                       //请求参数--请求结果

    public static final String GET = "get";                             //请求方法
    public final static String GET_FILE = "getFile";                    //请求方法


    public final static String MD5 = "MD5";
    public final static String POST = "post";

    public static final String IS_LOGIN = "IS_LOGIN";
    public static final String IS_QUIT = "IS_QUIT";

    /**
     * Login types are the strings "1" and "0", not ints, so they must be compared with equals, for
     * example LOGIN_TYPE_IN.equals(value).
     */
    public static final String LOGIN_TYPE_IN = "1";
    public static final String LOGIN_TYPE_OUT = "0";

    public static final String SP_LOCATE_CITY = "SP_LOCATE_CITY";
    public final static String SP_USER_INFO = "SP_USER_INFO";
    public final static String SP_SYSCONFIG = "SP_SYSCONFIG";// 其他信息

    /**
     * Plate kinds are ints, so they can be used directly as switch cases.
     */
    public static final int REGULAR_PLATE = 0;
    public static final int NEW_ENERGY_PLATE = 1;


    /**
     * 服务器
     */
    public static final String KEY_SERVER_URL = "KEY_SERVER_URL";
    /**
     * Both paths start with a slash, so a base address joined to them should not end with one, or
     * the result will contain a double slash.
     */
    public static final String URL_LOGIN = "/public/login";
    public static final String URL_GET_SMSCODE = "/public/v3api/smscode";


    /**
     * 键
     */

    //公共--定位
    public static final String KEY_COORDX = "KEY_COORDX";
    public static final String KEY_COORDY = "KEY_COORDY";

    //公共
    public static final String KEY_DATA = "data";
    public static final String KEY_DEVICE_TOKEN = "deviceToken";
    public static final String KEY_APP_TOKEN = "appToken";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_SUCCESS = "success";
    //用户
    public static final String KEY_USER_ID = "userID";
    public static final String KEY_USER_NAME = "username";
    /**
     * The value is the short form "pwd", not "password"; code looking up the long form will not
     * find it.
     */
    public static final String KEY_PASSWORD = "pwd";
    public static final String KEY_IMAGE = "img";

    //登录
    public static final String KEY_LOGIN = "login";
    public static final String KEY_REG_INFO = "regInfo";
    public static final String KEY_APP_USER = "appUser";

    public static final String KEY_PLATE_NUMBER_REG = "plateNumberReg";
    public static final String KEY_PHONE_NUMBER_REG = "phoneNumberReg";
    public static final String KEY_CONTENT_URL = "contentUrl";
    /**
     * The value keeps the spelling "contentTittle", and any change to it changes the key itself.
     */
    public static final String KEY_CONTENT_TITTLE = "contentTittle";
    public static final String KEY_ERROR_TYPE = "errorType";
    public static final String KEY_LOGIN_TYPE = "loginType";
    public static final String KEY_AUTHORIZED = "authorized";
    /**
     * This holds the name of a setting, not a length; the number has to be looked up under this
     * key.
     */
    public static final String PASSWORD_MIN_LENGTH = "PASSWORD_MIN_LENGTH";//密码长度

}
