/*
 * Receives the reply to the mark check sent by verifyOrder and picks the next step. Success moves
 * on to requestOrder on the owning payment, and code 5007 shows an error result page through a
 * ResultFragmentCallback. Any other failure shows a no-network dialog instead.
 */
package cn.m4399.recharge.control.payimpl.flow;

import cn.m4399.recharge.provider.SingleMarkRequest;
import cn.m4399.recharge.ui.widget.DialogHolder;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

class OrderQueryCallback implements SingleMarkRequest.MarkCallback {
    final BasePayment owner;

    OrderQueryCallback(BasePayment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean status, int errCode, String errMsg,
                         Object data) {
        // A null data passes through the cast as null, and onQueryResult never reads params.
        onQueryResult(status, errCode, errMsg, (JSONObject) data);
    }

    public void onQueryResult(boolean status, int errCode, String errMsg,
            JSONObject params) {
        if (status) {
            owner.requestOrder();
            return;
        }

        if (errCode == 5007) {
            owner.showErrorResult(errMsg, new ResultFragmentCallback(this));
            return;
        }

        DialogHolder.show(owner.activity,
                FtnnRes.RString("m4399_rec_result_no_network"), 2000);
    }
}
