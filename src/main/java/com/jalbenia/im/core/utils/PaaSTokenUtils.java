/*
 * Keeps the PaaS token and its expiry time in SharedPrefsHelper under "current_token" and
 * "token_expiration_date", so a later launch can check them and restore the session. saveTokenData
 * reads the token from QBAuth's base service and stores it with an expiry one week ahead.
 * clearTokenData blanks the token in the service and stores that blank value with a far-future
 * expiry. isTokenValid needs a non-empty token and an unexpired time, and
 * restoreExistentQbSessionWithResult runs that check before passing both stored values to
 * QBAuth.createFromExistentToken. Service exceptions are printed and swallowed.
 */
package com.jalbenia.im.core.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.auth.QBAuth;
import com.jalbenia.im.log.LogUtils;

import internet.exception.BaseServiceException;

import java.util.Date;

/**
 * 保存和校验PaaS token及其过期时间，用于恢复session
 *
 */
public class PaaSTokenUtils {

    //定义token默认值
    private static final String TOKEN_IS_NULL = "0";
    //定义1week的有效期  7*24*60*60*1000  毫秒
    private static final long TOKEN_EXPIRES = 604800000L;
    //清理token时保存的过期时间
    private static final long PAAS_TOKEN_EXPIRES = 9999999999999999L;

    /**
     * 判断token是否存在且未过期
     *
     * @return token是否有效
     */
    public static boolean isTokenValid() {
        // The checks run in order (empty token, missing expiry, expiry reached), and each failure
        // is logged; the result is true only when all three pass.
        boolean isValid = false;
        String currentToken = getCurrentToken();
        Date expirationDate = getExpirationDate();
        if (TextUtils.isEmpty(currentToken)) {
            LogUtils.e("getCurrentToken:", "---------null");
        } else if (expirationDate == null) {
            LogUtils.e("expirationDate:", "---------null");
            }else if (expirationDate != null && (System.currentTimeMillis()) >= expirationDate.getTime()) {
            LogUtils.e("expirationDate:", expirationDate.getTime() + "---------" + System.currentTimeMillis());
        } else {
            isValid = true;
        }
        return isValid;
    }

    //定义SharedPrefsHelper存储的token
    public static String getCurrentToken() {
        return (String) SharedPrefsHelper.getInstance().get("current_token");
    }

    private static Date getExpirationDate() {
        // The 0 default stands for a missing key, so a stored 0 is also reported as null.
        long millis = SharedPrefsHelper.getInstance().get("token_expiration_date", 0L);
        if (millis != 0) {
            return new Date(millis);
        }
        return null;
    }

  //登录后保存（PaasToken）的过期时间
    //登录成功后也要保存过期时间
    public static void saveTokenData() {
        try {
            String token = QBAuth.getBaseService().getPaaSToken();

            //定义时间有效期  7*24*60*60*1000  毫秒
            //定义1week的有效期
            long expirationDate = System.currentTimeMillis() + TOKEN_EXPIRES;
            LogUtils.e("save expirationDate:=====", String.valueOf(expirationDate));
            SharedPrefsHelper.getInstance().save("current_token", token);
            //创建SharedPrefsHelper存储expirationDate
            SharedPrefsHelper.getInstance().save("token_expiration_date", expirationDate);
        } catch (BaseServiceException baseServiceException) {
            baseServiceException.printStackTrace();
        }
    }

    public static void clearTokenData() {

        try {
            QBAuth.getBaseService().setPaaSToken("");

            // The token written back is whatever the service now returns, so an empty token makes
            // isTokenValid fail even though the expiry is far in the future.
            String token = QBAuth.getBaseService().getPaaSToken();
            // 不把token内容写入日志
            Log.d("Token clear", TextUtils.isEmpty(token) ? TOKEN_IS_NULL : "***");

            SharedPrefsHelper.getInstance().save("current_token", token);

            SharedPrefsHelper.getInstance().save("token_expiration_date", PAAS_TOKEN_EXPIRES);
        } catch (BaseServiceException baseServiceException) {
            baseServiceException.printStackTrace();
        }

    }


    /**
     * token有效时用已保存的token恢复session
     *
     * @return 返回session是否已恢复
     */
    public static boolean restoreExistentQbSessionWithResult() {
        if (isTokenValid()) {
            try {
                // The session is rebuilt from the same stored pair that just passed the check.
                QBAuth.createFromExistentToken(getCurrentToken(), getExpirationDate());
                return true;
            } catch (BaseServiceException e) {
                e.printStackTrace();
            }
        }
        // Reached when the token is invalid or QBAuth throws.
        return false;
    }

}
