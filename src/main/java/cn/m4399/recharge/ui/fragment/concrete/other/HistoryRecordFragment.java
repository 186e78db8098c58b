/*
 * Shows the stored order history and lets the user refresh pending orders. initData takes the
 * orders from OrderManager. initViews lists them through OrderAdapter, or shows the empty message
 * when there are none. The refresh area is enabled only when orders exist, and it starts
 * InqManager.refreshAll with this fragment as listener. onRefreshStart shows a loading dialog.
 * onFinished re-reads the orders, rebuilds the list, closes the dialog and toasts the count. When
 * the view is destroyed, inquiries for orders still processing are cancelled.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.recharge.control.inquiry.InqManager;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.OrderState;
import cn.m4399.recharge.provider.order.OrderListener;
import cn.m4399.recharge.provider.order.OrderManager;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.RefreshOrderArea;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.ralledor.redwolf.LoadingDialog;

/**
 * 历史记录界面
 */
public class HistoryRecordFragment extends BaseFragment implements OrderListener {
    /**
     * 刷新订单时的加载框
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept across rebuilds so that the previous list's views can be cleared.
     */
    private ListView orderList;
    OrderManager orderRepo;
    /**
     * The array OrderAdapter reads; onFinished replaces it after a refresh.
     */
    Order[] orders;

    private void cancelProcessingOrders() {
        // Every order still in the processing state has its inquiry cancelled.
        Order[] processing = OrderManager.getInstance()
                .queryByState(OrderState.PROCESSING);
        for (int i = 0; i < processing.length; i++) {
            InqManager.cancel(processing[i]);
        }
    }

    private void setupOrderList() {
        // With orders the list is rebound; without them the empty message replaces the record
        // container, also after a refresh that returns none.
        if (hasOrders()) {
            if (orderList != null) {
                // 重新刷新时，移除旧的订单列表元素
                orderList.removeAllViewsInLayout();
            }

            orderList = (ListView) findViewByName("lv_order_list");
            orderList.setAdapter(new OrderAdapter(this));
        } else {
            TextView tvNoRecord = (TextView) findViewByName("tv_no_record");
            tvNoRecord.setVisibility(View.VISIBLE);
            LinearLayout record = (LinearLayout)
                    findViewByName("ll_record_container");
            record.setVisibility(View.GONE);
        }
    }

    private boolean hasOrders() {
        return orders != null && orders.length > 0;
    }

    @Override
    public void onRefreshStart() {
        // Created once and reused until onFinished clears it, so repeated starts show the same
        // dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(),
                    FtnnRes.RStringStr("m4399_rec_on_refreshing_order"));
        }
        loadingDialog.show();
    }

    @Override
    protected void initData() {
        orderRepo = OrderManager.getInstance();
        orders = orderRepo.getOrders();
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();

        // 返回
        LinearLayout recordBack = (LinearLayout) findViewByName("ll_record_back");
        if (recordBack != null) {
            recordBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        // 刷新
        RefreshOrderArea orderRefresh = (RefreshOrderArea) findViewByName("ll_refresh_order");
        if (orderRefresh != null) {
            // Decided when the listeners are bound: with no orders at that point the area stays
            // disabled, even if a later refresh finds some.
            if (hasOrders()) {
                orderRefresh.setRefreshable(true);
                orderRefresh.setEnabled(true);
                orderRefresh.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshOrders();
                    }
                });
            } else {
                orderRefresh.setEnabled(false);
            }
        }
    }

    protected void initViews() {
        setupOrderList();
    }

    public void refreshOrders() {
        // The repository reports the refresh to this page: onRefreshStart, then onFinished.
        orderRepo.setListener(this);
        InqManager.refreshAll();
    }

    @Override
    public void onOrderNotified(Order order) {
        FtnnLog.v("onTransactions");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(RLayout("m4399_rec_page_history_record"), container, false);
        // rootView is assigned before initViews so the list lookups find the new layout.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, so pending inquiries stop once the page is left.
        cancelProcessingOrders();
    }

    @Override
    public void onFinished(int total) {
        FtnnLog.v("onTransactionFinished");
        // Re-read because the refresh may have changed order states.
        orders = orderRepo.getOrders();
        setupOrderList();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        // A total of 0 shows the no-refresh-needed text; a total of 3 is formatted into the
        // finished template.
        String tip = total == 0 ? FtnnRes.RStringStr("m4399_rec_no_need_refresh")
                : String.format(FtnnRes.RStringStr("m4399_rec_on_refresh_finished"), total);
        Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
    }

}
