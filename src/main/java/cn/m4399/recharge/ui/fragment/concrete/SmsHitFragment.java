/*
 * SMS page built on NormalUnsupFragment: after the inherited views it sets the next-step text. For
 * three SMS pay ids, pay opens the SMS flow with the current sum; every other id goes to the
 * inherited pay.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import cn.m4399.recharge.control.confirm.SmsCfmHelper;
import cn.m4399.recharge.provider.PayCONST;

public class SmsHitFragment extends NormalUnsupFragment {
    private SmsCfmHelper smsHelper;

    @Override
    protected void initViews() {
        super.initViews();
        smsHelper = new SmsCfmHelper();
        smsHelper.setNextStepText(rootView);
    }

    @Override
    public void pay() {
        if (mId == PayCONST.SMS_LIANTONG || mId == PayCONST.SMS_DIANXIN
                || mId == PayCONST.SMS_EXTENTION) {
            smsHelper.showSmsFragment(mId, payInfo.getSum(),
                    super.fragmentListener);
            return;
        }

        super.pay();
    }
}
