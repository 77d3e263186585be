package cn.sharesdk.wechat.friends;

/** Stand-in for ShareSDK's WeChat friends platform (no registry serves it): only its name, for OnekeyShare.setPlatform. */
public class Wechat {
    public static final String NAME = "Wechat";
}
