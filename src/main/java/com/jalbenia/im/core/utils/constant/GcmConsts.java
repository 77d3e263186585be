/*
 * Action and extra names for broadcasting a received push message to the UI.
 */
package com.jalbenia.im.core.utils.constant;

public interface GcmConsts {
    public static final String ACTION_NEW_GCM_EVENT = "action.updateUI";
    public static final String EXTRA_GCM_MESSAGE = "message";
}
