/*
 * Pairs a BaseFragment with an int id so both can be kept and passed around as one slot. The
 * constructor sets the id first and then the fragment, and both can be changed later through the
 * setters.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * A fragment container that used to hold fragment.
 */
public final class FragmentSlot {

    private BaseFragment fragment;
    private int id;

    /**
     * Constructor
     *
     * @param frag
     * @param id
     */
    public FragmentSlot(BaseFragment frag, int id) {
        setId(id);
        setFragment(frag);
    }

    public final BaseFragment getFragment() {
        return fragment;
    }

    public final void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
