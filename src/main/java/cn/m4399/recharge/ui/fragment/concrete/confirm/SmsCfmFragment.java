/*
 * Confirmation page for the pay type chosen by the current page id. It shows the price, product
 * name, hotline and instructions, and sends the order when the user taps pay. initData resolves
 * the pay type and payment controller from the page id and copies the order from the intent,
 * replacing its amount with the "money" argument. onCreateView inflates the layout and fills it
 * through setupViews, and bindClickListeners wires the links and the pay button. submitPayment
 * stamps the product name on the order and hands it to the controller. The controller's callback
 * pushes the next page through fragmentListener.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.factory.PayImplRegistry;
import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.ConsumptionOrder;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 显示代收费类别的信息
 */
public class SmsCfmFragment extends BaseFragment {

    /**
     * 支付方式索引
     */
    protected int mId;
    /**
     * 支付方式
     */
    public PayType payType;
    /**
     * 支付实现
     */
    protected BasePayment paymentController;
    /**
     * The order being confirmed; initData sets its amount and submitPayment its subject.
     */
    protected ConsumptionOrder payment;
    /**
     * 金额单位
     */
    protected String goodsUnit;
    /**
     * 商品名称
     */
    protected String goodsName;

    private void setBackText() {
        TextView tvBack = (TextView) findViewByName("back_text");
        if (tvBack == null) {
            return;
        }

        String backText = RStringStr("m4399_rec_previous_step");
        tvBack.setText(backText);
    }

    @Override
    public View findViewByName(String id) {
        // Looks views up under rootView, so it is only usable once onCreateView has assigned
        // rootView.
        return rootView.findViewById(RId(id));
    }

    @Override
    protected void initData() {
        mId = currentPageId();
        payType = PayTypeManager.getPayTypeById(mId);
        // submitPayment checks this controller for null, and sends nothing when it is missing.
        paymentController = PayImplRegistry.createPayment(getActivity(), mId);
        // payType is used without a check, so getPayTypeById must find a type for this page id.
        goodsUnit = payType.config.goodsUnit;

        strategy = SubjectFormatterFactory.create();
        payment = ConsumptionOrder.initFromIntent().copy();
        // First formatted from the intent's amount; setGoodName recomputes it after the argument
        // amount is applied, so the submitted subject matches the amount shown.
        goodsName = strategy.formatSubject(payment.getMoney());

        // Any exception here, such as no arguments bundle, is logged and the intent's amount is
        // kept.
        try {
            Bundle arguments = getArguments();

            String payMoney = arguments.getString("money");
            payment.setMoney(payMoney);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        // 尝试其他方式
        LinearLayout tryOthers = (LinearLayout) findViewByName("other_type");
        if (tryOthers != null) {
            tryOthers.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        // 拨打运营商热线
        TextView hotline = (TextView) findViewByName("sms_hotline");
        if (hotline != null) {
            hotline.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The strategy is chosen by page id; when none is returned, the tap places no
                    // call.
                    HotlineStrategy hotlineStrategy =
                            HotlineStrategyFactory.getInstance(
                                    currentPageId(), SmsCfmFragment.this);
                    if (hotlineStrategy != null) {
                        hotlineStrategy.placeACall();
                    }
                }
            });
        }

        // 客服热线
        TextView serviceTelephone = (TextView) findViewByName("sdk_telephone");
        if (serviceTelephone != null) {
            serviceTelephone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmUtils.placeServiceCall(SmsCfmFragment.this);
                }
            });
        }

        // 相关说明
        TextView instruction = (TextView) findViewByName("sdk_instruction");
        if (instruction != null) {
            instruction.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmUtils.intoInstructionPage(SmsCfmFragment.this);
                }
            });
        }

        // 前往支付
        Button goToPay = (Button) findViewByName("goto_pay");
        if (goToPay != null) {
            goToPay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitPayment();
                }
            });
        }
    }

    /**
     * Reads payment, payType and strategy, so initData() must have set them first. setGoodName()
     * also refreshes goodsName for the current amount.
     */
    protected void setupViews() {
        setBackText();
        setTitle();
        setPriceText();
        setGoodName();
        setHotlineText();
        setInstructionText();
    }

    protected void submitPayment() {
        // goodsName was last refreshed by setGoodName for the current amount, so the subject
        // agrees with the page.
        payment.setSubject(goodsName);
        if (paymentController != null)
            paymentController.pay(payment, new PayCallback() {
                @Override
                public void onFragment(BaseFragment fragment, int pageId) {
                    // Pages produced by the controller are pushed at once; result pages go through
                    // pushPendingFragment instead.
                    fragmentListener.pushFragment(fragment, pageId);
                }

                @Override
                public void onResultFragment(PayResultFragment fragment, int pageId) {
                    fragmentListener.pushPendingFragment(fragment, pageId);
                }
            });
    }

    /**
     * 设置页面展示的计费点的名字
     */
    protected void setTitle() {
        TextView title = (TextView) findViewByName("sdk_title");
        if (title != null) {
            title.setText(RString("m4399_rec_sms_cfm_title"));
        }
    }

    /**
     * 设置页面展示的计费金额
     */
    protected void setPriceText() {
        TextView goodPrice = (TextView) findViewByName("sms_good_fee");
        if (goodPrice != null) {
            // getTextSize is in pixels and AbsoluteSizeSpan(int) takes pixels, so a 30px view
            // draws the price at 40px.
            float size = goodPrice.getTextSize() + 10.0f;
            // The amount and unit are joined with no space between them, e.g. "10" followed
            // directly by the unit text.
            String price = payment.getMoney() + goodsUnit;

            ForegroundColorSpan redSpan = new ForegroundColorSpan(0xFFFF7F17);
            AbsoluteSizeSpan bigSpan = new AbsoluteSizeSpan((int) size);
            CharacterStyle[] spans = new CharacterStyle[]{redSpan, bigSpan};

            goodPrice.setText(StringUtils.sectionFormat(price,
                    RStringStr("m4399_rec_sms_good_price"), spans));
        }
    }

    /**
     * 设置页面展示的商品名称
     */
    protected void setGoodName() {
        // Recomputed from the current amount so that the shown name and the submitted subject
        // agree.
        goodsName = strategy.formatSubject(payment.getMoney());

        String name = String.format(RStringStr("m4399_rec_sms_good_name"),
                goodsName);
        TextView tvGoodName = (TextView) rootView.findViewById(RId("sms_good_name"));
        if (tvGoodName != null) {
            tvGoodName.setText(name);
        }
    }

    /**
     * 设置页面展示的热线号码
     */
    protected void setHotlineText() {
        // The hotline number is styled blue and underlined before the template is formatted.
        String hotline = payType.config.hotline;
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(0xFF32BEFF);
        UnderlineSpan underline = new UnderlineSpan();
        CharacterStyle[] spans = new CharacterStyle[]{blueSpan, underline};

        SpannableStringBuilder phoneNum = StringUtils.sectionFormat(hotline,
                RStringStr("m4399_rec_sms_hotline"), spans);

        TextView hotlineNumber = (TextView) findViewByName("sms_hotline");
        if (hotlineNumber != null && payType != null) {
            hotlineNumber.setText(phoneNum);
        }

        TextView serviceHotline = (TextView) findViewByName("sdk_telephone");
        if (serviceHotline != null && payType != null) {
            serviceHotline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            serviceHotline.setText(RStringStr("m4399_rec_hotline_4399"));
        }
    }

    /**
     * 设置页面展示的说明文字
     */
    protected void setInstructionText() {
        TextView instructions = (TextView) findViewByName("sdk_instruction");
        if (instructions != null) {
            instructions.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String instructionText = payType.config.instruction;

            // An empty configured instruction leaves the layout's own text in place.
            if (!StringUtils.isEmpty(instructionText)) {
                instructions.setText(instructionText);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // setupViews runs only after rootView is assigned, because every lookup goes through
        // rootView.
        rootView = inflater.inflate(RLayout("m4399_rec_page_confirm_sms"), container, false);
        setupViews();
        return rootView;
    }
}
