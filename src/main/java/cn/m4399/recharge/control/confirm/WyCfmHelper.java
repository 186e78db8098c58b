/*
 * Same flow as the SMS helper but for the online-banking confirmation: the amount goes into a
 * Bundle as "money", a WyCfmFragment is pushed through the listener with the given pageId, and
 * setNextStepText relabels the goto_pay button.
 */
package cn.m4399.recharge.control.confirm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.FragmentChangedListener;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

public class WyCfmHelper {

    /**
     * 显示网银确认Fragment
     */
    public void showWyFragment(int pageId, String money, FragmentChangedListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("money", money);

        BaseFragment wyCfmFragment = new WyCfmFragment();
        wyCfmFragment.setArguments(bundle);

        listener.pushFragment(wyCfmFragment, pageId);
    }

    /**
     * 将“确认支付”修改为“下一步”
     */
    public void setNextStepText(View view) {
        Button gotoPayBtn = view.findViewById(FtnnRes.RId("goto_pay"));
        // A view lacking goto_pay is skipped rather than failing.
        if (gotoPayBtn != null) {
            gotoPayBtn.setText(FtnnRes.RString("m4399_rec_next_step"));
        }
    }
}
