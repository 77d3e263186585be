package cn.sharesdk.sina.weibo;

/** Stand-in for ShareSDK's Sina Weibo platform (no registry serves it): only its name, for OnekeyShare.setPlatform. */
public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
