/*
 * Part of the replacement for the old io.socket Socket.IO client (see SocketIO): a connection's
 * error, as IOCallback.onError gets it.
 */
package io.socket;

public class SocketIOException extends Exception {

    public SocketIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
