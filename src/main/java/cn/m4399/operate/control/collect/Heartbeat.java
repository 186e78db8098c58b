package cn.m4399.operate.control.collect;

import cn.m4399.operate.config.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 心跳：定期上报最近一次的 App 状态和设备数据
 */
public class Heartbeat implements Runnable {

    /**
     * Written by StateReporter on its own thread.
     */
    static volatile String lastAction = "APP_DID_FINISH_LAUNCHING";

    @Override
    public void run() {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost("http://m.api.example/openapi/heartbeat.html");
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("action", lastAction));
            params.add(new BasicNameValuePair("device", SdkEnvironment.getInstance()
                    .buildParamsWithUid()));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                FtnnLog.v("Heartbeat " + lastAction + ": " + strResult + " at "
                        + System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
