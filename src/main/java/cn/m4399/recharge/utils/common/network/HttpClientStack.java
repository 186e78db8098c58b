/*
 * Sends requests as form-encoded POSTs through an AndroidHttpClient. performRequest stores the
 * body parameters in the inherited mParams first, because createHttpRequest reads them back
 * through getBody. The Content-Type header is added when the request is built, and caller headers
 * are set after it. Connect and socket timeouts are then put on the request's own params before it
 * runs.
 */
package cn.m4399.recharge.utils.common.network;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientStack extends HttpStack {

    private final HttpClient mClient;

    HttpClientStack() {
        // The argument is the user agent string; one client is made per stack and reused for every
        // request.
        mClient = AndroidHttpClient.newInstance("volley/0");
    }

    /**
     * setHeader replaces an earlier header of the same name, so a caller's Content-Type wins over
     * the default one; keys and values must be Strings or the casts throw.
     */
    private static void addHeaders(HttpUriRequest httpRequest, Map headers) {
        Set keys = headers.keySet();
        Iterator iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = (String)iterator.next();
            httpRequest.setHeader(key, (String) headers.get(key));
        }
    }

    private HttpUriRequest createHttpRequest(String url) {
        HttpPost request = new HttpPost(url);
        request.addHeader(HEADER_CONTENT_TYPE, getBodyContentType());
        setEntityIfNonEmptyBody(request);
        return request;
    }

    private void setEntityIfNonEmptyBody(HttpEntityEnclosingRequestBase httpRequest) {
        byte[] body = getBody();
        // Null or empty mParams makes getBody return null, and the POST then goes out with no
        // entity.
        if (body != null) {
            httpRequest.setEntity(new ByteArrayEntity(body));
        }
    }

    @Override
    public HttpResponse performRequest(String url, Map headers, Map bodyParams) throws IOException
    {
        // This must come before createHttpRequest, which builds the body from mParams.
        mParams = bodyParams;
        HttpUriRequest request = createHttpRequest(url);
        addHeaders(request, headers);
        HttpParams params = request.getParams();
        // Connection setup may take 5000 ms, and reads may wait 8000 ms between packets.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, INQ_TIME_OUT);
        return mClient.execute(request);
    }
}
