/*
 * Pairs a View with its index and an isVisible flag for one item of a radio group; only the flag
 * can be set here.
 */
package com.lorravo.sdk.myview;

import android.view.View;

/**
 * MyRadioGroup 的一项：一个视图及其序号
 */
public class MyRadioBean {

    private View view;
    private int index;
    private boolean isVisible;

    public View getView() {
        return view;
    }

    public int getIndex() {
        return index;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
