/*
 * Turns the server's pay-channel JSON into PayIco entries and derives the list shown for a given
 * amount. parseIcons groups channels by their sdk_rank, skipping SMS channels that are not the
 * device's own type and two fixed ids. filterIcons then enables or disables each entry for an
 * amount and rebuilds the visible list. Both arrays are static, so all instances share them, and
 * constructing an instance replaces icons with an empty array.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PayIconList {
    /**
     * Keyed by sdk_rank; SparseArray keeps its keys sorted, so valueAt walks entries in ascending
     * rank.
     */
    private static SparseArray icons;
    private static SparseArray visibleIcons;

    public PayIconList() {
        icons = new SparseArray();
    }

    /**
     * Returns null if icons was never created. A match from StringUtils.match enables an icon;
     * otherwise it is disabled unless the settings allow excess, in which case money must not
     * exceed the largest number in allowMoney.
     */
    public static SparseArray filterIcons(String money) {
        if (icons == null) {
            return null;
        }

        boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();
        for (int i = 0; i < icons.size(); i++) {
            boolean enabled;
            PayIco payIco = (PayIco) icons.valueAt(i);
            if (payIco != null) {
                if (StringUtils.match(money, payIco.allowMoney)) {
                    enabled = true;
                } else {
                    if (!supportExcess) {
                        payIco.setEnabled(false);
                        continue;
                    } else {
                        enabled = isWithinRange(money, payIco.allowMoney);
                    }
                }


                payIco.setEnabled(enabled);
            }
        }
        updateVisibleIcons();

        return visibleIcons;
    }

    private static void updateVisibleIcons() {
        int idx = 0;
        // A fresh array is built and then swapped in, so an array returned earlier never changes
        // afterward. Keys run 0..n-1 in rank order: ranks 3, 5 and 9 with rank 5 disabled give {0:
        // rank 3, 1: rank 9}.
        SparseArray visibleIcons = new SparseArray();
        for (int i = 0; i < icons.size(); i++) {
            PayIco payIco = (PayIco) icons.valueAt(i);
            if (payIco != null && payIco.enabled) {
                visibleIcons.put(idx, payIco);
                idx++;
            }
        }

        PayIconList.visibleIcons = visibleIcons;
    }

    /**
     * Splits range on commas and hyphens and takes the largest number, with 0 as the fallback
     * passed to str2Int: "10,20-50" gives 50, so money "30" passes and "60" does not. money must
     * parse as an int; a null range never passes.
     */
    private static boolean isWithinRange(String money, String range) {
        if (range != null) {
            String[] allowMoneyList = range.split("[,\\-]");
            int max = -1;
            for (int i = allowMoneyList.length; i > 0; --i) {
                int ms = StringUtils.str2Int(allowMoneyList[i - 1], 0);
                max = (max <= ms) ? ms : max;
            }

            return Integer.parseInt(money) <= max;
        }

        return false;
    }

    public boolean parseIcons(JSONObject jsonObject) {
        // json to the PayIco entries keyed by rank
        if (icons == null) {
            icons = new SparseArray();
        }

        boolean ret = false;
        try {
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int id = Integer.parseInt(key);
                JSONObject payIcon = jsonObject.optJSONObject(key);
                int rank = payIcon.optInt("sdk_rank");

                // Of the SMS channels, only the one matching the device's SMS type is kept.
                if (PayCONST.SMS_SET.contains(id)
                        && id != SystemUtils.getSMSType(AppEnv
                        .getAppContext())) {
                    continue;
                } else if (id == PayCONST.SMS_YIDONG_DEP) {
                    continue;
                } else if (id == PayCONST.YOUBI) {
                    continue;
                } else {
                    // The first key seen for a rank creates the PayIco; later keys with that rank
                    // join it as extra channels, described by the shutdown text or, when that is
                    // null, by a title formatted from the channel name.
                    if (icons.get(rank, null) != null) {
                        String desc = payIcon.isNull("shutdown") ? String
                                .format(FtnnRes
                                        .RStringStr("m4399_rec_mt_title"),
                                        payIcon.optString("name"))
                                : payIcon.optString("shutdown");
                        ((PayIco) icons.get(rank)).addChannel(id,
                                payIcon.optString("sdk_allow_money"),
                                desc);
                    } else {
                        PayIco payIco = new PayIco(id, payIcon);
                        icons.put(rank, payIco);
                    }
                }
            }
            // A key that is not a number, or a value that is not an object, throws into the catch;
            // entries added before it remain and ret stays false.
            ret = true;
        } catch (Exception e) {
            FtnnLog.e("PayIcoVector", "Stuff PayIcoVector error: " + e.getMessage());
        }
        // Runs on failure too, so the visible list matches whatever was parsed.
        updateVisibleIcons();

        return ret;
    }
}
