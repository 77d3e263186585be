package com.othershe.nicedialog;

/**
 * Stand-in for NiceDialog's view callback (no registry serves it): NiceDialog calls convertView
 * once its layout is inflated, so the caller can wire up the views.
 */
public abstract class ViewConvertListener {
    protected abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);
}
