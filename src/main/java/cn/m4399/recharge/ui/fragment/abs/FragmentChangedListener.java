package cn.m4399.recharge.ui.fragment.abs;

/**
 * Implemented by the host activity; BaseFragment.onAttach casts its activity to this type. Page
 * ids are the pay type ids used by FragmentFactoryRegistry, with 67 as the main page in
 * RechargeActivity.
 */
public interface FragmentChangedListener {
    /**
     * replace current fragment by target fragment.
     * 
     * @param nextFrag
     *            target fragment
     * @param nextId
     *            id of the target fragment.
     * @param strategy
     *            strategy for current fragment to next one.
     */
    void replaceFragment(BaseFragment nextFrag, int nextId, int strategy);

    /**
     * 返回当前fragment的id值
     * 
     * @return
     */
    int getCurrentPageId();

    /**
     * push a new fragment at the head of activity and show it at once.
     * 
     * @param frag
     *            the new fragment which will be pushed to the head.
     * @param fragId
     *            id of the fragment.
     */
    void pushFragment(BaseFragment frag, int fragId);

    /**
     * push a new fragment at the head of activity; if the activity state has been saved,
     * it is kept pending and shown later.
     * 
     * @param frag
     *            the new fragment which will be pushed to the head.
     * @param fragId
     *            id of the fragment.
     */
    void pushPendingFragment(BaseFragment frag, int fragId);

    /**
     * 根据Id值设置当前页面，页面Id的共享
     * 
     * @param nextId
     */
    void setPageId(int nextId);

    /**
     * 切换到指定id的页面
     * 
     * @param nextId
     */
    void switchPage(int nextId);
}
