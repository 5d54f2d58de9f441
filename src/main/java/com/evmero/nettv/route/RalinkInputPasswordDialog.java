/*
 * Dialog that asks for the router user name and password, pre-filled from the "config" preferences
 * file under the keys user_name and user_pwd. OK hands the typed values to the listener set with
 * setRalinkInputPasswordInterface, and Cancel calls its onCancel; with no listener, both buttons
 * do nothing. Neither button dismisses the dialog or writes the preferences here.
 */
package com.evmero.nettv.route;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.britevan.eyetv.R;
import com.evmero.util.Globals;

@SuppressLint("NewApi")
public class RalinkInputPasswordDialog extends DialogFragment {
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog() is non-null only when the fragment is shown as a dialog, so this view has to
		// be created through show().
		Window window = getDialog().getWindow();
		// Missing keys prefill the fields with empty strings.
		SharedPreferences mySharedPreferences = getActivity().getSharedPreferences(SHARE_FILE, Context.MODE_PRIVATE);
		String  username= mySharedPreferences.getString(SHARE_USER_NAME, "");
		String  password= mySharedPreferences.getString(SHARE_USER_PWD, "");
		View view = inflater.inflate(R.layout.ralink_authinfo, container);
		// Stretches the dialog window to fill the screen in both directions.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	 	final EditText ralink_username = (EditText) view
				.findViewById(R.id.ralink_username);
		final EditText ralink_password = (EditText) view
				.findViewById(R.id.ralink_password);
		ralink_username.setText(username);
		ralink_password.setText(password);
		TextView ok = (TextView) view.findViewById(R.id.ralink_auth_ok);
		TextView cancel = (TextView) view.findViewById(R.id.ralink_auth_cancel);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are the fields' live Editable buffers, so a listener that keeps them sees
				// later edits; toString() gives a fixed value.
				Editable user_name = ralink_username.getText();
				Editable user_pwd = ralink_password.getText();
				Globals.debug(RalinkClient.TAG, "RalinkUpgradeActivity showinputRoutePasswordDialog= username:"+ user_name+"  password***");
				if(ralinkInputPasswordInterface!=null){
					ralinkInputPasswordInterface.onOK(user_name,user_pwd);
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(ralinkInputPasswordInterface!=null){
					ralinkInputPasswordInterface.onCancel();
				}
			}
		});
		return view;
	}
	
	/**
	 * Null until set; it has to be set before the user taps a button for either choice to have any
	 * effect.
	 */
	RalinkInputPasswordListener ralinkInputPasswordInterface;
	public void setRalinkInputPasswordInterface(RalinkInputPasswordListener ralinkInputPasswordInterface) {
		this.ralinkInputPasswordInterface = ralinkInputPasswordInterface;
	}
	interface RalinkInputPasswordListener {
		void onOK(Editable user_name, Editable user_pwd);
		void onCancel();
	}
	private final String SHARE_USER_NAME="user_name";
	private final String SHARE_USER_PWD="user_pwd";
	private final String SHARE_FILE="config";
}
