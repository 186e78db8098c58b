package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.control.payimpl.factory.PayImplRegistry;
import cn.m4399.recharge.control.strategy.role.RoleInfoStrategy;
import cn.m4399.recharge.control.strategy.subject.SubjectFormatterFactory;
import cn.m4399.recharge.model.CardItem;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.CardFilter;
import cn.m4399.recharge.model.order.OrderManager;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayPrefs;
import cn.m4399.recharge.provider.PayTypeManager;
import cn.m4399.recharge.ui.fragment.concrete.confirm.MultiCardCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;

public class MultiCardFragment extends TypeFragment {
    /**
     * Filled once in onCreate from the order amount; CardAdapter indexes into it by position.
     */
    protected ArrayList cardList;// 存放对于订单金额下面可用的多卡
    protected GridView cardGrid;
    protected CardFilter cardFilter;

    private void setNextButtonText() {
        Button mPayButton = (Button) findViewByName("goto_pay");
        if (mPayButton != null) {
            mPayButton.setText(FtnnRes.RString("m4399_rec_next_step"));
        }
    }

    /**
     * The first card in MCARD_ARRAY order that is configured and accepted for the amount; 68 when
     * none is.
     */
    private int findAvailableCardId() {
        String money = OrderManager.getInstance().getMoney();
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
        	int pid = PayCONST.MCARD_ARRAY[i];
			PayType type = PayTypeManager.getPayTypeById(pid);
            if (type != null && cardFilter.accept(type, money)) {
                return pid;
            }
        }
        return PayCONST.NONE;
    }

    /**
     * 重新初始化{@link #cardGrid}及其适配器
     */
    private void initCardGrid() {
        if (cardGrid != null) {
            cardGrid.removeAllViewsInLayout();
        }
        cardGrid = (GridView) findViewByName("card_type_gridview");
        // A new adapter takes its selected index from the current mId.
        cardGrid.setAdapter(new CardAdapter(this));
    }

    private void goToConfirm() {
        Bundle args = new Bundle();
        args.putString("money", payInfo.getSum());

        MultiCardCfmFragment next = new MultiCardCfmFragment();
        next.setArguments(args);
        // The confirm page gets the selected card id as its page id; the current page id, set in
        // selectCard, goes on the back stack.
        fragmentListener.pushFragment(next, mId);
    }

    final void selectCard(int position) {
        // position must be inside cardList; mId becomes the chosen card's pay type id and data and
        // views are rebuilt for it.
        mId = ((CardItem) cardList.get(position)).id;
        // 设置成当前的id
        fragmentListener.setPageId(mId);
        // 重新初始化数据，配置数据
        initData();
        initViews();
    }

    /**
     * 根据购买金额判断并组装多卡集合
     * 
     * @param money
     * @return
     */
    protected ArrayList buildCardList(String money) {
        ArrayList list = new ArrayList();
        int index = 0;
        for (int i = 0; i < PayCONST.MCARD_ARRAY.length; i++) {
        	int pid = PayCONST.MCARD_ARRAY[i];
			PayType type = PayTypeManager.getPayTypeById(pid);
            if (type == null || !cardFilter.accept(type, money)) {
                continue;
            }
            // index grows with each added item, so cards keep MCARD_ARRAY order.
            list.add(index++, new CardItem(pid, type.config.name));
        }
        return list;
    }

    @Override
    protected void initData() {
        // Its own copy of the current order, kept when selectCard runs initData again.
        if (payInfo == null) {
            payInfo = OrderManager.getInstance().copy();
        }
        // mId must name a configured pay type, since payType.config is read below.
        payType = PayTypeManager.getPayTypeById(mId);
        
        paymentController = PayImplRegistry.createPayment(getActivity(), mId);
        
        unit = payType.config.unit;
        strategy = SubjectFormatterFactory.create();
        account = RoleInfoStrategy.getAccount();
        roleInfoStrategy = RoleInfoStrategy.create();
    }

    @Override
    protected void initViews() {
        super.initViews();
        initCardGrid();
        setNextButtonText();
    }

    /** returns the id of initial card. */
    protected int resolveInitialCardId() {
        // resolve the last selected card, and a default card also resolved.
        boolean lastSelected = PayPrefs.getMcardMode() == 0;
        int lastCardId;
        String money = OrderManager.getInstance().getMoney();

        // try to get the mId of the cardId from local cached file that user
        // used last time.
        if (!lastSelected) {
            lastCardId = PayPrefs.getLastMcardId();
            // The last id counts only if it is in MCARD_SET, still configured and accepted for the
            // current amount.
            if (PayCONST.MCARD_SET.contains(lastCardId)) {
				PayType type = PayTypeManager
						.getPayTypeById(lastCardId);
                if (type != null && cardFilter.accept(type, money)) {
                    return lastCardId;
                }
            }
        }

        // we use the first available card as initial card when one of the follows
        // occured:
        // 1. 'lastSelected' is set, the default card mode is used.
        // 2. the last selected card is unavailable for current order, activate
        // the default one.
        return findAvailableCardId();
    }

    @Override
    public void pay() {
        // 先跳转到确认界面
        goToConfirm();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // cardFilter must already be set here, since resolveInitialCardId calls accept on it.
        mId = resolveInitialCardId(); // 重置Id，须在super.onCreate初始化数据之前完成
        super.onCreate(savedInstanceState);
        // cardList需要根据金额，支持的多卡等过滤，因此它成为一个成员变量
        cardList = buildCardList(payInfo.getMoney());
    }
}
