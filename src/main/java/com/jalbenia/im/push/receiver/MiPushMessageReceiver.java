/*
 * Receives MiPush callbacks, keeps the latest MiPush command results in instance fields, and opens
 * URLs from tapped notifications. Pass-through and arrival callbacks log and call handleMessage,
 * whose body is empty. onReceiveMessage prefixes the description of a message not yet shown when
 * ExpressionUtil reports a mention of the current user's full name. onCommandResult and
 * onReceiveRegisterResult read up to two command arguments and store them only when the result
 * code is 0.
 */
package com.jalbenia.im.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.jalbenia.im.chat.ChatHelper;
import com.jalbenia.im.core.utils.ExpressionUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import internet.request.QBRequestGetBuilder;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private long lastMessageId = -1;
    private QBRequestGetBuilder requestBuilder = new QBRequestGetBuilder();

    /**
     * These fields hold arguments of the latest successful command of each kind, as recorded by
     * onCommandResult and onReceiveRegisterResult.
     */
    private String regId;
    private String alias;
    private String account;
    private String topic;
    private String acceptTimeStart;
    private String acceptTimeEnd;



    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage mipushmessage) {
        Log.d("mipush_message1=" , String.valueOf(mipushmessage.getDescription()));
        handleMessage(context, mipushmessage);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.d("mipush_message2=" , miPushMessage.getDescription());
        Log.d("MiPushMessageReceiver", "MiPushMessage " + miPushMessage.getContent() + " clicked");
        // The "url" entry of the extra map is cast to String; when it is absent the click is
        // ignored and no activity starts.
        String url = (String) miPushMessage.getExtra().get("url");
        if (url == null) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage mipushmessage) {
        Log.d("mipush_message3=" , mipushmessage.toString());
        handleMessage(context, mipushmessage);
    }

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        // Only messages not yet shown as notifications are rewritten, and the rewrite changes the
        // description of the passed message object in place.
        if (!message.isNotified()) {
            String description = message.getDescription();
            Log.d("mipush_message3=" , message.getDescription());
            if (ExpressionUtil.getAtExpressionString(description, ChatHelper.getCurrentUser().getFullName())) {
                message.setDescription("[有人@你]" + description);
                Log.d("mipush_message4=" , message.getDescription());
            }
        }
    }

    private void handleMessage(Context context, MiPushMessage mPushMessage) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A null list or too few arguments yields null instead of an index error; for example,
        // arguments ["abc"] give cmdArg1 "abc" and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        if ("register".equals(command)) {
            // Result code 0 counts as success; any other code leaves the stored fields unchanged.
            if (miPushCommandMessage.getResultCode() == 0L) {
                regId = cmdArg1;
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(command)) {
            // Unsetting also stores the argument, so alias holds the last alias named by a
            // successful set or unset, which may no longer be active; account and topic work the
            // same way.
            if (miPushCommandMessage.getResultCode() == 0L) {
                alias = cmdArg1;
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                account = cmdArg1;
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                account = cmdArg1;
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // Only accept-time uses two arguments: the first is stored as the start of the
                // window and the second as its end, and the second is null when only one was sent.
                acceptTimeStart = cmdArg1;
                acceptTimeEnd = cmdArg2;
            }
        }

    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {

        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Only register results are handled here, and they update the same regId that the register
        // branch of onCommandResult also sets.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                regId = cmdArg1;
                Log.d("mipush_message3=" , regId);
            }
        }
    }
}
