/*
 * Keeps one app-wide selection of users, keyed by user id, shared between the picker and the
 * chosen-user screens. Each put or remove first reports the new count to the size listener and
 * then the changed user to the user listener. Each listener slot holds one object, so setting a
 * listener replaces the previous one. clear() empties the selection and detaches both listeners,
 * while clearQbUserSparseArray empties it but keeps them.
 */
package com.jalbenia.yixian.wisdomtravel.adapter.im;

import android.util.Log;

import com.jalbenia.im.contacts.model.QBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectedUsersHolder {

    /**
     * Map from user id to user; putting an id that is already present replaces its entry, so a
     * user is never counted twice.
     */
    private HashMap<String, QBUser> qbUserSparseArray = new HashMap<>();
    private static SelectedUsersHolder instance;

    private OnSizeChangeListener onSizeChangeListener;
    private OnUserChangeListener onUserChangeListener;

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized SelectedUsersHolder getInstance() {
        if (instance == null) {
            instance = new SelectedUsersHolder();
        }

        return instance;
    }

    private SelectedUsersHolder() {
    }

    /**
     * Looks up by id only, so a different object with the same id counts as contained.
     */
    public boolean contains(QBUser qbUser) {
        QBUser isCheck = getUserById(qbUser.getId());
        if(isCheck!=null){
            return true;
        }else{
            return false;
        }

    }

    public boolean contains(String qbUserId) {
        QBUser isCheck = getUserById(qbUserId);
        if(isCheck!=null){
            return true;
        }else{
            return false;
        }
    }

    public void putUsers(List<QBUser> qbUsers) {
        for (QBUser u : qbUsers) {
            putUser(u);
        }
    }

    public void putUser(QBUser qbUser) {
        qbUserSparseArray.put(qbUser.getId(), qbUser);
        Log.w("putuser","user==="+qbUser.getId());
        Log.w("putuser","size==="+qbUserSparseArray.size());
        Log.w("putuser","isNUll?==="+(onSizeChangeListener == null));
        if (onSizeChangeListener != null) {
            // The size callback runs before the user callback, so a size listener sees the count
            // while user listeners have not yet been told.
            onSizeChangeListener.onSizeChange(size());
        }

        if (onUserChangeListener != null) {
            onUserChangeListener.onUserAdd(qbUser);
        }
    }

    public void removeUser(QBUser qbUser) {
        // Removal is by id; an id not in the map still fires both callbacks with the unchanged
        // size.
        qbUserSparseArray.remove(qbUser.getId());
        Log.w("putuser","2size==="+qbUserSparseArray.size());
        Log.w("putuser","2isNUll?==="+(onSizeChangeListener == null));
        if (onSizeChangeListener != null) {
            onSizeChangeListener.onSizeChange(size());
        }

        if (onUserChangeListener != null) {
            onUserChangeListener.onUserRemove(qbUser);
        }
    }

    public QBUser getUserById(String qbUserId) {
        return qbUserSparseArray.get(qbUserId);
    }

    /**
     * Keeps the order of the given ids and skips any id not currently selected.
     */
    public List<QBUser> getUsersByIds(List<String> usersIds) {
        List<QBUser> users = new ArrayList<>();
        for (String id : usersIds) {
            QBUser user = getUserById(id);
            if (user != null) {
                users.add(user);
            }
        }

        return users;
    }

    /**
     * Builds a fresh list on every call in the map's iteration order, which is not the order users
     * were added; null values are skipped.
     */
    public List<QBUser> getSelectedUsers() {
        List<QBUser> users = new ArrayList();
            Iterator<Map.Entry<String, QBUser>> iter4 = qbUserSparseArray.entrySet().iterator();
            while (iter4.hasNext()) {
                Map.Entry<String, QBUser> entry = iter4.next();
                entry.getKey();
                QBUser val = entry.getValue();
                if (val != null) {
                    users.add(val);
                }
            }
        return users;
    }

    /**
     * Counts non-null entries by building the full list each time.
     */
    public int size() {
        return getSelectedUsers().size();
    }

    public void clear() {
        qbUserSparseArray.clear();
        onSizeChangeListener = null;
        onUserChangeListener = null;
    }

    public void clearQbUserSparseArray() {
        qbUserSparseArray.clear(); //清除用户选中内容
    }

    public void setOnSizeChangeListener(OnSizeChangeListener onSizeChangeListener) {
        this.onSizeChangeListener = onSizeChangeListener;
    }

    public void setOnUserChangeListener(OnUserChangeListener onUserChangeListener) {
        this.onUserChangeListener = onUserChangeListener;
    }

    public interface OnSizeChangeListener {

        void onSizeChange(int sizeChanged);
    }

    public interface OnUserChangeListener {

        void onUserAdd(QBUser user);

        void onUserRemove(QBUser user);
    }
}
