/*
 * Fragment base that can listen for view clicks and routes each to onClickRaw, empty until a
 * subclass overrides it.
 */
package com.lorravo.sdk.base;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * SDK 片段的基类，点击交给 onClickRaw 处理
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onClickRaw(v);
    }

    public void onClickRaw(View v) {
    }
}
