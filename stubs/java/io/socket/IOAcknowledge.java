/*
 * Part of the replacement for the old io.socket Socket.IO client (see SocketIO): the answer to
 * an event that asked for one.
 */
package io.socket;

public interface IOAcknowledge {

    void ack(Object... args);
}
