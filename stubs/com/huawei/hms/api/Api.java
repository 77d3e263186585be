package com.huawei.hms.api;

/** Stand-in for the Huawei HMS SDK API token that HuaweiApiClient.Builder.addApi takes (see HuaweiPush.PUSH_API). */
public final class Api {
}
