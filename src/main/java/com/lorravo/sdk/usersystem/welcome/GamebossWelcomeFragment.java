/*
 * Shows a welcome view with the user name and closes the hosting activity two seconds after the
 * view is built. A caller gets the shared instance from getInstance, sets the name with
 * setUserName and then attaches the fragment. The name must be set before onCreateView runs,
 * because that is the only place it is copied into the view. The view's size comes from the screen
 * size and the display rotation.
 */
package com.lorravo.sdk.usersystem.welcome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorravo.sdk.util.ResourceUtil;
import com.lorravo.sdk.util.UIUtil;

/**
 * 欢迎: one shared instance; shows the user name, then closes its activity after a short wait.
 */
public class GamebossWelcomeFragment extends Fragment {

    /**
     * Shared by every getInstance caller, so the name set last by any caller is the one the next
     * created view shows.
     */
    private static GamebossWelcomeFragment mFragment;
    private String mUserName;

    public static synchronized GamebossWelcomeFragment getInstance() {
        if (mFragment == null) {
            mFragment = new GamebossWelcomeFragment();
        }
        return mFragment;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, "gameboss_fragment_welcome"), null);
        TextView name = (TextView) view.findViewById(ResourceUtil.getId(activity, "gameboss_welcome_name"));
        name.setText(mUserName);

        // The finish is posted to the main looper with a 2000 ms delay and uses the activity
        // captured when the view was built. Each onCreateView call schedules its own finish.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        }, 2000);

        // Any rotation other than 0 gets four sevenths of the screen width, and rotation 0 gets
        // half; height is 15/16 in both cases. Multiplying before dividing keeps integer
        // precision, so a 1920×1080 screen at rotation 90 gives 1097 by 1012 pixels.
        int orientation = activity.getWindowManager().getDefaultDisplay().getOrientation();
        if (orientation != Surface.ROTATION_0) {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(activity)[0] * 4 / 7, UIUtil.getXY(activity)[1] * 15 / 16));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(UIUtil.getXY(activity)[0] * 3 / 6, UIUtil.getXY(activity)[1] * 15 / 16));
        }
        return view;
    }
}
