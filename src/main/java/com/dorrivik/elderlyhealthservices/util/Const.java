/*
 * Central constants shared across the app: social-login identifiers, the gallery request code, IM
 * SDK settings, an app type value and an OSS video snapshot suffix.
 */
package com.dorrivik.elderlyhealthservices.util;

public class Const {
    // 微信id
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";
    // 相册
    public static final int REQUEST_IMAGE = 2;
    // 腾讯会数据
    public static int SDKAppID = 0; // 替换成您的 SDKAppID
    /**
     * QQAppID and secretInfo are not final, unlike APP_ID, so other code may reassign them at
     * runtime.
     */
    public static String QQAppID = "YOUR_QQ_APP_ID";
    public static String secretInfo = "1ZlfDD06zMpWq5eNT3Lf/+gsz7PxBX85WNhDxeJy+1wZG0aQCo/8fSHajH0ebCL/Vv4oXEAIkp/g11057VwntSFoW4GQQAHWV3I0IDqrv4pEcZEYYxPSSds2pyJEgKVfjeV0mF6CH3Ec3VYFAZxCYChuU2TiIxnwO3WsC0xGCCvnDl7jHGJyrqu2t9fdY7QB2gqMjbG9opfPwfp8haWSC2hL6NFjuwJfeAitIfIW+uMaagWPRTAbShrd2yCMm1whz8i/P+kDTYzAFNjHjE0cpAUNZfQM6igkgbB80NoTNNP=";
    public static final int appType = 1;

    /**
     * Query suffix appended to an OSS-hosted video URL so that OSS's video/snapshot processing
     * returns a JPEG frame (t_0, f_jpg) instead of the video.
     */
    public static final String ossImg = "?x-oss-process=video/snapshot,t_0,f_jpg,w_0,h_0,m_fast,ar_auto";
}
