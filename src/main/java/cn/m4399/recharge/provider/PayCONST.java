/*
 * Holds the shared constants of the payment code: integer ids for each pay channel, the same ids
 * as decimal strings, server state values and result codes. Each TYPE_ string matches its int
 * constant, e.g. JUNKA 72 and TYPE_JUNKA "72", so a change to one needs the same change to the
 * other. The static blocks fill the sets from those ids when the class loads, so code such as
 * PayIconList can test membership with contains on a boxed int.
 */
package cn.m4399.recharge.provider;

import java.util.HashSet;

public final class PayCONST {

    public static final String NO_UID = "";

    public static final String CONSOLE_UID_FILE = ".ftnncuid";

    /**
     * SMS_NONE is -1, below every channel id in this class, and is the starting value of
     * SMS_EXTENTION.
     */
    public static final int SMS_NONE = -1;

    public static final int NONE = 68;
    public static final int MAIN = 67;
    public static final int SMS_LIANTONG = 80;
    public static final int SMS_YIDONG = 84;
    public static final int SMS_DIANXIN = 79;
    public static final int SMS_YIDONG_DEP = 82;
    public static final int JUNKA = 72;
    public static final int LIANTONGKA = 74;
    public static final int DIANXINKA = 75;
    public static final int YIDONGKA = 73;
    public static final int UNIPAY = 126;
    public static final int QQWALLET = 39;
    public static final int WECHAT_H5 = 54;
    public static final int TENPAY = 76;
    public static final int WANGYIN = 710;
    /**
     * YOUBI is 0, the value an int field holds before assignment; PayIconList skips this id when
     * parsing icons.
     */
    public static final int YOUBI = 0;
    public static final int YIKATONG = 222;
    public static final int ALI_NATIVE = 77;

    public static final String TYPE_JUNKA = "72";
    public static final String TYPE_LIANTONGKA = "74";
    public static final String TYPE_DIANXINKA = "75";
    public static final String TYPE_MAIN = "67";
    public static final String TYPE_NONE = "68";
    public static final String TYPE_SMS_LIANTONG = "80";
    public static final String TYPE_SMS_YIDONG = "84";
    public static final String TYPE_SMS_DIANXIN = "79";
    public static final String TYPE_SMS_YIDONG_DEP = "82";
    public static final String TYPE_UNIPAY = "126";
    public static final String TYPE_QQWALLET = "39";
    public static final String TYPE_TENPAY = "76";
    public static final String TYPE_WANGYIN = "710";
    public static final String TYPE_YIKATONG = "222";
    public static final String TYPE_WECHAT_H5 = "54";
    public static final String TYPE_YIDONGKA = "73";
    public static final String TYPE_ALI_NATIVE = "77";
    public static final String TYPE_YOUBI = "0";

    public static final String UPSTAT_STATE_OK = "1";

    public static final String REQUEST_STATE_OK = "1";

    public static final String REQUEST_ORDER_STATE_OK = "1";

    public static final String REQUEST_SUCCESS = "success";

    /**
     * SMS_EXTENTION is not final, so other code can change it at run time; it starts as SMS_NONE.
     */
    public static int SMS_EXTENTION = SMS_NONE;

    public static final int Success = 1;
    public static final int Failed = 2;
    public static final int Processing = 3;

    // 用于测试数据
    public static final String TEST_MQQAPI = "mqqapi://forward/url?src_type=web&style=default"
            + "&=1&version=1"
            + "&url_prefix=aHR0cHM6Ly9teXVuLnRlbnBheS5jb20vbXFxL3BheS9pbmRleC5zaHRtbD9zY2hlbWE9bTQzOTlzZGs6Ly9wb3JkZXI9MjAxNjA3MTIxOTQxMDczMzIzMzAwNyZhcHBfanVtcD0xJl93dj0xMDI3JnQ9MVYzZDY4OTZkZmQwN2M0YmMwNzA1ZDQ5OWVlYTU1ZDI=";

    /**
     * @see #SMS_YIDONG
     * @see #SMS_LIANTONG
     */
    public static HashSet SMS_SET = new HashSet();

    /**
     * MCARD_ARRAY lists the same three card ids as MCARD_SET, for index access; the two have to be
     * kept in step by hand.
     */
    public static int[] MCARD_ARRAY = new int[]{PayCONST.YIDONGKA,
            PayCONST.LIANTONGKA, PayCONST.DIANXINKA};

    public static HashSet MCARD_SET = new HashSet();

    static {
        // The raw HashSet autoboxes each int to Integer, so lookups must pass an int or Integer,
        // not the TYPE_ strings. SMS_YIDONG_DEP is not in this set, so PayIconList checks it
        // separately.
        SMS_SET.add(SMS_DIANXIN);
        SMS_SET.add(SMS_YIDONG);
        SMS_SET.add(SMS_LIANTONG);

        MCARD_SET.add(PayCONST.YIDONGKA);
        MCARD_SET.add(PayCONST.LIANTONGKA);
        MCARD_SET.add(PayCONST.DIANXINKA);
    }

    /**
     * CARD_SET holds the three ids of MCARD_SET plus JUNKA and YIKATONG. Static initializers run
     * in source order, so this field is assigned before the block below fills it.
     */
    public static HashSet CARD_SET = new HashSet();

    static {
        CARD_SET.add(PayCONST.YIDONGKA);
        CARD_SET.add(PayCONST.LIANTONGKA);
        CARD_SET.add(PayCONST.DIANXINKA);
        CARD_SET.add(PayCONST.JUNKA);
        CARD_SET.add(PayCONST.YIKATONG);
    }

}
