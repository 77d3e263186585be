package com.jalbenia.im.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalbenia.im.chat.callbacks.QBFileEntityCallback;
import com.jalbenia.im.chat.listeners.MessageListener;
import com.jalbenia.im.chat.listeners.MessageSendListener;
import com.jalbenia.im.chat.listeners.SocketConnectionListener;
import com.jalbenia.im.chat.query.RevokeMessageQuery;
import com.jalbenia.im.chat.model.PartPostFileEntity;
import com.jalbenia.im.chat.model.PostFileEntity;
import com.jalbenia.im.chat.model.QBChatMessage;
import com.jalbenia.im.contacts.model.MessageRecords;
import com.jalbenia.im.contacts.model.QBUser;
import com.jalbenia.im.core.utils.BroadcastManager;
import com.jalbenia.im.log.FileUtils;
import com.jalbenia.im.core.utils.SharedPreferencesUtil;
import com.jalbenia.im.core.utils.Toaster;
import com.jalbenia.im.core.utils.UserManager;
import com.jalbenia.im.db.FilesDbManager;
import com.jalbenia.im.db.MessageDbManager;
import com.jalbenia.im.db.QbDialogDbManager;
import com.jalbenia.im.dialog.SyncDialogUtils;
import com.jalbenia.im.dialog.model.QBChatDialog;
import com.jalbenia.im.users.model.QBUserFile;

import internet.callback.QBEntityCallback;
import internet.exception.QBResponseException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class IMManager {
	/**
	 * Used as the source tag when a 10004 error forces a logout.
	 */
	static final String TAG = IMManager.class.getSimpleName();
	private static IMManager instance = null;
	Context context = null;
	/**
	 * Counts the per-dialog message requests started by updateMessages(callback). It is read to
	 * decide whether any were started.
	 */
	public int requestDialogsCount = 0;

	private IMManager() {

	}

	/**
	 * Lazy singleton. The lock is taken on every call, so two threads can never create two
	 * instances.
	 */
	public static synchronized IMManager getInstance() { // 对同步方法增加锁的操作
		if (null == instance) {
			instance = new IMManager();
		}
		return instance;
	}

	/**
	 * 封装的应用内部使用用户对象，内存中无用户时，使用SP中保留的用户信息
	 *
	 * @return
	 */
	public static QBUser getCurrentUser() {
		// The user held in memory wins. The stored copy is used only when memory has none.
		return QBChatService.getInstance().getCurrentUser() == null
			? SharedPreferencesUtil.getQbUser()
			: QBChatService.getInstance().getCurrentUser();
	}

	public static QBUser getCurrentUserSp() {
		return SharedPreferencesUtil.getQbUser();
	}

	/**
	 * Keeps only the application context, so no Activity is held by this singleton. The methods
	 * that read context need init to have run first.
	 */
	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * 上传头像
	 *
	 * @param file     文件
	 * @param fileName 文件名称
	 * @param callback 回调
	 */
	public void postAvatar(File file, String fileName, final QBEntityCallback<PostFileEntity> callback) {
		// The server knows a file by its content hash, not by its name.
		String hashCode = null;
		try {
			hashCode = FileUtils.fileDigest(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		ChatRequests.uploadIcon(file, hashCode, callback);
	}

	/**
	 * 注册分片文件生成相关属性
	 *
	 * @param fileId   定义的文件ID唯一
	 * @param fileName 上传后的文件名
	 * @param numPart  分片数
	 * @param dialogId 所要发送会话的ID
	 * @param sumSize  文件大小
	 * @param md5      文件md5值
	 * @param callback 回调
	 */
	public void partPostFileRegist(String fileId, String fileName, int numPart, String dialogId, long sumSize, String md5, final QBEntityCallback<PartPostFileEntity> callback) {
		ChatRequests.getSplitDetailForMessage(dialogId, fileId, numPart, fileName, sumSize, md5, callback);
	}

	/**
	 * 分片文件上传
	 *
	 * @param file     文件
	 * @param fileId   定义的文件ID唯一
	 * @param fileName 上传后的文件名
	 * @param i        当前是第几个分片包
	 * @param callback 进度回调
	 */
	public void partPostFile(File file, String fileId, String fileName, int i, final QBEntityCallback<PartPostFileEntity> callback) {
		// i is zero-based, but the upload takes a one-based part number. For example, i = 0 sends
		// part 1 and i = 4 sends part 5.
		ChatRequests.splitUpload(file, fileId, fileName, i + 1, callback);
	}

	/**
	 * 构建文本类型的信息
	 *
	 * @param dialogId    会话ID
	 * @param defaultText 文本内容
	 */
	public QBChatMessage buildTextMessage(String dialogId, String defaultText) {
		return QBChatService.getInstance().createTextMessage(dialogId, defaultText);
	}

	/**
	 * 发送文本信息
	 *
	 * @param message  信息
	 * @param callback 回调
	 */
	public void sendTextMessage(QBChatMessage message, final MessageSendListener callback) {
		// Text messages go out with the type string "message". Custom messages use "undifine"
		// through the same call, so the string is what tells them apart.
		QBChatService.getInstance().sendTypedMessage("message", message, callback);
	}

	/**
	 * 构建合并消息信息
	 *
	 * @param dialogId 会话ID
	 * @param title    主题
	 * @param list     合并信息列表
	 */
	public QBChatMessage buildMergeMessage(String dialogId, String title, List<QBChatMessage> list) {
		return QBChatService.getInstance().createCombineMessage(dialogId, title, list);
	}

	/**
	 * 发送合并消息信息
	 *
	 * @param message  信息
	 * @param callback 回调
	 */
	public void sendMergeMessage(QBChatMessage message, final MessageSendListener callback) {
		QBChatService.getInstance().sendCombineMessage(message, callback);
	}

	/**
	 * 生成语音消息
	 *
	 * @param voiceFile 文件
	 * @param duration  时长
	 * @param dialogId  会话ID
	 */
	public QBChatMessage buildVoiceMessage(File voiceFile, int duration, String dialogId) {
		return QBChatService.getInstance().createVoiceMessage(dialogId, duration, voiceFile);
	}

	/**
	 * 发送语音消息
	 *
	 * @param message   信息层
	 * @param voiceFile 文件
	 * @param dialogId  会话ID
	 * @param callback  回调
	 */
	public void sendVoiceMessage(QBChatMessage message, File voiceFile, String dialogId, final MessageSendListener callback) {
		// Voice, video and image sends all use the same temp directory from FileUtils.
		QBChatService.getInstance().sendVoice("voice", message, dialogId, voiceFile, FileUtils.getTempPath(), callback);
	}

	/**
	 * 构建短视频消息信息
	 *
	 * @param zipFile  文件
	 * @param dialogId 会话ID
	 * @param duration 时长
	 * @param attr     summary
	 */
	public QBChatMessage buildShortVideoMessage(File zipFile, String dialogId, int duration, String attr) {
		return QBChatService.getInstance().createVideoMessage(dialogId, duration, attr, zipFile);
	}

	/**
	 * 发送短视频消息信息
	 *
	 * @param chatMessage 信息层
	 * @param zipFile     文件
	 * @param dialogId    会话ID
	 * @param callback    回调
	 */
	public void sendShortVideoMessage(QBChatMessage chatMessage, File zipFile, String dialogId, final MessageSendListener callback) {
		// Short video is sent with the type string "VideoMsg", not the lowercase style used for
		// "voice".
		QBChatService.getInstance().sendVideo("VideoMsg", chatMessage, dialogId, zipFile, FileUtils.getTempPath(), callback);
	}

	/**
	 * 生成图片消息
	 *
	 * @param imageFile 图片文件
	 * @param dialogId  会话ID
	 */
	public QBChatMessage buildImageMessage(File imageFile, String dialogId) {
		return QBChatService.getInstance().createImageMessage(dialogId, imageFile);
	}

	/**
	 * 发送图片消息
	 *
	 * @param message   信息
	 * @param imageFile 图片
	 * @param dialogId  会话ID
	 * @param callback  上传回调
	 */
	public void sendImageMessage(QBChatMessage message, File imageFile, String dialogId, final MessageSendListener callback) {
		QBChatService.getInstance().sendImage(message, dialogId, imageFile, FileUtils.getTempPath(), callback);
	}

	/**
	 * 生成新的文件消息体
	 *
	 * @param dialogId 会话ID
	 * @param fileId   文件ID
	 * @param fileName 文件名称
	 * @param fileSize 文件大小
	 * @param fileMd5  文件验证
	 */
	public QBChatMessage buildNewFileMessage(String dialogId, List<String> fileId, String fileName, long fileSize,
											 String fileMd5, String extension) {
		return QBChatService.getInstance().createFileMessage(dialogId, fileId, fileName, fileSize, fileMd5, extension);
	}

	/**
	 * 发送新的文件消息体
	 *
	 * @param message  信息
	 * @param dialogId 会话ID
	 * @param fileSrc  文件路径
	 * @param callback 上传回调
	 */
	public void sendNewFileMessage(QBChatMessage message, String dialogId, String fileSrc,
								   final QBFileEntityCallback<Object> callback, final MessageSendListener listener) {
		QBChatService.getInstance().sendFile(message, FileUtils.getTempPath(), dialogId, callback, listener);
	}

	/**
	 * 生成名片消息
	 *
	 * @param user     名片人实例
	 * @param dialogId 会话ID
	 */
	public QBChatMessage buildBusinessCardMessage(QBUser user, String dialogId) {
		return QBChatService.getInstance().createContactMessage(user, dialogId);
	}

	/**
	 * 发送名片消息
	 *
	 * @param chatMessage 信息
	 * @param dialogId    会话ID
	 * @param callback    回调
	 */
	public void sendBusinessCard(QBChatMessage chatMessage, String dialogId, final MessageSendListener callback) {
		QBChatService.getInstance().sendContactCard(chatMessage, dialogId, callback);
	}

	/**
	 * 生成位置消息
	 *
	 * @param dialogId  会话ID
	 * @param longitude Longitude
	 * @param latitude  Latitude
	 */
	public QBChatMessage buildLocationMessage(String dialogId, String title, String address, double longitude,
											  double latitude) {
		return QBChatService.getInstance().createLocationMessage(dialogId, title, address, latitude, longitude);
	}

	/**
	 * 发送位置消息
	 *
	 * @param chatMessage 信息
	 * @param dialogId    会话ID
	 * @param callback    回调
	 */
	public void sendMyLocationMessage(QBChatMessage chatMessage, String dialogId, final MessageSendListener callback) {
		QBChatService.getInstance().sendLocation(chatMessage, dialogId, callback);
	}

	/**
	 * 生成文章消息
	 *
	 * @param dialogId 会话ID
	 * @param articles 文章
	 */
	public QBChatMessage buildArticleMessage(String dialogId, List<String> articles, String page_title,
											 String serial_number, String last_modified, String extension) {
		return QBChatService.getInstance().createArticleMessage(dialogId, articles, page_title, serial_number,
			last_modified, extension);
	}

	/**
	 * 发送文章消息
	 *
	 * @param chatMessage 信息
	 * @param dialogId    会话ID
	 * @param callback    回调
	 */
	public void sendArticleMessage(QBChatMessage chatMessage, String dialogId, final MessageSendListener callback) {
		QBChatService.getInstance().sendArticle(chatMessage, dialogId, callback);
	}

	/**
	 * 重发消息
	 *
	 * @param message  信息
	 * @param fielPath 文件地址
	 * @param listener 回调
	 */
	public void reSendmessage(QBChatMessage message, String fielPath, MessageSendListener listener) {
		// The message goes again to its own dialog, by its own type; its file was uploaded before.
		QBChatService.getInstance().sendMessageByType(message, message.getDialogId(), listener);
	}

	/**
	 * 撤回信息
	 *
	 * @param messageId 信息Id
	 * @param callback  回调
	 */
	public void revokeMessage(String messageId, QBEntityCallback callback) {
		new RevokeMessageQuery(messageId).performAsync(callback);
	}

	/**
	 * 发送未定义的信息类型
	 *
	 * @param dialogId    会话ID
	 * @param MessageType 信息类型
	 * @param text        备注
	 * @param extra       附加参数
	 * @param chatMessage 信息体
	 * @param listener    回调
	 */
	public void sendUndifineMessage(String dialogId, String MessageType, String text, JSONObject extra, QBChatMessage chatMessage, final MessageSendListener listener) {
		QBChatService.getInstance().sendOutgoingMessage(dialogId, MessageType, text, extra, chatMessage, listener);
	}

	/********************************** Socket操作 ********************************************/
	/**
	 * 根据管道添加长链接监听
	 *
	 * @param SocketConnectionListener 监听器
	 */
	public void addSocketListener(SocketConnectionListener SocketConnectionListener) {
		QBChatService.getInstance().addSocketConnectionListener(SocketConnectionListener);
	}

	/**
	 * 删除长链接监听器
	 *
	 * @param SocketConnectionListener 监听器
	 */
	public void removeSocketListener(SocketConnectionListener SocketConnectionListener) {
		QBChatService.getInstance().removeSocketConnectionListener(SocketConnectionListener);
	}

	/********************************** 信息监听操作 ********************************************/
	/**
	 * 添加信息流监听
	 *
	 * @param listener 监听
	 */
	public void addMessageListener(MessageListener listener) {
		QBChatService.getInstance().addMessageListener(listener);
	}

	/**
	 * 移除指定信息监听
	 *
	 * @param listener 监听
	 */
	public void removeMessageListener(MessageListener listener) {
		QBChatService.getInstance().removeMessageListener(listener);
	}

	/**
	 * 移除全部消息监听
	 */
	public void clearMessageListener() {
		QBChatService.getInstance().clearMessageListeners();
	}

	/**
	 * 长链接启动更新信息
	 *
	 * @param callback 回调
	 */
	public void updateMessages(final QBEntityCallback callback) {
		// The Handler binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread. The 3 * 1000 ms delay runs the sync 3 seconds
		// after the call.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The sync runs on its own thread so the database reads and requests below stay
				// off the thread that posted it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// This thread gets its own Looper so that anything created here which
						// needs one (handlers, toasts) can work. The same Looper keeps the thread
						// alive for the request callbacks.
						Looper.prepare();
						final Looper looper = Looper.myLooper();
						final AtomicInteger pending = new AtomicInteger(1);
						requestDialogsCount = 0;

						// Only dialogs that are stored locally and have an empty last message are
						// fetched. Unknown ids and dialogs that already have a last message are
						// skipped.
						for (String dialogId : SyncDialogUtils.getInstance(context).getRequestDialogs()) {
							QBChatDialog chatDialog = QbDialogDbManager.getInstance(context).getDialogById(dialogId);
							if (chatDialog != null && TextUtils.isEmpty(chatDialog.getLastMessage())) {
								// Counts this call's requests; it starts again from zero on each
								// call.
								requestDialogsCount++;
								pending.incrementAndGet();
								// The arguments are dialogId, limit "15", type "0" and no
								// lastMessageId: the latest 15 messages of each dialog.
								SyncDialogUtils.getInstance(context).updateDialogMessage(dialogId, "15", "0", "", new QBEntityCallback<MessageRecords>() {
									@Override
									public void onSuccess(MessageRecords object, Bundle requestParams) {
										// The progress broadcast is sent on both success and
										// error, so a listener hides its progress whatever the
										// outcome.
										BroadcastManager.getInstance(context).sendBroadcast("hideProgress");
										ArrayList<QBChatMessage> messages = object.getMessageList();
										// A null or empty page skips the database write. The
										// caller's onSuccess still fires.
										if (null != messages && messages.size() > 0) {
											MessageDbManager.getInstance(context).saveAllMessagesRead(messages);
										}
										// onSuccess and onError fire once per requested dialog,
										// not once for the whole sync. A caller can be notified
										// several times.
										callback.onSuccess(null, null);
										if (pending.decrementAndGet() == 0) {
											looper.quit();
										}
									}

									@Override
									public void onError(QBResponseException responseException, Bundle requestParams) {
										BroadcastManager.getInstance(context).sendBroadcast("hideProgress");
										// Error code 10004 logs the user out first. The toast and
										// onError below still run afterwards.
										if (10004 == responseException.getErrorCode()) {
											UserManager.logout(context, TAG);
										}
										// A server error with no message falls back to a fixed
										// toast text, so the user is never shown an empty toast.
										if (TextUtils.isEmpty(responseException.getMessage())) {
											Toaster.shortToast("服务器异常");
										} else {
											Toaster.shortToast(responseException.getMessage());
										}
										callback.onError(responseException, requestParams);
										if (pending.decrementAndGet() == 0) {
											looper.quit();
										}
									}
								});
							}
						}

						// If no dialog needed a request, no callback would ever fire. So this
						// clears the syncing flag and reports success directly.
						if (requestDialogsCount == 0) {
							SyncDialogUtils.getInstance(context).syncing = false;
							callback.onSuccess(null, null);
						}
						if (pending.decrementAndGet() == 0) {
							looper.quit();
						}

						// loop() blocks until this thread's Looper is quit. clearAll below runs
						// only after that, never while requests may still be delivering.
						Looper.loop();

						SyncDialogUtils.getInstance(context).clearAll();
						SyncDialogUtils.getInstance(context).syncing = false;
					}
				}).start();
			}
		}, 3 * 1000);
	}

	/**
	 * 单会话更新
	 *
	 * @param dialogId 会话ID
	 * @param perPage  分页总数
	 * @param page     当前页
	 * @param type     排序
	 * @param callback 回调
	 */
	public void updateMessages(String dialogId, String perPage, String page, String type, QBEntityCallback callback) {
		// page is the message the records start from: the request takes limit, type, lastMessageId.
		SyncDialogUtils.getInstance(context).updateDialogMessage(dialogId, perPage, type, page, callback);
	}

	/**
	 * 根据日期段获取所要的信息
	 *
	 * @param limit    条数
	 * @param dateSent 日期段
	 */
	public static ArrayList<QBChatMessage> getOldMessageByDateSent(Context context, String dialogId, Long dateSent, int limit) {
		return MessageDbManager.getInstance(context).getOldMessageByDateSent(dialogId, dateSent, limit);
	}

	/**
	 * 根据信息ID到数据库获取信息
	 *
	 * @param context   上下文
	 * @param messageId 信息ID
	 */
	public static QBChatMessage getMessageById(Context context, String messageId) {
		return MessageDbManager.getInstance(context).getMessageByMessageId(messageId);
	}

	/**
	 * 获取单会话所有信息
	 *
	 * @param context  上下文
	 * @param dialogId 会话ID
	 */
	public static ArrayList<QBChatMessage> getAllMessagesByDialog(Context context, String dialogId) {
		return MessageDbManager.getInstance(context).getAllMessagesByDialog(dialogId);
	}

	/********************************** 扩展操作 ********************************************/

	/**
	 * 构建自定义信息
	 */
	public QBChatMessage buildCustomMessage(String dialogId, String attr, int typePermission) {
		return QBChatService.getInstance().createTypedMessage(dialogId, attr, typePermission);
	}

	/**
	 * 发送自定义信息
	 *
	 * @param customMessage 自定义实体
	 * @param callback      回调
	 */
	public void sendCustomMessage(QBChatMessage customMessage, final MessageSendListener callback) {
		QBChatService.getInstance().sendTypedMessage("undifine", customMessage, callback);
	}

	/********************************** 文件盘操作 ******************************************/

	/**
	 * 分类拉取文件列表
	 */
	public void getFileByPage(int type, String dialogId, int order, int page, int pageSize, final QBEntityCallback callback2) {
		// Non-empty results are cached in the file database before the caller is told. A null or
		// empty list is passed on unchanged without a write.
		ChatRequests.findAllFiles(order, dialogId, type, page, pageSize, new QBEntityCallback<List<QBUserFile>>() {
			@Override
			public void onSuccess(final List<QBUserFile> files, Bundle args) {
				if (null != files && files.size() > 0) {
					FilesDbManager.getInstance(context).saveAllFiles(files, false);
				}
				callback2.onSuccess(files, args);
			}

			@Override
			public void onError(QBResponseException errors, Bundle params) {
				callback2.onError(errors, params);
			}
		});
	}

	/**
	 * 文件关键字查找
	 */
	public void getFileByKeyWord(String keyWords, int type, String dialogId, int order, int page, int pageSize, final QBEntityCallback callback) {
		// This has the same caching rule as getFileByPage: only non-empty keyword results are
		// saved, and the caller always gets the list as returned.
		ChatRequests.findFilesByWord(keyWords, order, dialogId, type, page, pageSize, new QBEntityCallback<List<QBUserFile>>() {
			@Override
			public void onSuccess(List<QBUserFile> list, Bundle args) {
				if (null != list && list.size() > 0) {
					FilesDbManager.getInstance(context).saveAllFiles(list, false);
				}
				callback.onSuccess(list, args);
			}

			@Override
			public void onError(QBResponseException errors, Bundle params) {
				callback.onError(errors, params);
			}
		});
	}

	/**
	 * 批量删除
	 */
	public void deleteFile(List<String> fileIds, final QBEntityCallback callback) {
		ChatRequests.bulkDeleteFiles(fileIds, new QBEntityCallback<List<QBUserFile>>() {
			@Override
			public void onSuccess(List<QBUserFile> files, Bundle args) {
				callback.onSuccess(files, args);
			}

			@Override
			public void onError(QBResponseException errors, Bundle params) {
				callback.onError(errors, params);
			}
		});
	}

	/**
	 * 下载文件
	 */
	public void downloadFile(final String fileId, String fileUrl, final QBEntityCallback callback) {
		// ChatRequests.downloadFile takes the URL first and the id second, the reverse of this
		// method's own order.
		ChatRequests.downloadFile(fileUrl, fileId, new QBEntityCallback() {
			@Override
			public void onSuccess(Object object, Bundle args) {
				callback.onSuccess(object, args);
			}

			@Override
			public void onError(QBResponseException errors, Bundle params) {
				callback.onError(errors, params);

			}
		});
	}

	/**
	 * 转发文件
	 */
	public void forwardFile(final String fileIds, String dialogId, final QBEntityCallback callback) {
		// ChatRequests.forwardFiles takes the dialog id first, the reverse of this method's own
		// order. fileIds is a single String, passed on as is.
		ChatRequests.forwardFiles(dialogId, fileIds, new QBEntityCallback() {
			@Override
			public void onSuccess(Object object, Bundle args) {
				callback.onSuccess(object, args);
			}

			@Override
			public void onError(QBResponseException errors, Bundle params) {
				callback.onError(errors, params);
			}
		});
	}

	/********************************** 文章库操作 ******************************************/

	/**
	 * 发送文章
	 */
	public void sendArticle(String dialogId, String articles, final QBEntityCallback callback) {
		ChatRequests.sendArticles(articles, dialogId, callback);
	}

	/**
	 * 转发文章
	 */
	public void forwardArticle(String dialogId, String articles, final QBEntityCallback callback) {
		ChatRequests.transmitArticles(articles, dialogId, callback);
	}

	/**
	 * 文章已读
	 */
	public void readArticle(String dialogId, String width, final QBEntityCallback callback) {
		ChatRequests.clickArticleLinks(width, dialogId, callback);
	}
}
