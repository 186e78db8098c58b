/*
 * Describes one payment icon built from a channel's JSON config; one icon can stand for several
 * channels merged together. The first channel comes from the constructor, and addChannel adds more
 * while joining their allowed amounts and shutdown tips onto the existing text. The time-window
 * check then asks PayTypeManager about every channel id in the set.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class PayIco {

    public String name;
    private int rank;
    /**
     * Raw set holding channel ids as boxed Integer values, which isInTimeWindow reads back through
     * an unboxing cast.
     */
    public Set channels;
    private String startTime;
    private String endTime;
    public boolean enabled;
    public String icoUrl;
    private String icoName;
    private String handMoney;
    public String allowMoney;
    public String shutdownTips;
    public boolean smsLike;

    public PayIco(int channel, JSONObject conf) {
        name = conf.optString("sdk_name");
        rank = conf.optInt("sdk_rank");
        channels = new HashSet();
        channels.add(channel);

        enabled = true; // Initially, pay type is available.
        // A channel in the SMS set starts disabled when the environment reports no SMS support;
        // every other channel starts enabled.
        if (PayCONST.SMS_SET.contains(channel)) {
            if (AppEnv.getSmsType() == PayCONST.SMS_NONE)
                enabled = false; // Initially, sms pay type is not supported.
        }

        icoUrl = conf.optString("ico_url");
        // lastIndexOf gives -1 when there is no slash, so in that case the whole URL becomes the
        // icon name.
        icoName = icoUrl.substring(icoUrl.lastIndexOf('/') + 1);
        handMoney = conf.optString("sdk_hand_money");
        allowMoney = conf.optString("sdk_allow_money");

        // Without a shutdown entry, the tip is the formatted title resource filled with the
        // config's "name" value rather than "sdk_name".
        if (conf.isNull("shutdown"))
            shutdownTips = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"), conf.optString("name"));
        else
            shutdownTips = conf.optString("shutdown");

        startTime = conf.optString("starttime");
        endTime = conf.optString("endtime");

        smsLike = PayCONST.SMS_SET.contains(channel) || PayCONST.SMS_EXTENTION == channel;
    }

    /**
     * Returns true only if every channel id known to PayTypeManager is inside its time window.
     * Unknown ids are skipped, so a set with no known ids also gives true.
     */
    public boolean isInTimeWindow() {
        Iterator iter = channels.iterator();
        boolean allOff = true;
        while (iter.hasNext()) {
            int id = (int) iter.next();
            PayType pay = PayTypeManager.getPayTypeById(id);
            if (null != pay)
                allOff = allOff && pay.isInTimeWindow();
        }

        return allOff;
    }

    /**
     * The set ignores an id that is already present, but money and tips are appended anyway; for
     * allowMoney "10,20", adding "50" gives "10,20,50".
     */
    public void addChannel(int id, String money, String tips) {
        allowMoney = allowMoney + "," + money;
        shutdownTips = shutdownTips + "\n" + tips;
        channels.add(id);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PayIco: [");
        builder.append(name);
        builder.append(", ");
        builder.append(rank);
        builder.append(", ");
        builder.append(channels.toString());
        builder.append(", ");
        builder.append(enabled);
        builder.append(", ");
        builder.append(handMoney);
        builder.append(", ");
        builder.append(allowMoney);
        builder.append(", ");
        builder.append(icoName);
        builder.append(", ");
        builder.append(icoUrl);
        builder.append(", ");
        builder.append(startTime);
        builder.append(", ");
        builder.append(endTime);
        builder.append(", ");
        builder.append(shutdownTips);
        builder.append("]");

        return builder.toString();
    }
}
