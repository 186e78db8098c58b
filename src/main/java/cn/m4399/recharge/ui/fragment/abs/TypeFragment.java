/*
 * Base page for paying with one pay type. initData takes a private copy of the current order and
 * uses the page id to look up the pay type's config and payment controller. Subclasses then
 * inflate their layout and call initViews, which fills the title, sum, subject, unit, role info,
 * hotline and instruction from that config and order. selectAmount changes the sum on the copy and
 * refreshes the sum and subject views. pay sends the copy through startPayment, which stamps it
 * with the last formatted subject and passes any pages the controller reports on to
 * fragmentListener.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.factory.PayImplRegistry;
import cn.m4399.recharge.control.payimpl.flow.BasePayment;
import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.PayCallback;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class TypeFragment extends BaseFragment {
    /**
     * Page id from currentPageId(); subclasses also compare it with PayCONST ids to decide how to
     * pay.
     */
    protected int mId;
    protected PayType payType;
    /**
     * Formatted subject for the current sum; refreshSubject rewrites it on every amount change and
     * startPayment copies it onto the order.
     */
    protected String subject;
    /**
     * Unit label from the pay type config; the card and SMS grids append it to each preset amount.
     */
    public String unit;
    public BasePayment paymentController;
    public Button payButton;

    /**
     * The sum must be set on the order first, because refreshSubject formats the subject from
     * payInfo.getSum(); the reverse order would show, and later send, the previous amount's
     * subject.
     */
    public void selectAmount(String paySum) {
        payInfo.setSum(paySum);

        refreshSum();
        refreshSubject();
    }

    @Override
    protected void initData() {
        // Order matters here. mId selects both the pay type config and the payment controller, and
        // unit is read from that config, so payType must not be null. The page works on its own
        // copy of the current order, so its amount and subject do not change the shared one.
        payInfo = OrderManager.getInstance().copy();
        mId = currentPageId();
        payType = PayTypeManager.getPayTypeById(mId);
        paymentController = PayImplRegistry.createPayment(getActivity(), mId);

        unit = payType.config.unit;
        strategy = SubjectFormatterFactory.create();
        roleInfoStrategy = RoleInfoStrategy.create();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();

        // Each view here is looked up by name and may be missing from a subclass's layout, so a
        // null result just leaves that action unbound.
        LinearLayout moreLocalType = (LinearLayout) this
                .findViewByName("other_type");
        if (moreLocalType != null) {
            moreLocalType.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchLocalType();
                }
            });
        }

        payButton = (Button) this.findViewByName("goto_pay");
        if (payButton != null) {
            payButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pay();
                }
            });
        }

        // 使用说明
        TextView instruction = (TextView) this.findViewByName("sdk_instruction");
        if (instruction != null) {
            instruction.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The URL is read at tap time, so an empty instruction in the config makes the
                    // tap do nothing.
                    String url = payType.config.instruction;
                    if (StringUtils.isEmpty(url)) {
                        return;
                    }

                    HyperBrowserFragment.open(url);
                }
            });
        }
    }

    /**
     * Needs initData to have run, since it reads payType, strategy and roleInfoStrategy, and needs
     * rootView inflated, because refreshSum and refreshSubject look up their views in it.
     */
    protected void initViews() {
        initTitle();
        refreshSum();
        refreshSubject();
        refreshUnit();
        refreshRoleInfo();
        refreshHotline();
        refreshInstruction();
    }

    /**
     * Sends this page's order copy as it is; subclasses override this to add card details or to
     * route SMS pay types elsewhere.
     */
    public void pay() {
        startPayment(payInfo);
    }

    /**
     * Leaves this page for the previous one, where another pay type can be picked.
     */
    protected void switchLocalType() {
        getActivity().onBackPressed();
    }

    protected void initTitle() {
        TextView title = (TextView) findViewByName("sdk_title");
        if (title != null) {
            title.setText(payType.config.title);
        }
    }

    protected void refreshSum() {
        TextView sum = (TextView) rootView.findViewById(RId("sum"));
        if (sum != null) {
            sum.setText(payInfo.getSum());
        }
    }

    protected void refreshSubject() {
        String payNum = payInfo.getSum();
        // Only the strategy's result is kept in subject for startPayment; the text wrapped in the
        // m4399_rec_good_subject format is just for display.
        subject = strategy.formatSubject(payNum);
        String fullItem = String.format(
                RStringStr("m4399_rec_good_subject"), subject);
        TextView item = (TextView) rootView.findViewById(RId("subject"));
        if (item != null) {
            item.setText(fullItem);
        }
    }

    protected void refreshUnit() {
        unit = payType.config.unit;
        TextView unitText = (TextView) findViewByName("unit");
        if (unitText != null) {
            unitText.setText(unit);
        }
    }

    protected void refreshRoleInfo() {
        TextView roleInfo = (TextView) findViewByName("role_info");
        if (roleInfo != null) {
            // GONE rather than INVISIBLE, so a page without role info leaves no empty gap.
            if (roleInfoStrategy.hasRoleInfo()) {
                roleInfo.setVisibility(View.VISIBLE);
                roleInfo.setText(roleInfoStrategy.getRoleInfo());
            } else {
                roleInfo.setVisibility(View.GONE);
            }
        }
    }

    public void refreshHotline() {
        TextView hotline = (TextView) findViewByName("sdk_telephone");
        // The hotline text is a fixed resource, underlined to look like a link; it is skipped
        // while payType is null.
        if (hotline != null && payType != null) {
            hotline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            hotline.setText(RStringStr("m4399_rec_hotline_4399"));
        }
    }

    protected void refreshInstruction() {
        TextView instruction = (TextView) findViewByName("sdk_instruction");
        if (instruction != null) {
            instruction.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            String url = payType.config.instruction;
            // With no URL the view keeps the text its layout gave it, but it is still underlined.
            if (!StringUtils.isEmpty(url)) {
                instruction.setText(url);
            }
        }
    }

    /**
     * The subject is copied onto the order before paying. With no controller for this id, nothing
     * is sent and no callback fires. Pages the payment reports are pushed onto the host, the result
     * page as a pending one.
     */
    protected void startPayment(OrderManager payInfo) {
        // Setting the subject here makes the sent order carry the subject from the last
        // refreshSubject, whatever the order held before.
        payInfo.setSubject(subject);

        if (paymentController != null) {
            paymentController.pay(payInfo, new PayCallback() {
                @Override
                public void onFragment(BaseFragment fragment, int pageId) {
                    fragmentListener.pushFragment(fragment, pageId);
                }

                @Override
                public void onResultFragment(PayResultFragment fragment, int pageId) {
                    fragmentListener.pushPendingFragment(fragment, pageId);
                }
            });
        }
    }
}
