/*
 * Callbacks for CheckBoxDialog's left and right buttons, each given the tapped view.
 */
package cn.syveza.view;

import android.view.View;

public interface CheckBoxDialogListener {
	public void onListClickLeft(View view);
	public void onListClickRight(View view);
}
