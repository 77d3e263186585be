package cn.sharesdk.tencent.qzone;

/** Stand-in for ShareSDK's QZone platform (no registry serves it): only its name, for OnekeyShare.setPlatform. */
public class QZone {
    public static final String NAME = "QZone";
}
