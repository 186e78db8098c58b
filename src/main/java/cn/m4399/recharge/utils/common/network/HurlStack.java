/*
 * Sends one POST with HttpURLConnection and wraps the outcome in an Apache HttpResponse. The form
 * parameters are stored in the inherited mParams before getBody serializes them. The content type
 * comes from getBodyContentType, and the caller's headers are added after it. The returned
 * response carries the status line, an entity that streams from the open connection, and one value
 * per header.
 */
package cn.m4399.recharge.utils.common.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * The same POST as HttpClientStack, sent over HttpURLConnection.
 */
class HurlStack extends HttpStack {

    HurlStack() {
    }

    @Override
    public HttpResponse performRequest(String url, Map headers, Map bodyParams) throws IOException
    {
        // Must be set before getBody, which reads mParams to build the body.
        mParams = bodyParams;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connect timeout is 5000 ms; read timeout is INQ_TIME_OUT (8000 ms).
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(INQ_TIME_OUT);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty(HEADER_CONTENT_TYPE, getBodyContentType());
        // Caller headers are set after the content type, so a caller entry with the same name
        // replaces it.
        Iterator iterator = headers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            connection.setRequestProperty(key, (String) headers.get(key));
        }

        byte[] body = getBody();
        // With a null body no output stream is opened, and doOutput stays false.
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
        }

        // The status line is always labelled HTTP/1.1; the connection's real protocol version is
        // not read.
        ProtocolVersion protocolVersion = new ProtocolVersion("HTTP", 1, 1);
        BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(protocolVersion,
                connection.getResponseCode(), connection.getResponseMessage()));
        response.setEntity(entityFromConnection(connection));
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key, which this check skips.
            // For a repeated header only the first value is copied.
            if (header.getKey() != null) {
                response.addHeader(header.getKey(), header.getValue().get(0));
            }
        }
        return response;
    }

    private static BasicHttpEntity entityFromConnection(HttpURLConnection connection) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream = connection.getInputStream();
        } catch (IOException ioe) {
            // Error statuses carry their body in the error stream.
            inputStream = connection.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(connection.getContentLength());
        entity.setContentEncoding(connection.getContentEncoding());
        entity.setContentType(connection.getContentType());
        return entity;
    }
}
