package cn.sharesdk.wechat.moments;

/** Stand-in for ShareSDK's WeChat moments platform (no registry serves it): only its name, for OnekeyShare.setPlatform. */
public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
