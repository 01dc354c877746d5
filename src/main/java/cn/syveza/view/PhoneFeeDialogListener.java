/*
 * Callbacks carrying one or two number strings, plus a left-button click with its view.
 */
package cn.syveza.view;

import android.view.View;

public interface PhoneFeeDialogListener {
	public void onListClickOne(String number);
	public void onListClickTwo(String number,String number2);
	public void onListClickLeft(View view);
}
