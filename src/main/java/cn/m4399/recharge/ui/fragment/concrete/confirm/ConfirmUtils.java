package cn.m4399.recharge.ui.fragment.concrete.confirm;

import cn.m4399.recharge.ui.fragment.abs.HyperBrowserFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Actions of the SMS confirm page's links.
 */
final class ConfirmUtils {

    /**
     * Asks to call the customer service hotline.
     */
    static void placeServiceCall(SmsCfmFragment fragment) {
        fragment.showConfirmDialog(SmsCfmFragment.RStringStr("m4399_rec_hotline_4399"));
    }

    /**
     * Opens the pay type's instructions; nothing when none is configured.
     */
    static void intoInstructionPage(SmsCfmFragment fragment) {
        String url = fragment.payType.config.instruction;
        if (!StringUtils.isEmpty(url)) {
            HyperBrowserFragment.open(url);
        }
    }
}
