/*
 * Base for classes that reach their Socket only through a weak reference. getSocket returns null
 * once the socket has been collected.
 */
package com.jalbenia.im.chat;

import io.socket.client.Socket;

import java.lang.ref.WeakReference;

public abstract class SocketHolder {

    final WeakReference<Socket> socketRef;

    public SocketHolder(Socket socket) {
        this.socketRef = new WeakReference<>(socket);
    }

    protected final Socket getSocket() {
        return socketRef.get();
    }
}
