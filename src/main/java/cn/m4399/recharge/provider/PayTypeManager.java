/*
 * Keeps a table of payment types keyed by numeric id and decides which are enabled for a given
 * amount. loadAll fills the table from the server's JSON, one PayConfig per key, then overlays
 * names, units, page titles, instruction links and phone numbers from a bundled raw XML resource.
 * refreshStatus later enables or disables each stored type for an amount, and getPayType and
 * getPayTypeById look types up. The table is static, so each new PayTypeManager replaces it.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;
import android.util.Xml;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayConfig;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 管理支付方式：加载远程与本地配置，并按结果刷新各支付方式的可用状态。
 */
public class PayTypeManager {

    /**
     * Null until a manager is constructed or loadAll runs; the static methods read it without a
     * null check, so one of those must happen first.
     */
    private static SparseArray payTypes;

    public PayTypeManager() {
        payTypes = new SparseArray<>();
    }

    /**
     * A type is enabled when StringUtils.match accepts the amount against its range; otherwise it
     * is enabled only if the settings allow excess amounts and inRange accepts the amount.
     */
    public static void refreshStatus(String money) {
        boolean supportExcess = RechargeSettings.getSettings()
                .isSupportExcess();

        for (int i = 0; i < payTypes.size(); i++) {
            PayType type = (PayType) payTypes.valueAt(i);
            if (type != null) {
                type.setEnabled(StringUtils.match(money, type.config.range) ? true :
                        supportExcess && inRange(money, type.config.range));
            }
        }

        logAll();
    }

    public static PayType getPayType(String typeStr) {
        int type = StringUtils.str2Int(typeStr, -1);
        return (PayType) payTypes.get(type, null);
    }

    private static void logAll() {
        for (int i = 0; i < payTypes.size(); i++)
            FtnnLog.v(payTypes.valueAt(i));
    }

    // 读取本地支付配置，并应用到已有的支付方式中，包含名称、单位、电话等
    private boolean loadLocal() {
        InputStream inStream = AppEnv.getAppContext().getResources().openRawResource(getLocalConfigId());
        PayType localType = null;
        XmlPullParser parser = Xml.newPullParser();

        // 初始化解析
        boolean hasInit = false;
        try {
            parser.setInput(inStream, "UTF-8");
            hasInit = true;
        } catch (XmlPullParserException e) {
            FtnnLog.e("Create Xml pull paser error: " + e.getMessage());
        }

        if (!hasInit) return false;

        // 解析 XML
        boolean success = true;
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase("paytype")) {
                            String type = parser.getAttributeValue("", "id");
                            // The id "-1" in the XML stands for whatever type
                            // PayCONST.SMS_EXTENTION names, as long as that differs from SMS_NONE;
                            // any other id is looked up as written.
                            if ("-1".equals(type) && PayCONST.SMS_EXTENTION != PayCONST.SMS_NONE)
                                localType = getPayTypeById(PayCONST.SMS_EXTENTION);
                            else {
                                localType = getPayType(type);
                            }
                            // A type not loaded online still gets a fresh PayType, so the child
                            // tags that follow have an object to fill.
                            if (localType == null)
                                localType = new PayType(type, new PayConfig());
                        } else if (name.equalsIgnoreCase("shortname")) {
                            // Child tags apply to the most recent paytype element, and their text
                            // values are resource names resolved to strings through
                            // FtnnRes.RStringStr.
                            localType.config.shortName = FtnnRes.RStringStr(parser.nextText());
                        } else if (name.equalsIgnoreCase("unit")) {
                            localType.config.unit = FtnnRes.RStringStr(parser.nextText());
                        } else if (name.equalsIgnoreCase("page")) {
                            String title = parser.getAttributeValue("", "title");
                            localType.config.title = localType.config.pageTitle = FtnnRes.RStringStr(title);
                        } else if (name.equalsIgnoreCase("instructiron")) {
                            String link = parser.getAttributeValue("", "insLink");
                            String insTitle = parser.getAttributeValue("", "insTitle");
                            localType.config.instruction = localType.config.instructionLink = FtnnRes.RStringStr(link);
                            localType.config.instructionTitle = FtnnRes.RStringStr(insTitle);
                        } else if (name.equalsIgnoreCase("telephone")) {
                            localType.config.hotline = localType.config.telephone = FtnnRes.RStringStr(parser.nextText());
                        }
                        break;
                }
                // parser 读取到下一个元素
                event = parser.next();
            }
        } catch (Exception e) {
            FtnnLog.e("Load recharging local config error: " + e.getMessage());
            success = false;
        } finally {
            try {
                // The stream is closed whether parsing finished or threw.
                inStream.close();
            } catch (IOException ignored) {
            }
        }

        return success;
    }

    // 本地配置项
    private int getLocalConfigId() {
        return FtnnRes.R("m4399_rec_paytype", "raw");
    }

    // money 是否在 (0, range 中的最大值] 内，range 中的值之间用「,」或「-」连接
    private static boolean inRange(String money, String range) {
        // Only the largest number in range matters, and max starts at 1. Example: money "30" with
        // range "10,50-100" splits into 10, 50 and 100, so max is 100, and 0 < 30 <= 100 gives
        // true.
        int value = StringUtils.str2Int(money, 1), max = 1;
        for (String rProp : range.split("[,\\-]"))
            if (StringUtils.str2Int(rProp, 1) > max)
                max = StringUtils.str2Int(rProp, 1);
        return value <= max && value > 0;
    }

    // 读取远程支付配置
    private boolean loadOnline(JSONObject response) {
        boolean success = false;
        try {
            Iterator<String> keys = response.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!response.isNull(key)) {
                    int ptype = StringUtils.str2Int(key, -1);
                    // && binds tighter than ||, so a key is skipped when it is an SMS type other
                    // than the device's own, or when it is the SMS_YIDONG_DEP or YOUBI type.
                    if (PayCONST.SMS_SET.contains(ptype)
                            && ptype != SystemUtils.getSMSType(AppEnv.getAppContext())
                            || ptype == PayCONST.SMS_YIDONG_DEP
                            || ptype == PayCONST.YOUBI)
                        continue;
                    PayConfig pconfig = new PayConfig(response.optJSONObject(key));
                    // The PayType keeps the key string as its id, while the table stores it under
                    // the parsed number.
                    payTypes.put(ptype, new PayType(key, pconfig));
                }
            }
            // An exception partway through leaves the types added so far in the table but reports
            // false.
            success = true;
        } catch (Exception ex) {
            FtnnLog.e("Load recharging online sdk error: " + ex.getMessage());
        }
        return success;
    }

    public static PayType getPayTypeById(int type) {
        return (PayType) payTypes.get(type);
    }

    public boolean loadAll(JSONObject remotePayTypes) {
        if (payTypes == null)
            payTypes = new SparseArray<>();
        // Online runs first so that the local pass can find those types and add its texts to them.
        // Both passes run even if the first fails, and the result is true only when both succeed.
        boolean onlineLoaded = loadOnline(remotePayTypes);
        boolean localLoaded = loadLocal();
        return onlineLoaded && localLoaded;
    }
}
