/*
 * Maps numeric result codes to localized messages, each resolved by resource name once when the
 * class loads: -2 for no network, 48 to 54 for update outcomes, 66 and 68 for payment failures.
 */
package cn.m4399.operate.config;

import android.util.SparseArray;

import cn.m4399.recharge.utils.common.FtnnRes;

public class ResultMessages {
    /**
     * Codes with no entry, such as 67, return null from get(), so callers need a fallback text.
     */
    public static SparseArray<String> messages = new SparseArray<String>();

    // Return codes.
    static {
        messages.put(-2,
                FtnnRes.RStringStr("m4399_ope_no_network"));
        // Provide result message of sdk-update.
        messages.put(48,
                FtnnRes.RStringStr("m4399_ope_sdk_update_success"));
        messages.put(49,
                FtnnRes.RStringStr("m4399_ope_update_result_no_update"));
        messages.put(50,
                FtnnRes.RStringStr("m4399_ope_update_result_user_canclled"));
        messages.put(51,
                FtnnRes.RStringStr("m4399_ope_update_result_update_now"));
        messages.put(52,
                FtnnRes.RStringStr("m4399_ope_update_result_download_success"));
        messages.put(53,
                FtnnRes.RStringStr("m4399_ope_update_result_check_error"));
        messages.put(54,
                FtnnRes.RStringStr("m4399_ope_update_result_download_error"));
        // Provide result message of payment.
        messages.put(66,
                FtnnRes.RStringStr("m4399_ope_pay_failed_init_error"));
        messages.put(68,
                FtnnRes.RStringStr("m4399_ope_pay_failed_fetch_token"));
    }
}
