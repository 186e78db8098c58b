package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the pay history: time, subject, order number and state. A long press offers to copy
 * the order number.
 */
public class OrderRecordRow extends LinearLayout {
    /**
     * The order number, copied by the long-press editor.
     */
    TextView record;

    public OrderRecordRow(Context context, Order order) {
        super(context);
        LayoutInflater.from(context).inflate(FtnnRes.RLayout("m4399_rec_item_order_record"), this);

        // ptime holds epoch milliseconds as text.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                .format(new Date(Long.parseLong(order.getPtime())));
        ((TextView) findViewById(FtnnRes.RId("record_time"))).setText(time);
        ((TextView) findViewById(FtnnRes.RId("record_subject"))).setText(order.getSubject());
        ((TextView) findViewById(FtnnRes.RId("record_state"))).setText(String.valueOf(order.getState()));
        record = (TextView) findViewById(FtnnRes.RId("record"));
        record.setText(order.getPorder());

        setOnLongClickListener(new RecordLongClickListener(this));
    }

    final String getString(String resName) {
        return FtnnRes.RStringStr(resName);
    }
}
