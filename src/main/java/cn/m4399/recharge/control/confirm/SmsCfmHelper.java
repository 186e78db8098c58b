/*
 * Opens the SMS confirmation screen by putting the payment amount into a Bundle under the key
 * "money" and handing a new SmsCfmFragment to the caller's FragmentChangedListener. It can also
 * relabel a view's goto_pay button with the next-step string.
 */
package cn.m4399.recharge.control.confirm;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.abs.FragmentChangedListener;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

public class SmsCfmHelper {

    /**
     * 显示短信确认Fragment
     *
     * @param pageId   fragment页面ID
     * @param money    支付金额
     * @param listener fragment切换接口
     */
    public void showSmsFragment(int pageId, String money, FragmentChangedListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("money", money);

        BaseFragment smsCfmFragment = new SmsCfmFragment();
        smsCfmFragment.setArguments(bundle);

        // The listener carries out the fragment change; pageId is passed through unchanged.
        listener.pushFragment(smsCfmFragment, pageId);
    }

    /**
     * 将“确认支付”修改为“下一步”
     */
    public void setNextStepText(View view) {
        Button gotoPayBtn = view.findViewById(FtnnRes.RId("goto_pay"));
        // A view without a goto_pay button is left as it is.
        if (gotoPayBtn != null) {
            gotoPayBtn.setText(FtnnRes.RString("m4399_rec_next_step"));
        }
    }
}
