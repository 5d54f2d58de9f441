/*
 * A caller first stores the title, SSID, flags and callback with initArgs, then shows the
 * fragment. onCreateDialog builds an AlertDialog around one password field, hidden when no
 * password is needed. onStart then gives both buttons listeners that only call the callback. The
 * two flags go back unchanged with the typed text, so the callback knows what was asked.
 */
package com.evmero.netstream.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.britevan.eyetv.R;

/**
 * Asks for the password of the chosen Wi-Fi. OK hands it on and leaves closing to the caller, so
 * a refused password keeps the dialog open.
 */
public class InputWIFISettingPwdDialog extends DialogFragment {
	public interface ClickDialogButton {
		void clickDialogOK(String password, boolean needPwd, boolean isSupportWep);

		void clickDialogNo();
	}

	private String mTitle;
	private String mSsid;
	private boolean mNeedPwd;
	private boolean mIsSupportWep;
	private ClickDialogButton mClickDialogButton;
	private EditText mPassword;

	/**
	 * context is not used; the values live only in fields, not in fragment arguments, so a
	 * recreated fragment starts with them unset.
	 */
	public void initArgs(Context context, String title, String ssid, boolean needPwd, boolean isSupportWep, ClickDialogButton clickDialogButton) {
		mTitle = title;
		mSsid = ssid;
		mNeedPwd = needPwd;
		mIsSupportWep = isSupportWep;
		mClickDialogButton = clickDialogButton;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mPassword = new EditText(getActivity());
		mPassword.setId(R.id.edit_pwd);
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mPassword.setVisibility(mNeedPwd ? View.VISIBLE : View.GONE);
		// The builder gets null listeners because getButton returns the buttons only once the
		// dialog is shown; onStart then sets listeners directly on the buttons, replacing the
		// dialog's own click handling that would close it.
		return new AlertDialog.Builder(getActivity())
				.setTitle(mTitle)
				.setMessage(mSsid)
				.setView(mPassword)
				.setPositiveButton(R.string.ok, null)
				.setNegativeButton(R.string.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Brought back without initArgs after its activity was recreated: it closes, and the
		// network is chosen again.
		if (mClickDialogButton == null) {
			dismiss();
			return;
		}
		AlertDialog dialog = (AlertDialog) getDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read on each click; a hidden field that was never typed in passes an
				// empty string.
				mClickDialogButton.clickDialogOK(mPassword.getText().toString(), mNeedPwd, mIsSupportWep);
			}
		});
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does not close the dialog either; the callback has to dismiss it.
				mClickDialogButton.clickDialogNo();
			}
		});
	}
}
