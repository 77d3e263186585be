/*
 * Process-wide entry point for contacts and friendship operations, reached through getInstance and
 * set up once with init, which stores the application context. Most methods forward to the static
 * QBContacts calls. The friend-related calls wrap the caller's callback in a package callback
 * class, which reads this object's context field to update the local stores before notifying the
 * caller. loadUsers answers from the local friend store when it holds enough friends and otherwise
 * fetches from the server. The cancelers that QBContacts returns are not kept.
 */
package com.jalbenia.im.contacts;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.jalbenia.im.contacts.callbacks.FriendsStatusCallBack;
import com.jalbenia.im.contacts.model.QBContact;
import com.jalbenia.im.contacts.model.QBFriendsRequest;
import com.jalbenia.im.contacts.model.QBIsEachFriend;
import com.jalbenia.im.contacts.model.QBRegistInvite;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.PinyinComparator;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.db.LocalContactsDbManager;
import com.jalbenia.im.db.QbFriendsRequestDbManager;
import com.jalbenia.im.db.QbUsersDbManager;
import com.google.gson.Gson;

import internet.callback.QBEntityCallback;
import internet.request.QBPagedRequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 通讯模块接口
 **/
public class WeMeetingContactsManager {

    /**
     * The callback classes use it as the prefix of their logout reasons.
     */
    static final String TAG = WeMeetingContactsManager.class.getSimpleName();
    private static WeMeetingContactsManager instance = null;
    /**
     * Starts null and is set only by init. The callback classes and most methods here pass it to
     * the database managers' getInstance.
     */
    Context context = null;

    private WeMeetingContactsManager() {

    }

    public static WeMeetingContactsManager getInstance() {

        // Created on the first call and reused afterwards, so all callers share one context field.
        if (instance == null) {
            instance = new WeMeetingContactsManager();
        }
        return instance;
    }

    /**
     * 初始化
     **/
    public void init(Context context) {

        // Keeping the application context rather than the one passed in stops the long-lived
        // singleton from holding a short-lived Activity context.
        this.context = context.getApplicationContext();
    }

    /**
     * 获取公司内用户信息
     **/
    public void getCompanyUserInfo(String s, final QBEntityCallback callback) {

        QBContacts.getCompanyUserInfo(s, callback);
    }

    /**
     * 获取所要添加的聊天用户的详细信息
     **/
    public void getContacts(List<String> phoneNumberList, final QBEntityCallback<ArrayList<QBUser>> callback) {

        QBContacts.getContacts(phoneNumberList, callback);
    }

    /**
     * 上传通迅录
     **/
    public void saveContacts(List<QBContact> qbContacts,String accountId, final QBEntityCallback callback) {

        // The accountId argument is passed where QBContacts expects a token.
        QBContacts.saveContacts(qbContacts,accountId, callback);
    }

    /**
     * 删除通迅录
     **/
    public void deleteContacts(List<QBContact> qbContacts,  String accountId,  final QBEntityCallback callback) {

        QBContacts.deleteContacts(qbContacts,accountId, callback);
    }

    /**
     * 发送邀请码
     **/
    public void sendInvite(String phoneNumberT, QBEntityCallback callback) {

        QBContacts.sendInvite(phoneNumberT, callback);
    }

    /**
     * 获取邀请我的人的信息
     **/
    public void getInviters(String accountId,  QBEntityCallback<QBRegistInvite> callback) {

        QBContacts.getInviters(accountId, callback);
    }

    /**
     * 加载好友的方法
     **/
    public void loadUsers( long updateDate, final QBEntityCallback<ArrayList<QBUser>> callback) {

        ArrayList<QBUser> users = new ArrayList<>();
        users.addAll(QbUsersDbManager.getInstance(context).getAllFriends());
        Log.d("friendSize--", String.valueOf(users.size()));
        Log.d("friendSize--11", String.valueOf(SharedPreferencesUtil.getFriendsNum()));
        // Example: 12 stored friends against a saved count of 10 are served locally, while 8
        // against 10, or an empty store, go to the server. On the local path the callback runs
        // synchronously, inside this call.
        if (users.size() > 0 && users.size() >= SharedPreferencesUtil.getFriendsNum()) {

            Collections.sort(users, new PinyinComparator());
            callback.onSuccess(users, new Bundle());
        } else {

            // The full list is requested with a null page builder; LoadUsersCallback stores the
            // result and refreshes the saved count.
            QBContacts.getFriendsFromServer(updateDate, null).performAsync(new LoadUsersCallback(this, callback));
        }
    }

    /**
     * 获取好友
     **/
    public void getFriendsFromServer(long updateDate, QBPagedRequestBuilder pagedRequestBuilder, final QBEntityCallback<ArrayList<QBUser>> callback) {

        // Unlike loadUsers, this always goes to the server, and FriendsPageCallback saves a count
        // taken from the page rather than from the store.
        QBContacts.getFriendsFromServer(updateDate, pagedRequestBuilder).performAsync(new FriendsPageCallback(this, callback));
    }

    /**
     * 读取本地好友
     **/
    public ArrayList<QBUser> getFriendsFromDb(Context context) {

        // Uses the context argument, not the one stored by init.
        return QbUsersDbManager.getInstance(context).getAllFriends();
    }

    /**
     * 添加好友
     **/
    public void addFriend(final String applicantId, final String applicantAccountId, final String friendRequestDescription, final QBEntityCallback callback) {

        // applicantId is also the key that AddFriendCallback uses for its local status updates.
        QBContacts.addFriend(applicantId, applicantAccountId, friendRequestDescription, new AddFriendCallback(this, applicantId, callback));
    }

    /** 同意添加好友 **/
    public void acceptFriendRequest(String applicantId, String friendRequestDescription,QBEntityCallback callback) {

        // The applicant id fills the request-id slot and the status string is fixed at "1";
        // AcceptFriendCallback then marks the user FRIEND locally.
        QBContacts.updateFriendStatus(applicantId, "1",friendRequestDescription, new AcceptFriendCallback(this, applicantId, callback));
    }

    /**
     * 删除好友
     **/
    public void unFriend(final String applicantId, final QBEntityCallback callback) {

        QBContacts.unFriend(applicantId, new UnFriendCallback(this, applicantId, callback));
    }

    /**
     * 查看好友信息
     **/
    public void getFriendInfo(final QBUser user, final FriendsStatusCallBack callback) {

        // The user's own id is both the request parameter and the key for every local update. The
        // three managers are fetched with the current context before the request is sent.
        final String applicantId = user.getId();
        final QbUsersDbManager usersDBMngr = QbUsersDbManager.getInstance(context);
        final LocalContactsDbManager localContactsDbManager= LocalContactsDbManager.getInstance(context);
        final QbFriendsRequestDbManager friendsRequestDbManager = QbFriendsRequestDbManager.getInstance(context);
        QBContacts.getFriendInfo(applicantId, new FriendInfoCallback(this, user, usersDBMngr, applicantId, localContactsDbManager, callback,
                friendsRequestDbManager));
    }

    /**
     * 从json格式中取出MsgData
     **/
    public QBFriendsRequest.FriendRequestDatasBean buildRequestDataFromJSONObject(JSONObject jsonObject) {

        // The msgData field holds JSON text inside the outer object, so it is read as a string and
        // then parsed again with Gson into the request bean.
        String msgData = jsonObject.optString("msgData");
        QBFriendsRequest.FriendRequestDatasBean requestDatasBean = new Gson().fromJson(msgData, QBFriendsRequest.FriendRequestDatasBean.class);
        return requestDatasBean;
    }

    /**
     * 注册
     **/
    public void registRecommend(QBEntityCallback callback) {

        QBContacts.registRecommend(callback);
    }

    /**
     * 结果是否互为好友
     **/
    public void isEachFriend(final String applicantId, final QBEntityCallback<QBIsEachFriend> callback) {

        QBContacts.isEachFriend(applicantId, new IsEachFriendCallback(this, applicantId, callback));
    }

    /**
     * 更新好友关系
     **/
    public void updateFriendStatus(String applicantId, String status, String description, final QBEntityCallback callback) {

        // Passes the caller's callback straight through, so unlike acceptFriendRequest, no local
        // store is changed.
        QBContacts.updateFriendStatus(applicantId, status, description, callback);

    }

    /**
     * 好友备注修改
     **/
    public void updateFriendMemo(final String applicantId, final String applicantAccountId, final String friendRequestDescription, final QBEntityCallback callback) {
        // The user store gets applicantId and applicantAccountId before the request is sent; the
        // description goes only to the server.
        QbUsersDbManager.getInstance(context).updateUserMemo(applicantId,applicantAccountId);
        QBContacts.updateFriendMemo(applicantId, applicantAccountId, friendRequestDescription, callback);
    }

    /** 可能认识的好友 **/
    public void getRecommendFriends(String id,final QBEntityCallback<ArrayList<QBUser>> callback) {

        // The list goes straight to the caller with no local storage.
        QBContacts.getRecommendFriends(id, callback);
    }
}
