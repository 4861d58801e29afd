/*
 * Stand-in for android.net.http.AndroidHttpClient, the platform HTTP client removed from the Android SDK.
 * Like the platform class it starts with 60 s timeouts and no redirects; requests are handed on to
 * Apache httpclient 4.5. https goes through the JDK's TLS (default trust store, host name checked against the
 * certificate), since the sandbox's legacy org.apache.http.conn.ssl classes clash with httpclient's TLS socket factory.
 */
package android.net.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public final class AndroidHttpClient {
    private final HttpParams params = new BasicHttpParams();
    private final CloseableHttpClient client;

    private AndroidHttpClient(final String userAgent) {
        HttpConnectionParams.setConnectionTimeout(this.params, 60000);
        HttpConnectionParams.setSoTimeout(this.params, 60000);
        final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", new Tls()).build());
        manager.setDefaultMaxPerRoute(8);
        this.client = HttpClientBuilder.create().setUserAgent(userAgent).disableRedirectHandling()
                .setConnectionManager(manager).build();
    }

    public static AndroidHttpClient newInstance(final String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpParams getParams() {
        return this.params;
    }

    /**
     * Runs the request with the timeouts currently set in getParams().
     */
    public HttpResponse execute(final HttpUriRequest request) throws IOException {
        // Only the connect and socket timeouts are read from getParams(), and only for
        // HttpRequestBase requests, so any other setting made there has no effect. In the platform
        // class, getParams() are the client's own params, so every setting made there applies.
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(this.params))
                    .setSocketTimeout(HttpConnectionParams.getSoTimeout(this.params)).build());
        }
        // No thread check is made here, whereas the platform client throws a RuntimeException for
        // a request sent from the main thread.
        return this.client.execute(request);
    }

    /** TLS over the JDK's default SSL socket factory, with the https host name check. */
    private static final class Tls implements LayeredConnectionSocketFactory {
        @Override
        public Socket createSocket(final HttpContext context) {
            return new Socket();
        }

        @Override
        public Socket connectSocket(final int timeout, final Socket socket, final HttpHost host, final InetSocketAddress remote,
                                    final InetSocketAddress local, final HttpContext context) throws IOException {
            final Socket s = socket != null ? socket : createSocket(context);
            if (local != null) {
                s.bind(local);
            }
            s.connect(remote, timeout);
            return createLayeredSocket(s, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(final Socket socket, final String target, final int port, final HttpContext context) throws IOException {
            final SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            final SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}
