/*
 * Builds a hotline caller for an SMS confirm page from its pay type's configured hotline number.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.utils.common.StringUtils;

class HotlineStrategyFactory {

    /**
     * Null when the page's pay type has no hotline configured.
     */
    static HotlineStrategy getInstance(int pageId, SmsCfmFragment fragment) {
        PayType type = PayTypeManager.getPayTypeById(pageId);
        // A missing pay type or an empty hotline yields null, so callers must check the result
        // before calling placeACall.
        if (type == null || StringUtils.isEmpty(type.config.hotline)) {
            return null;
        }
        return new HotlineStrategy(fragment, type.config.hotline);
    }
}
