package com.evmero.util;

import android.os.Handler;

/**
 * The WPA passphrase rule of WifiListActivity.CheckWpa for the wizard's Wi-Fi screen: at least 8
 * characters, none of ';' ',' CR LF. A refusal is told as a toast through the given handler.
 */
public class RoutePwdCheck {
	private final RemindUtil mRemind;
	private final Handler mHandler;

	private RoutePwdCheck(RemindUtil remind, Handler handler) {
		mRemind = remind;
		mHandler = handler;
	}

	public static RoutePwdCheck getRoutePwdCheckInstance(RemindUtil remind, Handler handler) {
		return new RoutePwdCheck(remind, handler);
	}

	public boolean CheckWpa(String paraWpa) {
		if (paraWpa == null || paraWpa.equals("")) {
			mRemind.sendToastMsg("Please input password", mHandler);
			return false;
		}
		if (paraWpa.length() < 8) {
			mRemind.sendToastMsg("Pass Phrase length should be larger than 8!", mHandler);
			return false;
		}
		for (int i = 0; i < paraWpa.length(); i++) {
			char c = paraWpa.charAt(i);
			if (c == ';' || c == ',' || c == '\r' || c == '\n') {
				mRemind.sendToastMsg("Invalid characters in Pass Phrase.", mHandler);
				return false;
			}
		}
		return true;
	}
}
