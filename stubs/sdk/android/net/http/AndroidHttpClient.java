/*
 * Stand-in for android.net.http.AndroidHttpClient, the platform HTTP client removed from the Android SDK.
 * Like the platform class it starts with 60 s timeouts and no redirects; requests are handed on to
 * Apache httpclient 4.5 (plain http only: the sandbox's legacy org.apache.http.conn.ssl classes clash
 * with httpclient's TLS socket factory).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AndroidHttpClient {
    private final HttpParams params = new BasicHttpParams();
    private final CloseableHttpClient client;

    private AndroidHttpClient(final String userAgent) {
        HttpConnectionParams.setConnectionTimeout(this.params, 60000);
        HttpConnectionParams.setSoTimeout(this.params, 60000);
        final PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
                RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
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
        if (request instanceof HttpRequestBase) {
            ((HttpRequestBase) request).setConfig(RequestConfig.custom()
                    .setConnectTimeout(HttpConnectionParams.getConnectionTimeout(this.params))
                    .setSocketTimeout(HttpConnectionParams.getSoTimeout(this.params)).build());
        }
        return this.client.execute(request);
    }
}
