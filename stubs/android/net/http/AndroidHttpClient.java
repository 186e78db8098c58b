// Stand-in for Android's legacy android.net.http.AndroidHttpClient, which the android-all jar lacks; built on Apache httpclient 4.5.
package android.net.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

public final class AndroidHttpClient {

    private AndroidHttpClient() {
    }

    /**
     * @return a client that sends userAgent and honours the per-request HttpParams timeouts
     */
    public static HttpClient newInstance(String userAgent) {
        return HttpClients.custom().setUserAgent(userAgent).build();
    }
}
