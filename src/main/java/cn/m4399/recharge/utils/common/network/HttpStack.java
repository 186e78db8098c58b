/*
 * Base for HTTP transports that post form-encoded bodies and read JSON replies. A subclass's
 * performRequest sets mParams, then getBody turns that map into URL-encoded key=value pairs in
 * UTF-8. The convenience overloads call the subclass with an empty header map and parse a 200
 * response into a JSONObject. They return null on any other status, on a null response, or on I/O,
 * parse or JSON errors. newHttpStack picks the subclass from the device's SDK level.
 */
package cn.m4399.recharge.utils.common.network;

import android.os.Build;

import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpStack {

    private static final String TAG = "HttpStack";
    static final String HEADER_CONTENT_TYPE = "Content-Type";

    protected static final int INQ_TIME_OUT = 8000;
    private static final String DEFAULT_PARAMS_ENCODING = "UTF-8";

    /**
     * Holds the parameters of the request being built; it is set by the subclass's performRequest
     * and read by getBody, so each call overwrites the last call's map.
     */
    Map mParams;

    protected byte[] getBody() {
        Map params = getParams();
        // Returning null here tells the subclass to send no entity.
        if (params != null && params.size() > 0) {
            return encodeParameters(params, getParamsEncoding());
        }
        return null;
    }

    String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }

    /**
     * Every pair ends with '&', so a map of a=1 and b="x y" gives "a=1&b=x+y&", in the map's
     * iteration order; keys and values must be Strings.
     */
    private byte[] encodeParameters(Map params,
                                            String paramsEncoding) {
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Object obj : params.entrySet()) {
                Map.Entry entry = (Map.Entry) obj;
                encodedParams.append(URLEncoder.encode((String) entry.getKey(),
                        paramsEncoding));
                encodedParams.append('=');
                encodedParams.append(URLEncoder.encode((String)entry.getValue(),
                        paramsEncoding));
                encodedParams.append('&');
            }

            return encodedParams.toString().getBytes(paramsEncoding);
        } catch (UnsupportedEncodingException uee) {
            // The encoding comes from getParamsEncoding, which returns UTF-8, a charset every Java
            // platform must support.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

    private String getParamsEncoding() {
        return DEFAULT_PARAMS_ENCODING;
    }

    private Map getParams() {
        return mParams;
    }

    public abstract HttpResponse performRequest(String url, Map headers, Map bodyParams) throws IOException;

    public JSONObject performRequest(String url)
    {
        return performRequest(url, null);
    }

    public JSONObject performRequest(String url, Map params)
    {
        try {
            // A fresh empty header map is passed because the subclass iterates the headers and
            // would fail on null.
            HttpResponse httpResponse = performRequest(url, new HashMap(), params);

            if (httpResponse != null) {
                int sc = httpResponse.getStatusLine().getStatusCode();
                // Only 200 counts as success; other 2xx codes are logged and give null like errors
                // do.
                if (sc == HttpStatus.SC_OK) {
                    HttpEntity entity = httpResponse.getEntity();
                    String result = EntityUtils.toString(entity);
                    return new JSONObject(result);
                } else {
                    FtnnLog.i(TAG, "Http request error with statusCode: " + sc);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static HttpStack newHttpStack() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // Gingerbread is API level 9; older devices get HttpClientStack.
        if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
            return new HurlStack();
        } else {
            return new HttpClientStack();
        }
    }
}
