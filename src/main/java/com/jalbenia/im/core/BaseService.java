/*
 * Keeps one process-wide session token in a lazily created singleton. createBaseService must run
 * before getBaseService, which throws otherwise; createFromExistentToken does both and then stores
 * the token.
 */
package com.jalbenia.im.core;

import android.text.TextUtils;

import internet.exception.BaseServiceException;

import java.util.Date;

/**
 * Holds the session (PaaS) token that every request of the SDK sends.
 */
public class BaseService {

    private static BaseService baseService;
    private String paaSToken;

    protected BaseService() {
    }

    public static synchronized void createBaseService() {
        if (baseService == null) {
            baseService = new BaseService();
        }
    }

    public static synchronized BaseService getBaseService() throws BaseServiceException {
        if (baseService == null) {
            throw new BaseServiceException("The base service has not been created");
        }
        return baseService;
    }

    public String getPaaSToken() {
        return paaSToken;
    }

    public void setPaaSToken(String paaSToken) {
        this.paaSToken = paaSToken;
    }

    /**
     * Restores a session from a saved token.
     */
    public static void createFromExistentToken(String token, Date expirationDate) throws BaseServiceException {
        // A null or empty token fails before the singleton is touched, so any token already held
        // stays in place.
        if (TextUtils.isEmpty(token)) {
            throw new BaseServiceException("No token to restore");
        }
        // Creating is idempotent: an existing instance is kept and only its token is replaced.
        createBaseService();
        getBaseService().setPaaSToken(token);
    }
}
