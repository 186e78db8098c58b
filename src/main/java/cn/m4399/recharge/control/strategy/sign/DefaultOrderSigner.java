package cn.m4399.recharge.control.strategy.sign;

import cn.m4399.recharge.model.order.OrderManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Marks and signatures as lowercase hex MD5 (32 characters).
 */
public class DefaultOrderSigner implements OrderSigner {

    /**
     * MD5 of uid + deviceUuid + the current time in ms.
     */
    @Override
    public String createMark(String uid, String deviceUuid) {
        return md5(uid + deviceUuid + System.currentTimeMillis());
    }

    /**
     * MD5 of dest + uid + mark + sum (the amount paid) of the order.
     */
    @Override
    public String sign(String dest, OrderManager order) {
        return md5(dest + order.getUid() + order.getMark() + order.getSum());
    }

    private static String md5(String src) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
