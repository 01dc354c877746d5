/*
 * Generic confirm dialog with a message and two text buttons whose labels come from the
 * constructor. Both buttons route to the one LeaveMyDialogListener, which must tell them apart by
 * the clicked view's id.
 */
package cn.syveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.syveza.winnerc.R;

public class MyDialog extends Dialog implements View.OnClickListener {

	private String message, ok, close;
	private TextView messageView, okView, closeView;
	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}

	private LeaveMyDialogListener listener;

	/**
	 * theme is passed straight to Dialog; listener must be non-null by the time a button is
	 * tapped, or the click throws.
	 */
	public MyDialog(Context context, int theme, String message, String ok,String close,
			LeaveMyDialogListener listener) {
		super(context, theme);
		this.message = message;
		this.ok = ok;
		this.close = close;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydialog);
		messageView = (TextView) findViewById(R.id.mydia_message);
		okView = (TextView) findViewById(R.id.mydia_ok);
		closeView = (TextView) findViewById(R.id.mydia_close);
		okView.setOnClickListener(this);
		closeView.setOnClickListener(this);

		messageView.setText(message);
		okView.setText(ok);
		closeView.setText(close);
	}

	/**
	 * Dismissal is left to the listener; this method does not close the dialog for either button.
	 */
	@Override
	public void onClick(View view) {
		listener.onClick(view);
	}

}
