package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

/** Stand-in for the Huawei HMS push entry point: the push API token for HuaweiApiClient.Builder.addApi. */
public final class HuaweiPush {
    public static final Api PUSH_API = new Api();

    private HuaweiPush() {
    }
}
