package cn.m4399.recharge.control.payimpl.factory;

import cn.m4399.recharge.model.order.OrderManager;
import com.loopj.android.http.RequestParams;

/**
 * Builds the base body of the order request; payments add their own keys on top.
 */
public class RequestParamsBuilder {

    /**
     * @param channelId pay channel id, sent as "id".
     * @param order     the order being paid; its sum is sent as "money".
     * @return request parameters. Null values are left out by RequestParams.
     */
    public static RequestParams build(String channelId, OrderManager order) {
        RequestParams params = new RequestParams();
        params.put("id", channelId);
        params.put("uid", order.getUid());
        params.put("mark", order.getMark());
        params.put("money", order.getSum());
        params.put("subject", order.getSubject());
        params.put("extra", order.getExtra());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("sign", order.sign(channelId));
        return params;
    }
}
