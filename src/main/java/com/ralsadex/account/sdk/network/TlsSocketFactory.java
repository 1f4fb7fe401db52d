/*
 * Socket factory that HttpUtil registers for the https scheme; it opens TLS sockets from an
 * SSLContext and checks the server's host name. connectSocket creates or reuses a socket, binds it
 * when a local address is given, connects with the connection timeout, sets the read timeout and
 * then verifies the host. createSocket(socket, host, port, autoClose) instead layers TLS over an
 * already open socket. Both createSocket methods build the context on first use and keep it in
 * this instance.
 */
package com.ralsadex.account.sdk.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TlsSocketFactory implements LayeredSocketFactory, SocketFactory {

	 private static final X509HostnameVerifier HOSTNAME_VERIFIER =
	         org.apache.http.conn.ssl.SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

	 private SSLContext sslContext = null;

	 private static SSLContext createTlsContext() throws IOException {
	        try {
	            SSLContext ctx = SSLContext.getInstance("TLS");
	            // Null key managers, trust managers and random source make init use the platform
	            // defaults, so server certificates are checked against the system trust store.
	            ctx.init(null, null, null);
	            return ctx;
	        } catch (Exception e) {
	            throw new IOException(e.getMessage());
	        }
	    }

	@Override
	public Socket connectSocket(Socket socket,
			String host,
			int port,
			InetAddress localHost,
			int localPort,
			HttpParams params)
			throws IOException {
        int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
        int soTimeout = HttpConnectionParams.getSoTimeout(params);
        InetSocketAddress remoteAddress;

        remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in must be an SSLSocket or the cast throws ClassCastException; with
        // null, a new unconnected TLS socket is made.
        SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());

        // Binding happens only when a local host or a positive local port is given; a negative
        // port becomes 0, which lets the system pick one.
        if ((localHost != null) || (localPort > 0)) {

            // we need to bind explicitly
            if (localPort < 0) {
                localPort = 0;
            }

            InetSocketAddress localAddress = new InetSocketAddress(localHost, localPort);
            sslsock.bind(localAddress);
        }

        // Both timeouts come from the HttpParams set in HttpUtil.createClient: the connection
        // timeout bounds the connect, and the socket timeout bounds each later read.
        sslsock.connect(remoteAddress, connTimeout);
        sslsock.setSoTimeout(soTimeout);
        try {
            // A host name mismatch throws; the socket is closed first, ignoring any close error,
            // and the original exception is then rethrown.
            HOSTNAME_VERIFIER.verify(host, sslsock);
        } catch (IOException e) {
            try {
                sslsock.close();
            } catch (Exception ignored) {
            }
            throw e;
        }
        return sslsock;
    }

	@Override
	public Socket createSocket(Socket socket,
			String host,
			int port,
			boolean autoClose)
			throws IOException {
        if (sslContext == null) {
            sslContext = createTlsContext();
        }

        SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The layered socket is checked against the same host name before it is returned.
        HOSTNAME_VERIFIER.verify(host, sslSocket);
        return sslSocket;
	}

    @Override
    public Socket createSocket() throws IOException {

        if (sslContext == null) {
            sslContext =  createTlsContext();
        }
        return sslContext.getSocketFactory().createSocket();
    }

    /**
     * Every socket from this factory is reported as secure to HttpClient.
     */
    @Override
    public boolean isSecure(Socket socket) {
        return true;
    }

    @Override
    public boolean equals(Object other) {
        // Any two instances are equal and share one hash code, so the scheme registry can treat
        // separate instances as the same factory; the exact class comparison means subclasses
        // never match.
        return ((other != null) && (other.getClass().equals(TlsSocketFactory.class)));
    }

    @Override
    public int hashCode() {
        return TlsSocketFactory.class.hashCode();
    }
	
}
