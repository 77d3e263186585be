package com.luck.picture.lib;

/**
 * Stand-in for the PictureSelector library's option chain: keeps each chosen option. forResult
 * keeps the request code and starts nothing, as no gallery exists here.
 */
public final class PictureSelectionModel {
    final PictureSelector selector;
    final int mimeType;
    int themeId;
    int maxSelectNum;
    int minSelectNum;
    int imageSpanCount;
    int selectionMode;
    boolean previewImage;
    boolean isCamera;
    boolean openClickSound;
    boolean previewEggs;
    boolean enableCrop;
    boolean compress;
    int compressMode;
    int compressGrade;
    int compressMaxKB;
    int requestCode;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel theme(int themeId) {
        this.themeId = themeId;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel openClickSound(boolean openClickSound) {
        this.openClickSound = openClickSound;
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        this.previewEggs = previewEggs;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressMode(int compressMode) {
        this.compressMode = compressMode;
        return this;
    }

    public PictureSelectionModel compressGrade(int compressGrade) {
        this.compressGrade = compressGrade;
        return this;
    }

    public PictureSelectionModel compressMaxKB(int compressMaxKB) {
        this.compressMaxKB = compressMaxKB;
        return this;
    }

    /**
     * Only records the request code in this stub; the PictureSelector library instead starts its
     * picker activity with this code, so no onActivityResult follows here.
     */
    public void forResult(int requestCode) {
        this.requestCode = requestCode;
    }
}
