/*
 * Carries the host, port, channel id and token for one connection step, tagged with a request type
 * that the processor acts on; all values are fixed at construction.
 */
package com.ralsadex.push.android.service;

public final class ConnectRequest extends Request {
    private String channelId;
    private String host;
    private int port;
    private String token;

    @Override
    public final boolean handle(Packet2 p) {
        return false;
    }
    public final String getHost() {
        return host;
    }
    public final int getPort() {
        return port;
    }
    public final String getChannelId() {
        return channelId;
    }
    public final String getToken() {
        return token;
    }

    public ConnectRequest(int pRequestType, String pHost, int pPort, String pChannelId, String pToken) {
        super(pRequestType);
        host = pHost;
        port = pPort;
        channelId = pChannelId;
        token = pToken;
    }
}
