package com.jalbenia.im.chat.listeners;

import com.jalbenia.im.chat.model.QBChatMessage;

import org.json.JSONObject;

/**
 * Receives application messages. bodyType gives the category and bodyChild holds the finer subtype
 * detail.
 */
public interface MessageListener {

    /**
     * 聊天收到应用消息
     *
     * @param dialogId   消息接收的聊天标识
     * @param senderId   消息发送者
     * @param message    消息对象
     * @param bodyType   消息分类
     * @param bodyChild  各种分类进行进一步细分
     */
    void onMessage(String dialogId, String senderId, QBChatMessage message, String bodyType, JSONObject bodyChild);
}
