package com.jalbenia.im.dialog.utils;

import android.text.TextUtils;
import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.WMClient;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.db.NickNameDbHelper;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog helpers: building a new dialog from users, member differences, ids and display names.
 */
public class QbDialogUtils {

    private static final String TAG = QbDialogUtils.class.getSimpleName();

    /**
     * A dialog of the users (and the current user): private with one other user, else a group named
     * after its members.
     */
    public static QBChatDialog createDialog(List<QBUser> users) {
        String selfId = SharedPreferencesUtil.getQbUser().getId();
        ArrayList<String> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (QBUser user : users) {
            if (!ids.contains(user.getId())) {
                ids.add(user.getId());
                names.add(getUserName(null, user));
            }
        }
        if (selfId != null && !ids.contains(selfId)) {
            ids.add(selfId);
        }
        QBChatDialog dialog = new QBChatDialog();
        dialog.setOccupantsIds(ids);
        if (ids.size() == 2) {
            dialog.setType(QBDialogType.PRIVATE);
        } else {
            dialog.setType(QBDialogType.GROUP);
            dialog.setName(TextUtils.join("、", names));
        }
        return dialog;
    }

    /**
     * The users that are not yet occupants of the dialog.
     */
    public static List<QBUser> getAddedUsers(QBChatDialog dialog, List<QBUser> users) {
        ArrayList<QBUser> added = new ArrayList<>();
        for (QBUser user : users) {
            if (!dialog.getOccupants().contains(user.getId())) {
                added.add(user);
            }
        }
        return added;
    }

    /**
     * The occupants of the dialog that are not among the users.
     */
    public static List<QBUser> getRemovedUsers(QBChatDialog dialog, List<QBUser> users) {
        List<String> keptIds = new ArrayList<>();
        for (QBUser user : users) {
            keptIds.add(user.getId());
        }
        ArrayList<QBUser> removed = new ArrayList<>();
        for (String occupantId : dialog.getOccupants()) {
            if (!keptIds.contains(occupantId)) {
                QBUser occupant = null;
                for (QBUser user : dialog.getOccupantUsers()) {
                    if (occupantId.equals(user.getId())) {
                        occupant = user;
                    }
                }
                if (occupant == null) {
                    occupant = new QBUser();
                    occupant.setId(occupantId);
                }
                removed.add(occupant);
            }
        }
        return removed;
    }

    public static String[] getUserIds(List<QBUser> users) {
        String[] ids = new String[users.size()];
        for (int i = 0; i < users.size(); i++) {
            ids[i] = users.get(i).getId();
        }
        return ids;
    }

    /**
     * The name to show for the user: the memo, else the nickname in the dialog (when given), else
     * the full name, else the phone or the id.
     */
    public static String getUserName(QBChatDialog dialog, QBUser user) {
        if (!TextUtils.isEmpty(user.getMemo())) {
            return user.getMemo();
        }
        if (dialog != null && WMClient.getInstance().getContext() != null) {
            String nickName = NickNameDbHelper.getInstance(WMClient.getInstance().getContext())
                    .queryNickName(dialog.getDialogId(), user.getId());
            if (!TextUtils.isEmpty(nickName)) {
                return nickName;
            }
        }
        if (!TextUtils.isEmpty(user.getFullName())) {
            return user.getFullName();
        }
        return !TextUtils.isEmpty(user.getPhone()) ? user.getPhone() : user.getId();
    }

    public static void logDialogUsers(QBChatDialog dialog) {
        Log.d(TAG, "dialog " + dialog.getDialogId() + " occupants " + dialog.getOccupants());
    }

    public static void logUsers(List<QBUser> users) {
        for (QBUser user : users) {
            Log.d(TAG, user.getId() + " " + user.getFullName());
        }
    }
}
