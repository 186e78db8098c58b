/*
 * Holds the outcome of a payment as an id, an integer code, a message, extra text and tips, and
 * passes it between Android components as a Parcelable. MESSAGE_KEYS maps codes to string resource
 * keys, and resolveMessage turns those keys into text. Three shared instances hold common outcomes
 * whose text is resolved once, when the class is initialised. Parcelling writes and reads the five
 * fields in one fixed order, and PayResultCreator rebuilds instances on the receiving side.
 */
package cn.m4399.recharge.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.utils.common.FtnnRes;

public class PayResult implements Parcelable {
    private int code;
    private int id;
    private String msg;
    private String extraMsg;
    private String warmTips;

    /**
     * Maps result codes to resource key names and is filled by the static block below; a code with
     * no entry has no message of its own.
     */
    public static final SparseArray MESSAGE_KEYS = new SparseArray();
    // user canceled
    public static final PayResult USER_CANCELED = new PayResult(PayCONST.NONE, 6001, FtnnRes.RStringStr("m4399_rec_result_user_canclled"), null, null);

    // Mark repeat.
    public static final PayResult CONSOLE_MARK_REPEAT = new PayResult(PayCONST.NONE, 5006, FtnnRes.RStringStr("m4399_rec_result_console_mark_repeat"), null, FtnnRes.RStringStr("m4399_rec_result_mark_repeat_warmtips"));
    /**
     * Shares the message and tips of the 5006 result but carries code 5007, which has no entry in
     * MESSAGE_KEYS.
     */
    public static final PayResult CONSOLE_MARK_REPEAT_WARN = new PayResult(PayCONST.NONE, 5007, FtnnRes.RStringStr("m4399_rec_result_console_mark_repeat"), null, FtnnRes.RStringStr("m4399_rec_result_mark_repeat_warmtips"));

    static {
        MESSAGE_KEYS.put(3002, "m4399_rec_result_no_network");
        MESSAGE_KEYS.put(3003, "m4399_rec_result_faile_fetch_online_date");

        MESSAGE_KEYS.put(9000, "m4399_rec_result_success");
        MESSAGE_KEYS.put(9001, "m4399_rec_result_on_process");
        MESSAGE_KEYS.put(9002, "m4399_rec_result_order_submitted_tips");

        MESSAGE_KEYS.put(3009, "m4399_rec_result_order_error");
        MESSAGE_KEYS.put(4000, "m4399_rec_result_system_abnormal");
        MESSAGE_KEYS.put(4001, "m4399_rec_result_error_data");
        MESSAGE_KEYS.put(4002, "m4399_rec_result_mark_repeat");

        MESSAGE_KEYS.put(5001, "m4399_rec_no_identity");
        MESSAGE_KEYS.put(5002, "m4399_rec_abnormal_identity");
        MESSAGE_KEYS.put(5003, "m4399_rec_result_console_pay_success");
        MESSAGE_KEYS.put(5004, "m4399_rec_result_console_pay_failed");
        MESSAGE_KEYS.put(5005, "m4399_rec_result_console_sing_invalid");
        MESSAGE_KEYS.put(5006, "m4399_rec_result_console_mark_repeat");

        MESSAGE_KEYS.put(6001, "m4399_rec_result_user_canclled");
        MESSAGE_KEYS.put(6002, "m4399_rec_result_failed_pay");

        MESSAGE_KEYS.put(7001, "m4399_rec_result_failed_pay_online");
        MESSAGE_KEYS.put(7002, "m4399_rec_result_failed_exchange_youbi");
        MESSAGE_KEYS.put(7003, "m4399_rec_result_miss_result");
        MESSAGE_KEYS.put(7004, "m4399_rec_result_send_sms_failed");
        MESSAGE_KEYS.put(7020, "m4399_rec_result_failed_unknown");
    }

    /**
     * Looks up the code's resource key and resolves it through FtnnRes. If the lookup or the
     * resolution throws, the failed-unknown message is returned instead.
     */
    public static String resolveMessage(int code) {
        String msg;
        try {
            msg = FtnnRes.RStringStr((String) MESSAGE_KEYS.get(code));
        } catch (Exception e) {
            msg = FtnnRes.RStringStr("m4399_rec_result_failed_unknown");
        }

        return msg;
    }

    /*
     * @param id, result id.
     *
     * @param code, internal result code.
     *
     * @param msg, description for result.
     *
     * @param extraMsg, extra infor.
     *
     * @param warmTips, some helpful tips relative to the result.
     */
    public PayResult(int id, int code, String msg, String extraMsg,
                      String warmTips) {
        this.id = id;
        this.code = code;
        this.msg = msg;
        this.extraMsg = extraMsg;
        this.warmTips = warmTips;
    }

    public String getWarmTips() {
        return warmTips;
    }

    /**
     * 9000, 9001, 9002 and 5003 are the codes whose keys name success, in-process, order-submitted
     * and console success. Every other code, including the default -1, gives false.
     */
    public boolean isSuccessOrProcessing() {
        return code == 9001 || code == 9002 || code == 9000 || code == 5003;
    }

    public String getExtraMsg() {
        return extraMsg;
    }

    // Default constructor
    public PayResult() {
        // Code -1 is not in MESSAGE_KEYS and marks an unset result; the strings start empty rather
        // than null.
        this.id = PayCONST.NONE;
        this.code = -1;
        this.msg = "";
        this.extraMsg = "";
        this.warmTips = "";
    }

    /**
     * No file descriptors are written into the parcel, so the contents flag is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setWarmTips(String warmTips) {
        this.warmTips = warmTips;
    }

    @Override
    public String toString() {
        return "Result: [" + code + ", " + msg + ", " + id + ", " + extraMsg + ", " + warmTips + ", ]";
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order id, code, msg, extraMsg, warmTips must match the reads in the Parcel
        // constructor, because parcel values are read back by position, not by name.
        parcel.writeInt(id);
        parcel.writeInt(code);
        parcel.writeString(msg);
        parcel.writeString(extraMsg);
        parcel.writeString(warmTips);
    }

    public PayResult(Parcel parcel) {
        this.id = parcel.readInt();
        this.code = parcel.readInt();
        this.msg = parcel.readString();
        this.extraMsg = parcel.readString();
        this.warmTips = parcel.readString();
    }

    /**
     * Android finds this public static CREATOR field by name when rebuilding PayResult objects
     * from a Parcel.
     */
    public static final Creator CREATOR = new PayResultCreator();
}
