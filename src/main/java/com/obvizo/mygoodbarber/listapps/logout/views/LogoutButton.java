package com.obvizo.mygoodbarber.listapps.logout.views;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.obvizo.mygbcommerce.R;
import com.obvizo.mygoodbarber.common.data.model.LoginInfo;
import com.obvizo.mygoodbarber.common.utils.UiUtils;
import com.obvizo.mygoodbarber.listapps.logout.LogoutDialogFragment;
import com.obvizo.v2.core.common.utils.GBLog;

public class LogoutButton {

    private LinearLayout mIcon;
    private LogoutDialogFragment mDialog;

    /**
     * Constructor : sets up the logout icon found in the {@code ctx} toolbar,
     * with an onClick callback to open the {@link LogoutDialogFragment}
     * fragment.
     * The logout icon is selected using {@link R.drawable#mygb_navbar_button_logout}
     * @param ctx The {@link FragmentActivity} having the toolbar containing the logout
     * icon.
     * @param loginInfo The account information.
     * This will be transferred to the {@link LogoutDialogFragment} dialog.
     * @param iconId The logout icon id
     * @param resourcesToDim ids of resources to dim, passed to the dialog.
     */
    public LogoutButton(final FragmentActivity ctx, final LoginInfo loginInfo, int iconId, int[] resourcesToDim) {
        mIcon = (LinearLayout) ctx.findViewById(iconId);

        GBLog.d(getClass().getName(), "preparing logout button");
        UiUtils.prepareNavbarButton(mIcon, R.drawable.mygb_navbar_button_logout);

        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog == null || !mDialog.isVisible()) {
                    mDialog = new LogoutDialogFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("mygb.LOGIN_INFO", loginInfo);
                    args.putIntArray("mygb.DIM", resourcesToDim);
                    mDialog.setArguments(args);
                    mDialog.show(ctx.getSupportFragmentManager(), "logout");
                }
            }
        });

        mIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        UiUtils.alphaDimLow(view);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        UiUtils.alphaDimHi(view);
                        break;
                }
                return false;
            }
        });
    }
}
