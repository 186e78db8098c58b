package cn.m4399.recharge.model.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.sign.DefaultOrderSigner;
import cn.m4399.recharge.control.strategy.sign.OrderSigner;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;
import java.util.UUID;

/**
 * Keeps one shared instance that fromMap fills. copy() produces a separate snapshot.
 */
public class OrderManager {

    private static OrderManager instance = null;
    private OrderSigner signer;

    /**
     * User id.
     */
    protected String uid;
    /**
     * Identifier for new order.
     */
    protected String mark;
    /**
     * Money amount of new order.
     */
    protected String money;
    /**
     * Title/name of new order.
     */
    protected String subject;

    protected String extra;

    /**
     * Amount picked by the user; null means money.
     */
    protected String sum;

    protected OrderManager() {
        mark = "";
        // Placeholder values. getMoneyAsInt passes -1 as the fallback for money that does not
        // parse.
        money = "(money)";
        subject = "(subject)";
    }

    protected OrderManager(String uid, OrderSigner signer, String mark,
                           String money, String subject, String extra) {
        this.uid = uid;
        this.signer = signer;
        this.extra = extra;
        this.mark = mark;
        this.money = money;
        this.subject = subject;
    }

    /**
     * Copies every field of src, for the orders that carry extra pay data.
     */
    protected OrderManager(OrderManager src) {
        this(src.uid, src.signer, src.mark, src.money, src.subject, src.extra);
        this.sum = src.sum;
    }

    public static OrderManager getInstance() {
        // Created lazily on first call. The no-arg constructor leaves uid and signer null, so sign
        // returns null until fromMap has run.
        if (instance == null)
            instance = new OrderManager();
        return instance;
    }


    @SuppressLint("HardwareIds")
    private String createDeviceUuid() {
        final Context context = AppEnv.getAppContext();
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Returns an empty string when no telephony service is available.
        if (null == tm)
            return "";

        final String tmDevice, androidId, tmSerial;

        // Concatenating with "" turns a null result into the text "null", so the hashCode calls
        // below never see null.
        tmDevice = "" + tm.getDeviceId();
        androidId = ""
                + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        tmSerial = "" + tm.getSimSerialNumber();

        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());

        return deviceUuid.toString();
    }


    /**
     * Construct pay order.
     *
     * @return
     */
    public RechargeOrder toRechargeOrder() {
        return new RechargeOrder(null, null, getMoney(), getSubject());
    }


    /**
     * User id.
     *
     * @return
     */
    public String getUid() {
        // Maps a null uid to "". Other members read the field directly.
        return uid != null ? uid : "";
    }

    /**
     * Identifier for new order.
     *
     * @return
     */
    public String getMark() {
        return mark;
    }

    /**
     * Fill the shared order manager from user information.
     *
     * @param infor a java.util.Map contains user information.
     * @return the shared instance filled from infor, never returns null.
     * @throws IllegalArgumentException Conditions for information validility are:
     *                                  1.Must contains 'uid', user id. Otherwise throws.
     */
    public OrderManager fromMap(HashMap infor) {
        // Always writes into the shared instance, not into this, and returns that instance.
        if (instance == null)
            instance = new OrderManager();

        String uid = (String) infor.get("uid");
        if (uid == null)
            throw new IllegalArgumentException(
                    "Sorry, you must provide 'uid' to create User at least.");

        instance.uid = uid;
        instance.signer = new DefaultOrderSigner();
        // Reads this object's signer. It is the one just assigned only when fromMap is called on
        // the shared instance.
        instance.mark = signer.createMark(uid, createDeviceUuid());

        // Keys that are absent leave money, subject or extra null.
        instance.money = (String) infor.get("je");
        instance.sum = null;
        instance.subject = (String) infor.get("subject");

        instance.extra = (String) infor.get("extra");

        return instance;
    }

    public OrderManager copy() {
        // Takes uid, money, subject and extra from this, but signer and mark from the shared
        // instance, which must already exist.
        OrderManager copied = new OrderManager(uid, instance.signer, instance.mark, money, subject, extra);
        copied.sum = sum;
        return copied;
    }

    /**
     * Money amount of new order.
     */
    public String getMoney() {
        return money;
    }

    public int getMoneyAsInt() {
        return StringUtils.str2Int(money, -1);
    }

    public Order newOrder(String payCode, String payOrder) {
        String gn = RechargeSettings.getSettings().getGameName();
        String gu = RechargeSettings.getSettings().getGameUnion();

        // New orders start in state 3, which is PROCESSING, with empty uname and server.
        return new Order(uid, "", gn, gu, "", payCode, mark, money, subject,
                payOrder, 3);
    }

    /**
     * Create a new order.
     *
     * @param ctype
     * @return
     */
    public Order newOrder(int ctype, String payOrder) {
        return newOrder(String.valueOf(ctype), payOrder);
    }

    @Override
    public Object clone() {
        return this.copy();
    }

    /**
     * Construct pay order.
     *
     * @return
     */
    public RechargeOrder toRechargeOrder(int ctype, String payOrder) {
        return new RechargeOrder(String.valueOf(ctype), payOrder, getMoney(), getSubject());
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Title/name of new order.
     *
     * @return
     */
    public String getSubject() {
        return subject;
    }

    /**
     * Title/name of new order.
     *
     * @param subject
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public String toString() {

        return "Order: [" + uid + ", " + mark + ", " + money + ", " + subject + "]";
    }

    /**
     * Sign the order using the order signer.
     *
     * @param dest
     * @return null if there is no signer, otherwise for signed string.
     */
    public String sign(String dest) {
        // Without a signer it logs an error and returns null, so callers must handle null.
        if (signer == null) {
            FtnnLog.e("Order signer is null!");
            return null;
        }

        FtnnLog.v("Sign order: " + dest + ", " + this);
        return signer.sign(dest, this);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    /**
     * Amount picked by the user, money until one is picked.
     */
    public String getSum() {
        return sum != null ? sum : money;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    /**
     * The lowest amount the user may pick: the order's own amount.
     */
    public int getMinSum() {
        return getMoneyAsInt();
    }

    /**
     * Money amount of the game's order.
     */
    public String getAmount() {
        return money;
    }
}
