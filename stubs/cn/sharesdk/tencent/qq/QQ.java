package cn.sharesdk.tencent.qq;

/** Stand-in for ShareSDK's QQ platform (no registry serves it): only its name, for OnekeyShare.setPlatform. */
public class QQ {
    public static final String NAME = "QQ";
}
