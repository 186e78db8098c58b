/*
 * Feeds the card grid of a MultiCardFragment from its cardList and tracks which card is selected.
 * The starting selection is the card whose id equals the fragment's mId. A click moves the
 * selection and informs the fragment through selectCard, which rebuilds the grid with a fresh
 * adapter.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import cn.m4399.recharge.model.CardItem;

/**
 * 多卡列表适配器
 */
class CardAdapter extends BaseAdapter {
	/**
	 * Source of the card list and of mId; the list is read on each call, so it must be built
	 * before the adapter is used.
	 */
	final MultiCardFragment outerFragment;
    /**
     * Stays 0 when no card's id equals mId.
     */
    int selectedIndex = 0;

    CardAdapter(MultiCardFragment outer) {
		outerFragment = outer;
        for (int i = 0; i < outerFragment.cardList.size(); i++) {
            if (((CardItem) outerFragment.cardList.get(i)).id == outerFragment.mId) {
                selectedIndex = i;
                break;
            }
        }
    }

    @Override
    public int getCount() {
        return outerFragment.cardList.size();
    }

    @Override
    public Object getItem(int position) {
        return outerFragment.cardList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        Button cardBtn;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout params are not applied.
            view = LayoutInflater.from(outerFragment.getActivity()).inflate(MultiCardFragment.RLayout("m4399_rec_item_card"), null);
        } else {
            view = convertView;
        }
        cardBtn = (Button) view.findViewById(MultiCardFragment.RId("rmd_item"));
        final CardItem item = (CardItem) outerFragment.cardList.get(position);
        // Only the first card gets a distinct background; every bind resets background, text and
        // selection, so recycled views keep no stale state.
        if (position == 0) {
            cardBtn.setBackgroundResource(MultiCardFragment.RDrawable("m4399_rec_card_first_btn_bg"));
        } else {
            cardBtn.setBackgroundResource(MultiCardFragment.RDrawable("m4399_rec_item_btn_bg"));
        }
        cardBtn.setText(item.name);
        cardBtn.setSelected(position == selectedIndex);
        cardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicking the card that is already selected does nothing.
                if (selectedIndex != position) {
                    // The old button, when on screen, is the grid's child at selectedIndex less the
                    // first visible position; it is cleared before the new one is selected.
                    View old = parent.getChildAt(
                            selectedIndex - ((GridView) parent).getFirstVisiblePosition());
                    // Null when the old card is scrolled out of view; its selection then comes
                    // from selectedIndex when it is next bound.
                    Button oldbt = old == null ? null : (Button) old.findViewById(
                            MultiCardFragment.RId("rmd_item"));
                    if (oldbt != null) {
                        oldbt.setSelected(false);
                    }
                    v.setSelected(true);
                    // 重新配置fragment数据
                    outerFragment.selectCard(position);
                    // Updated after selectCard, which installs a new adapter whose index is
                    // derived from the new mId.
                    selectedIndex = position;
                }
            }
        });

        return view;
    }
}
