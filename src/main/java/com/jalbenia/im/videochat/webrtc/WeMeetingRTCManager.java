/*
 * Gives the app one entry point for video and audio calls through a single process-wide instance.
 * It wires together the call service, the RTC client, the signaling manager and the session store
 * in WebRtcSessionManager. init() must run first, since nearly every later method reads the stored
 * application context. The current session is kept both in a field here and in the shared store;
 * the setters write the store and read it back so the two stay equal. Call methods create a
 * session for a dialog, choose peer-to-peer or MCU from the dialog type, then start, accept or
 * join it. Three single-slot callback fields let the UI register for user, call-state and
 * video-track events.
 */
package com.jalbenia.im.videochat.webrtc;

import android.content.Context;
import android.util.Log;

import com.jalbenia.im.auth.QBAuth;
import com.jalbenia.im.chat.IMManager;
import com.jalbenia.im.chat.QBChatService;
import com.jalbenia.im.chat.listeners.SignalSendListener;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.SettingsUtil;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.dialog.model.QBDialogType;
import com.jalbenia.im.videochat.webrtc.callbacks.CurrentCallStateCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientSessionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCClientVideoTracksCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionConnectionCallbacks;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSessionUserCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.QBRTCSignalingCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.ServiceVideoTracksCallback;
import com.jalbenia.im.videochat.webrtc.callbacks.WeMeetingRtcManagerCallbacks;

import internet.callback.QBEntityCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeMeetingRTCManager {
    public static final String TAG = "WeMeetingRTCManager";

    /**
     * Created lazily by getInstance() and never reassigned once set.
     */
    private static WeMeetingRTCManager instance = null;
    private Context appContext;
    private RingtonePlayer ringtonePlayer;

    /**
     * Assigned in initCurrentSession(), and hasCurrentSession() reads it, so that method must run
     * before any path that reaches hasCurrentSession().
     */
    WebRtcSessionManager sessionManager;
    private QBRTCSession currentSession;

    public QBRTCSessionUserCallback sessionUserCallback;
    public CurrentCallStateCallback currentCallStateCallback;
    public ServiceVideoTracksCallback serviceVideoTracksCallback;

    /**
     * Built by initQBRTCClient or initQBRTCClientWithOutCamera; releaseCurrentSession and
     * removeSessionCallbacksListener call it directly.
     */
    QBRTCClient client;

    private WeMeetingRTCManager() {

    }

    public static WeMeetingRTCManager getInstance(){
        if (instance==null){
            instance = new WeMeetingRTCManager();
        }
        return instance;
    }

    public void init(Context context){
        // Keeps the application context rather than the one passed in, so a short-lived context
        // handed to this singleton is not held for the life of the process.
        appContext = context.getApplicationContext();
    }

    /**
     * Starts the call service for the user and, only when a session is already stored, binds the
     * three session-level callbacks to it. The client is built on the first such call, and later
     * calls only add another client session listener. With no stored session, nothing is bound and
     * no client is created.
     */
    public void initCurrentSession(QBUser user,
            QBRTCSessionConnectionCallbacks sessionConnectionCallbacks,
            QBRTCSignalingCallback signalingCallback,
            QBRTCClientSessionCallbacks sessionCallbacks,
            QBRTCClientVideoTracksCallbacks videoTracksCallbacks) {
        sessionManager = WebRtcSessionManager.getInstance(appContext);
        startCallService(user);
        if (hasCurrentSession()){
            bindSession(currentSession,
                    sessionConnectionCallbacks,
                    signalingCallback,
                    videoTracksCallbacks);
            if (client == null){
                initQBRTCClient(sessionCallbacks);
            }else{
                client.addSessionCallbacksListener(sessionCallbacks);
            }
        }
    }

    /**
     * Writes the session to the shared store and reads it back, so this field mirrors whatever the
     * store keeps.
     */
    public void setCurrentSession(QBRTCSession session) {
        WebRtcSessionManager.getInstance(appContext).setCurrentSession(session);
        currentSession = WebRtcSessionManager.getInstance(appContext).getCurrentSession();
    }

    /**
     * Refreshes the field from the shared store on every call, so sessions set elsewhere are
     * picked up.
     */
    public QBRTCSession getCurrentSession(){
        currentSession = WebRtcSessionManager.getInstance(appContext).getCurrentSession();
        return currentSession;
    }

    public QBRTCSession getSessionByDialogId(String dialogId){
         return WebRtcSessionManager.getInstance(appContext).getSession(dialogId);
    }

    private boolean hasCurrentSession(){
        currentSession = sessionManager.getCurrentSession();
        return currentSession!=null;
    }

    public void startCallService(QBUser user){
        CallService.start(appContext, user);
    }

    private void bindSession(QBRTCSession session,
            QBRTCSessionConnectionCallbacks sessionConnectionCallbacks,
            QBRTCSignalingCallback signalingCallback,
            QBRTCClientVideoTracksCallbacks videoTracksCallbacks){
        if (session!=null){
            Log.d(TAG, "Init new QBRTCSession");
            this.currentSession = session;
            this.currentSession.addSessionCallbacksListener(sessionConnectionCallbacks);
            this.currentSession.addSignalingCallback(signalingCallback);
            this.currentSession.addVideoTrackCallbacksListener(videoTracksCallbacks);
        }
    }

    /**
     * Detaches the callbacks from the session and then clears the session both here and in the
     * shared store, so getCurrentSession() afterwards returns null. Removal only works with the
     * same instances that were passed when binding. Without a current session, only the ringtone
     * is stopped.
     */
    public void releaseCurrentSession(
            QBRTCSessionConnectionCallbacks sessionConnectionCallbacks,
            QBRTCSignalingCallback signalingCallback,
            QBRTCClientSessionCallbacks userCallback,
            QBRTCClientVideoTracksCallbacks videoTracksCallbacks){
        Log.d(TAG, "Release current session");
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
        }
        if (currentSession!=null){
            currentSession.removeSessionCallbacksListener(sessionConnectionCallbacks);
            currentSession.removeSignalingCallback(signalingCallback);
            currentSession.removeVideoTrackCallbacksListener(videoTracksCallbacks);
            client.removeSessionCallbacksListener(userCallback);

            currentSession = null;
            WebRtcSessionManager.getInstance(appContext).setCurrentSession(null);
        }
    }

    /**
     * Registers the signaling and client listeners, turns on debug output and sets the timers
     * before startProcessingCalls(), so calls handled after start go through these listeners.
     */
    public void initQBRTCClient(QBRTCClientSessionCallbacks callbacks) {
        client = QBRTCClient.getInstance(appContext);

        // Busy-waits until the chat service provides a signaling manager
        QBVideoChatWebRTCSignalingManager signalingManager = null;
        while (signalingManager == null) {
            signalingManager = com.jalbenia.im.chat.QBChatService.getInstance()
                                                               .getSignalingManager();
        }
        signalingManager.addSignalingManagerListener(new RTCManagerSignalingListener(this));
        client.addClientListener(new RTCManagerClientListener(this));

        QBRTCConfig.setDebugEnabled(true);
        SettingsUtil.configRTCTimers(appContext);

        client.addSessionCallbacksListener(callbacks);
        client.startProcessingCalls();
    }

    /**
     * Same setup as initQBRTCClient but with a different signaling listener and no client listener
     * added.
     */
    public void initQBRTCClientWithOutCamera(QBRTCClientSessionCallbacks callbacks) {
        client = QBRTCClient.getInstance(appContext);
        QBVideoChatWebRTCSignalingManager signalingManager = null;
        while (signalingManager == null) {
            signalingManager = com.jalbenia.im.chat.QBChatService.getInstance()
                                                               .getSignalingManager();
        }
        signalingManager.addSignalingManagerListener(new RTCManagerNoCameraSignalingListener(this));
        QBRTCConfig.setDebugEnabled(true);
        SettingsUtil.configRTCTimers(appContext);
        client.addSessionCallbacksListener(callbacks);
        client.startProcessingCalls();
    }

    /**
     * Both hang-up methods send an empty info map and differ only in the flag passed; each does
     * nothing when no session is current.
     */
    public void hangUpCurrentSession(){
        if (currentSession!=null){
            currentSession.hangUp(new HashMap<>(),true);
        }
    }

    public void hangUpYourSelf(){
        if (currentSession!=null){
            currentSession.hangUp(new HashMap<>(),false);
        }
    }

    public void startCall(ArrayList<String> usersIds, boolean videoCall, QBChatDialog createMeetingDialog){
        // Removes the current user's id from the list, which changes the caller's list in place.
        usersIds.remove(IMManager.getCurrentUser().getId());
        QBRTCTypes.QBConferenceType qbConferenceType;
        Log.e(TAG, "startCall createMeetingDialog.getType()==="+createMeetingDialog.getType());
        // A PRIVATE dialog yields a peer-to-peer type and any other dialog type yields MCU; for
        // example, a group dialog with videoCall false gives QB_CONFERENCE_TYPE_MCU_AUDIO.
        if(QBDialogType.PRIVATE.equals(createMeetingDialog.getType())){
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_AUDIO;
        }else {
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_AUDIO;
        }

        QBRTCSession   newSessionWithOpponents = QBRTCClient.getInstance(appContext)
                                                               .createNewSessionWithOpponents(createMeetingDialog, usersIds, qbConferenceType);

        // Only creates and stores the session; nothing is sent until startCall() with no arguments
        // runs on it.
        WebRtcSessionManager.getInstance(appContext).setCurrentSession(newSessionWithOpponents);
        currentSession = WebRtcSessionManager.getInstance(appContext).getCurrentSession();

    }

    public void acceptCall(ArrayList<String> usersIds, boolean videoCall, QBChatDialog createMeetingDialog){
        usersIds.remove(IMManager.getCurrentUser().getId());
        QBRTCTypes.QBConferenceType qbConferenceType;
        if(createMeetingDialog.getType().equals(QBDialogType.PRIVATE)){
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_AUDIO;
        }else {
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_AUDIO;
        }

        QBRTCSession newSessionWithOpponents = QBRTCClient.getInstance(appContext)
                .createNewSessionWithOpponents(createMeetingDialog, usersIds, qbConferenceType);
        WebRtcSessionManager.getInstance(appContext).setCurrentSession(newSessionWithOpponents);
        currentSession = WebRtcSessionManager.getInstance(appContext).getCurrentSession();
        // Video calls are accepted on the newly created session, while audio calls are started on
        // it instead.
        if (videoCall){
            currentSession.acceptCall(null);
        }else{
            currentSession.startCall(null);
        }
    }

    public void joinCall(ArrayList<String> usersIds, boolean videoCall, QBChatDialog createMeetingDialog){
        usersIds.remove(IMManager.getCurrentUser().getId());
        QBRTCTypes.QBConferenceType qbConferenceType;
        if(createMeetingDialog.getType().equals(QBDialogType.PRIVATE)){
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_P2P_AUDIO;
        }else {
            qbConferenceType = videoCall ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_VIDEO
                    : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_MCU_AUDIO;
        }

        QBRTCSession newSessionWithOpponents = QBRTCClient.getInstance(appContext)
                .createNewSessionWithOpponents(createMeetingDialog, usersIds, qbConferenceType);
        WebRtcSessionManager.getInstance(appContext).setCurrentSession(newSessionWithOpponents);
        currentSession = WebRtcSessionManager.getInstance(appContext).getCurrentSession();
        // Unlike startCall, this creates the session and joins it straight away.
        currentSession.join(null);
    }

    /**
     * This method and the four after it delegate to the stored session and do not check it for
     * null, so a current session must be set first.
     */
    public void inviteUser(List<String> usersIds){
        currentSession.inviteUsers(null, usersIds);
    }

    public void startCall(){
        currentSession.startCall(null);
    }

    public void acceptCall(){
        currentSession.acceptCall(null);
    }

    public void join(){
        currentSession.join(null);
    }

    public void rejectCall(){
        currentSession.rejectCall(null);
    }

    public void verifyIms(QBEntityCallback sessionCallback){
        // Starts an auth session and reports the outcome through the given callback.
        QBAuth.startSession(sessionCallback);
    }

    public boolean isConversation(){
        return WebRtcSessionManager.getInstance(appContext).isConversation();
    }

    public void addWeMeetingRtcManagerCallbacks(WeMeetingRtcManagerCallbacks weMeetingRtcManagerCallbacks){
        WebRtcSessionManager.getInstance(appContext).addWeMeetingRtcManagerCallbacks(weMeetingRtcManagerCallbacks);
    }
    
    public void removeWeMeetingRtcManagerCallbacks(WeMeetingRtcManagerCallbacks weMeetingRtcManagerCallbacks){
        WebRtcSessionManager.getInstance(appContext).removeWeMeetingRtcManagerCallbacks(weMeetingRtcManagerCallbacks);
    }

    /*
    * RTC user callback
    * */
    public void addRTCSessionUserCallback(QBRTCSessionUserCallback callback) {
        // Each callback slot holds one listener: adding replaces the previous one, and removing
        // clears the slot whatever argument is passed.
        sessionUserCallback = callback;
    }

    public void removeRTCSessionUserCallback(QBRTCSessionUserCallback callback) {
        sessionUserCallback = null;
    }

    public QBRTCSessionUserCallback getRTCSessionUserCallback(){
        return sessionUserCallback;
    }

    public boolean checkRTCSessionUserCallback(){
        // Returns true when no user callback is registered; the other two check methods follow the
        // same rule.
        return sessionUserCallback == null;
    }

    /*
    * Current call callback
    * */
    public void addCurrentCallStateCallback(CurrentCallStateCallback callback) {
        currentCallStateCallback = callback;
    }

    public void removeCurrentCallStateCallback(CurrentCallStateCallback callback) {
        currentCallStateCallback = null;
    }

    public CurrentCallStateCallback getCurrentCallStateCallback(){
        return currentCallStateCallback;
    }

    public boolean checkCurrentCallStateCallback(){
        return currentCallStateCallback == null;
    }

    /*
    * Video RTC track callback
    * */
    public void addServiceVideoTracksCallback(ServiceVideoTracksCallback callback) {
        serviceVideoTracksCallback = callback;
    }

    public void removeServiceVideoTracksCallback(ServiceVideoTracksCallback callback) {
        serviceVideoTracksCallback = null;
    }

    public ServiceVideoTracksCallback getServiceVideoTracksCallback(){
        return serviceVideoTracksCallback;
    }

    public boolean checkServiceVideoTracksCallback(){
        return serviceVideoTracksCallback == null;
    }

    public void setSignalSendListener(SignalSendListener signalSendListener){
        // Reads the signaling manager once without waiting, so it must already exist, unlike in
        // the init methods, which loop until it does.
        QBVideoChatWebRTCSignalingManager signalManager = QBChatService.getInstance().getSignalingManager();
        signalManager.setSignalSendListener(signalSendListener);
    }

    public void removeSessionCallbacksListener(QBRTCClientSessionCallbacks callbacks){
        // Needs the client created by one of the init methods first.
        client.removeSessionCallbacksListener(callbacks);
    }

    public static WebRtcSessionManager getSessionManager(Context context){
        // Static shortcut that takes its own context, so it does not depend on init() having run.
        return WebRtcSessionManager.getInstance(context);
    }

}
