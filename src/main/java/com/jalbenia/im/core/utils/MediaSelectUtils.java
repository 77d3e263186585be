package com.jalbenia.im.core.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Opens the image gallery for one to nine pictures, with camera and compression. Both overloads
 * carry the same settings and must be changed together.
 */
public class MediaSelectUtils {

  /**
   * 自定义样式
   *
   */
  public void pictureSelect(Activity activity, int requestCode) {
    // The picked images arrive in this activity's onActivityResult under requestCode.
    PictureSelector.create(activity)
        .openGallery(PictureMimeType.ofImage())
        .theme(com.jalbenia.im.R.style.picture_qq_style)// 主题样式
        .maxSelectNum(9)// 最大图片选择数量
        .minSelectNum(1)// 最小选择数量
        .imageSpanCount(3)// 每行显示个数
        .selectionMode(2)// 多选 or 单选
        .previewImage(true)// 是否可预览图片
        .isCamera(true)// 是否显示拍照按钮
        .openClickSound(false)// 是否开启点击声音
        .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
        .enableCrop(false)// 是否裁剪
        .compress(true)// 是否压缩
        .compressMode(1)// 系统自带 or 鲁班压缩
        .compressGrade(4)
        .compressMaxKB(1024)//压缩图片大小
        .forResult(requestCode);//结果回调onActivityResult code
  }

  /**
   * 自定义样式
   * 兼容v4包的fragment
   *
   */
  public void pictureSelect(Fragment fragment, int requestCode) {
    // This variant delivers the result to the support fragment's onActivityResult rather than to
    // its activity.
    PictureSelector.create(fragment)
        .openGallery(PictureMimeType.ofImage())
        .theme(com.jalbenia.im.R.style.picture_qq_style)// 主题样式
        .maxSelectNum(9)// 最大图片选择数量
        .minSelectNum(1)// 最小选择数量
        .imageSpanCount(3)// 每行显示个数
        .selectionMode(2)// 多选 or 单选
        .previewImage(true)// 是否可预览图片
        .isCamera(true)// 是否显示拍照按钮
        .openClickSound(false)// 是否开启点击声音
        .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
        .enableCrop(false)// 是否裁剪
        .compress(true)// 是否压缩
        .compressMode(1)// 系统自带 or 鲁班压缩
        .compressGrade(4)
        .compressMaxKB(1024)//压缩图片大小
        .forResult(requestCode);//结果回调onActivityResult code
  }
}
