/*
 * POST query to auth/registerDeviceToken that sends the device token and user id given to the
 * constructor. It also sends the application id from QBSettings and a device type taken from the
 * phone's manufacturer. perform runs the request and then returns the query's bundle instead of a
 * parsed entity.
 */
package com.jalbenia.im.auth.query;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.core.QBSettings;

import internet.RestMethod;
import internet.exception.QBResponseException;
import internet.query.JsonQuery;
import internet.rest.RestRequest;

import java.util.Map;

public class RegisterDeviceTokenQuery extends JsonQuery {

	private String deviceToken;
	private String userId;
	private String applicationId;
	private String deviceType;
	
	
	public RegisterDeviceTokenQuery(String deviceToken, String userId) {
		this.deviceToken = deviceToken;
		this.userId = userId;
	}

	@Override
	public String getUrl() {
		return buildQueryUrl("auth", "registerDeviceToken");
	}

	/**
	 * The reply carries no entity: the callback gets the query's bundle.
	 */
	@Override
	public Object perform() throws QBResponseException {
		super.perform();
		return getBundle();
	}

	@Override
	protected void setMethod(RestRequest baseRequest) {
		baseRequest.setMethod(RestMethod.POST);
	}

	@Override
	protected void setParams(RestRequest baseRequest) {

		// Base parameters go in first, and the keys below are added to the same map.
		super.setParams(baseRequest);

		Map<String, Object> params = baseRequest.getParameters();

		applicationId = QBSettings.getInstance().getApplicationId();
		
		// The device type is the lowercased Build.MANUFACTURER, so "Samsung" becomes "samsung". It
		// is worked out again on each setParams call, not in the constructor.
		deviceType = Build.MANUFACTURER.toLowerCase();
		// An empty manufacturer sends no deviceType key and only writes a debug log line.
		if(!TextUtils.isEmpty(deviceType)){
			putValue(params, "deviceType", deviceType);
		}else {
			
			Log.d("deviceType", "null");
		}
		putValue(params, "applicationId", applicationId);
        putValue(params, "userId", userId);
        putValue(params, "deviceToken", deviceToken);

	}

}
