/*
 * Callbacks for connection lifecycle events: connect, close, connection failure, and
 * authentication success or failure.
 */
package com.welnoto.ischool.im.core.netty;

public interface ConnectionListener {
    public void connected();
    public void connectionClosed();
    public void connectionFailed(Exception e);
    public void authenticated();
    public void authenticationFailed();
}
