/*
 * Dialog fragment with two buttons, and each of them first clears the statistics tracker. The
 * logout button posts a LoginOutEvent with clearAccount set to true on the inherited
 * backgroundBus, then dismisses. The clear-account button resets MtmpHelper for the host activity,
 * dismisses, and then shows LogoutTipDialog. Click listeners are attached in onViewCreated because
 * they look the buttons up through getView(), which only returns the inflated layout once
 * onCreateView has finished.
 */
package com.sankuai.xmpp;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.LoginOutEvent;
import unnamed.StatisticsTrackerProvider;

public class LoginOutDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    public static LoginOutDialogFragment newInstance() {
        return new LoginOutDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.login_out_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() is set by now, so the button lookups in initClickListeners cannot see a null
        // root view here.
        initClickListeners();
    }

    private void initClickListeners() {
        View view = getView();

        View clearAccountView = view.findViewById(R.id.btnClearAccount);
        clearAccountView.setOnClickListener(this);

        View loginOutView = view.findViewById(R.id.btnLoginOut);
        loginOutView.setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Back and outside taps both close the dialog, so the user can leave without picking
        // either action.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.AppDialogFragmentTheme;
    }

    @Override
    public void onClick(View v) {
        // There is no default branch, so a click from any view other than the two buttons does
        // nothing.
        switch (v.getId()) {
            case R.id.btnLoginOut:
                StatisticsTrackerProvider.getInstance().clear();
                LoginOutEvent event = new LoginOutEvent();
                event.clearAccount = true;
                backgroundBus.post(event);
                dismiss();
                break;
            case R.id.btnClearAccount:
                StatisticsTrackerProvider.getInstance().clear();
                com.sankuai.mtmp.MtmpHelper.reset(getActivity());
                dismiss();
                // The tip dialog is shown on the same host activity after this fragment has been
                // dismissed.
                LogoutTipDialog.show(getActivity());
        }
    }
}
