package com.evmero.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public class ViewUtil {
	/**
	 * Gives the view the bottom margin px.
	 */
	public static void resetLayoutParamas(View view, int px) {
		if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
			return;
		}
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.bottomMargin = px;
		view.setLayoutParams(params);
	}

	/**
	 * The listener is called before each draw, when the view's measured size is known.
	 */
	public static void getViewWidth_Height(View view, ViewTreeObserver.OnPreDrawListener listener) {
		view.getViewTreeObserver().addOnPreDrawListener(listener);
	}
}
