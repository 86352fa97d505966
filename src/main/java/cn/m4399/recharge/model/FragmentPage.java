/*
 * Pairs a BaseFragment with its integer index; the constructor sets both through their setters,
 * and both stay mutable.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * @文件描述: 封装Fragment相关信息.
 */
public final class FragmentPage {
    private int index;
    private BaseFragment fragment;

    public FragmentPage(BaseFragment fragment, int index) {
        setIndex(index);
        setFragment(fragment);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

}
