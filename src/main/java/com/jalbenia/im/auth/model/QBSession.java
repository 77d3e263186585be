package com.jalbenia.im.auth.model;

/**
 * A session of the IM server, as QBSessionWrap carries it under "session".
 */
public class QBSession {
}
