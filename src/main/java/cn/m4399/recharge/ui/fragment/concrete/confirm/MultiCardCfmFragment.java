/*
 * Confirmation page for paying with a card's serial number and password. initData copies the
 * "money" argument into payInfo. onCreateView inflates the layout and runs initViews, which shows
 * the hint and the back label. pay reads both text fields and passes a CardPayOrder built from
 * them to startPayment. setIndicatorText reads payType.config.hint, so payType must be set before
 * the views are built.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.model.order.CardPayOrder;
import cn.m4399.recharge.ui.fragment.abs.TypeFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public class MultiCardCfmFragment extends TypeFragment {
    private void setBackText() {
        TextView tvBack = (TextView) findViewByName("back_text");
        if (tvBack == null) {
            return;
        }

        String backText = RStringStr("m4399_rec_previous_step");
        tvBack.setText(backText);
    }

    @Override
    protected void initData() {
        super.initData();

        // Any exception here, such as a missing arguments bundle, is logged, and payInfo keeps the
        // amount it already had.
        try {
            Bundle arguments = getArguments();
            String payMoney = arguments.getString("money");
            payInfo.setMoney(payMoney);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        setIndicatorText();
        setBackText();
    }

    @Override
    public void pay() {
        EditText etSerial = (EditText) findViewByName("serial");
        // A missing field yields null rather than an empty string, and the order is still sent.
        String serial = etSerial != null ? etSerial.getText().toString() : null;

        EditText etPasswd = (EditText) findViewByName("passwd");
        String passwd = etPasswd != null ? etPasswd.getText().toString() : null;

        super.startPayment(new CardPayOrder(payInfo, serial, passwd));
    }

    /**
     * 设置该计费点的提示信息
     */
    protected void setIndicatorText() {
        TextView indicator = (TextView) findViewByName("card_inidicator");
        if (indicator == null) {
            return;
        }

        // Opaque ARGB colour for the styled part of the hint.
        ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF7F17);
        CharacterStyle[] spans = new CharacterStyle[]{redSpan};
        SpannableStringBuilder tip = StringUtils.sectionFormat(payType.config.hint,
                RStringStr("m4399_rec_multi_card_indicator"), spans);
        indicator.setText(tip);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews runs only after inflation so its lookups find views in the new layout.
        rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_multi_card"), container, false);
        initViews();
        return rootView;
    }

}
