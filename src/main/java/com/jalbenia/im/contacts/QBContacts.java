/*
 * Static entry points for the contacts web requests. Each method except getFriendsFromServer
 * builds one query from its arguments, starts it with performAsync and the given callback, and
 * returns a QBRequestCanceler wrapping that query so the caller can stop it. getFriendsFromServer
 * instead returns the query as an unstarted Performer, leaving the caller to pick the callback and
 * start it. Replies go to the callback as given, and nothing is stored locally here.
 */
package com.jalbenia.im.contacts;

import com.jalbenia.im.auth.query.RegisterRecommendationUserQuery;
import com.jalbenia.im.auth.query.UpdateFriendSchemasQuery;
import com.jalbenia.im.contacts.model.QBContact;
import com.jalbenia.im.contacts.query.FindUserByAppIdQuery;
import com.jalbenia.im.contacts.query.FriendInfoRequest;
import com.jalbenia.im.contacts.query.FriendShipPagedQuery;
import com.jalbenia.im.contacts.query.GetInviterQuery;
import com.jalbenia.im.contacts.query.IsEachFriendRequest;
import com.jalbenia.im.contacts.query.RecommendationQuery;
import com.jalbenia.im.contacts.query.RemoveContactsQuery;
import com.jalbenia.im.contacts.query.RemoveFriendQuery;
import com.jalbenia.im.contacts.query.SaveContactsQuery;
import com.jalbenia.im.contacts.query.SendFriendRequestQuery;
import com.jalbenia.im.contacts.query.SendInvitationQuery;
import com.jalbenia.im.contacts.query.UpdateFriendRequestStatusQuery;
import com.jalbenia.im.contacts.query.ContactsByIdsRequest;
import com.jalbenia.im.core.BaseService;

import internet.QBRequestCanceler;
import internet.callback.QBEntityCallback;
import internet.request.QBPagedRequestBuilder;
import internet.server.Performer;

import java.util.List;

public class QBContacts extends BaseService {

    /**
     * 获取公司内用户信息
     **/
    public static QBRequestCanceler getCompanyUserInfo(String accounts, final QBEntityCallback callback) {

        // The accounts string goes to FindUserByAppIdQuery as one value, not as a list.
        FindUserByAppIdQuery query = new FindUserByAppIdQuery(accounts);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
    /**
     * 获取用户信息
     **/
    public static QBRequestCanceler getContacts(List<String> accountIds, final QBEntityCallback callback) {

        // Unlike getCompanyUserInfo, this takes a list of ids and sends them all in a single
        // ContactsByIdsRequest.
        ContactsByIdsRequest query = new ContactsByIdsRequest(accountIds);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 存储本地通讯录到后台
     **/
    public static QBRequestCanceler saveContacts(List<QBContact> qbContacts, String token, final QBEntityCallback callback) {

        // The token travels with the contact list; WeMeetingContactsManager passes its accountId
        // argument here.
        SaveContactsQuery query = new SaveContactsQuery(qbContacts, token);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 删除本地通讯录到后台
     **/
    public static QBRequestCanceler deleteContacts(List<QBContact> qbContacts, String token, final QBEntityCallback callback) {

        // Takes the same arguments as saveContacts but builds a RemoveContactsQuery.
        RemoveContactsQuery query = new RemoveContactsQuery(qbContacts, token);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /** 可能认识的好友 **/
    public static QBRequestCanceler getRecommendFriends(String id, final QBEntityCallback callback) {

        // WeMeetingContactsManager forwards its caller's id here unchanged.
        RecommendationQuery query = new RecommendationQuery(id);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 发送邀请码
     **/
    public static QBRequestCanceler sendInvite(String phoneNumberT, QBEntityCallback callback) {

        // Sends one invitation to the single phone-number string given.
        SendInvitationQuery query = new SendInvitationQuery(phoneNumberT);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 获取邀请我的人
     **/
    public static QBRequestCanceler getInviters(String id, QBEntityCallback callback) {

        // WeMeetingContactsManager types this callback as QBEntityCallback of QBRegistInvite.
        GetInviterQuery query = new GetInviterQuery(id);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 分页获取好友
     *
     * @param pagedRequestBuilder 分页信息
     * @return 好友信息
     **/
    public static Performer getFriendsFromServer(long date, QBPagedRequestBuilder pagedRequestBuilder) {

        // Only builds the query, and nothing is sent until the caller calls performAsync.
        // WeMeetingContactsManager does this with its own wrapping callbacks: loadUsers passes
        // null for the page builder, and getFriendsFromServer passes its caller's builder.
        return new FriendShipPagedQuery(date, pagedRequestBuilder);
    }

    /**
     * 添加好友
     *
     * @param applicantId        被添加的用户ID
     * @param applicantAccountId 被添加的用户账号
     * @param friendRequestDescription  备注
     **/
    public static QBRequestCanceler addFriend(String applicantId, String applicantAccountId, String friendRequestDescription, QBEntityCallback callback) {

        // The callback is used as given. WeMeetingContactsManager passes an AddFriendCallback so
        // that the local stores are updated.
        SendFriendRequestQuery query = new SendFriendRequestQuery(applicantId, applicantAccountId, friendRequestDescription);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 删除好友
     **/
    public static QBRequestCanceler unFriend(String applicantId, QBEntityCallback callback) {

        // Local cleanup after removal is left to the callback, which WeMeetingContactsManager
        // supplies as an UnFriendCallback.
        RemoveFriendQuery query = new RemoveFriendQuery(applicantId);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }

    /**
     * 注册
     **/
    public static QBRequestCanceler registRecommend(QBEntityCallback callback){

        // Takes no arguments, so the query carries nothing from the caller.
        RegisterRecommendationUserQuery query = new RegisterRecommendationUserQuery();
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
    /** 是否互为好友 **/
    public static QBRequestCanceler isEachFriend(String applicantIds, final QBEntityCallback callback) {
        // Handling of the result, including the store update, comes from the callback;
        // WeMeetingContactsManager supplies an IsEachFriendCallback.
        IsEachFriendRequest query = new IsEachFriendRequest(applicantIds);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
    /**查看好友信息**/
    public static QBRequestCanceler getFriendInfo(String applicantId, final QBEntityCallback callback){

        // Reached through WeMeetingContactsManager.getFriendInfo, whose FriendInfoCallback expects
        // a FriendStatusEntity reply.
        FriendInfoRequest query = new FriendInfoRequest(applicantId);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
    /**更新好友关系**/
    public static QBRequestCanceler updateFriendStatus(String friendRequestId, String friendRequestStatus,String friendRequestDescription ,  final QBEntityCallback callback) {
        // All three strings go to the query unchanged. acceptFriendRequest passes an applicant id
        // as friendRequestId and the status "1".
        UpdateFriendRequestStatusQuery query = new UpdateFriendRequestStatusQuery(friendRequestId, friendRequestStatus, friendRequestDescription);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
    /**修改好友备注**/
    public static QBRequestCanceler updateFriendMemo(String applicantId, String applicantAccountId, String friendRequestDescription, final QBEntityCallback callback){
        // Sends only the memo change; WeMeetingContactsManager.updateFriendMemo does the local
        // update before calling this.
        UpdateFriendSchemasQuery query = new UpdateFriendSchemasQuery(applicantId,applicantAccountId,friendRequestDescription);
        query.performAsync(callback);
        return new QBRequestCanceler(query);
    }
}
