package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The refresh button area of the history page (id ll_refresh_order).
 */
public class RefreshOrderArea extends LinearLayout {

    public RefreshOrderArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether a tap may start a refresh.
     */
    public void setRefreshable(boolean refreshable) {
        setClickable(refreshable);
    }
}
