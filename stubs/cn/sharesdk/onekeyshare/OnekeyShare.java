package cn.sharesdk.onekeyshare;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's one-key share (no registry serves it); sharing is not rebuilt. The
 * setters keep the chosen options; show() shows nothing and records this share as getLastShown(),
 * whose options get(name) returns ("platform", "title", "titleUrl", "text", "imageUrl",
 * "imagePath", "url", "comment", "site", "siteUrl"; "disableSSO" is "true" once set).
 */
public class OnekeyShare {
    private static OnekeyShare sLastShown;
    private final Map<String, String> mOptions = new HashMap<>();

    public void setPlatform(String platform) { mOptions.put("platform", platform); }

    public void disableSSOWhenAuthorize() { mOptions.put("disableSSO", "true"); }

    public void setTitle(String title) { mOptions.put("title", title); }

    public void setTitleUrl(String titleUrl) { mOptions.put("titleUrl", titleUrl); }

    public void setText(String text) { mOptions.put("text", text); }

    public void setImageUrl(String imageUrl) { mOptions.put("imageUrl", imageUrl); }

    public void setImagePath(String imagePath) { mOptions.put("imagePath", imagePath); }

    public void setUrl(String url) { mOptions.put("url", url); }

    public void setComment(String comment) { mOptions.put("comment", comment); }

    public void setSite(String site) { mOptions.put("site", site); }

    public void setSiteUrl(String siteUrl) { mOptions.put("siteUrl", siteUrl); }

    public void show(Context context) { sLastShown = this; }

    public String get(String name) { return mOptions.get(name); }

    public static OnekeyShare getLastShown() { return sLastShown; }
}
