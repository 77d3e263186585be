/*
 * POST query to the auth/registerByCode path, built with buildDemoQueryUrl rather than
 * buildQueryUrl, that sends the login key given to the constructor.
 */
package com.jalbenia.im.auth.query;

import android.text.TextUtils;

import internet.RestMethod;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class RegisterByCodeQuery extends JsonQuery {
    /**
     * qrloginkey
     */
    private String loginKey;



    public RegisterByCodeQuery(String loginKey) {
        this.loginKey = loginKey;
    }

    @Override
    public String getUrl() {
        return buildDemoQueryUrl("auth","registerByCode");
    }

    @Override
    protected void setMethod(RestRequest baseRequest) {
        baseRequest.setMethod(RestMethod.POST);
    }

    @Override
    protected void setParams(RestRequest baseRequest) {
        Map<String,Object> params =baseRequest.getParameters();
        // A null or empty key adds no loginKey entry, so the parameter map stays as the request
        // supplied it.
        if(!TextUtils.isEmpty(loginKey)){
            params.put("loginKey", loginKey);
        }

    }
}
