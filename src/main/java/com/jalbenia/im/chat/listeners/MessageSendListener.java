package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.model.QBChatMessage;

import org.json.JSONObject;

/**
 * Callbacks for one outgoing message, from sending to success or failure. onFileFailure covers
 * file messages whose upload failed. errorMsgId names that conversation message, if any.
 */
public interface MessageSendListener {

    /**
     * 正在发送消息
     *
     * @param dialogId    消息接收的聊天标识
     * @param message     消息对象
     * @param errorMsgId  如果文件上传失败 对应的会话消息Id
     */
    void onSending(String dialogId, QBChatMessage message, String errorMsgId);

    /**
     * 消息发送成功
     *
     * @param dialogId    消息接收的聊天标识
     * @param sendStatus  消息发送状态
     * @param message     消息对象
     * @param msgId       返回会话msgId
     */
    void onSendSuccess(String dialogId, String sendStatus, QBChatMessage message, String msgId);

    /**
     * 消息发送失败
     *
     * @param sBody         文件消息的sBody
     * @param message       消息对象
     * @param errorMsgId    如果文件上传失败 对应的会话消息Id
     */
    void onSendFailure(JSONObject sBody, QBChatMessage message, String errorMsgId);

    /**
     * 文件消息上传失败
     *
     * @param message       消息对象
     * @param chatId        对应的会话Id
     */
    void onFileFailure(QBChatMessage message, String chatId);

}
