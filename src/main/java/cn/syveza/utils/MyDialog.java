package cn.syveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.syveza.winnerc.R;

/**
 * Two-button dialog whose theme and labels come from the caller; both buttons go to the one
 * listener.
 */
public class MyDialog extends Dialog implements View.OnClickListener {

	private String message, ok, close;
	private TextView message1, ok1, close1;
	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}

	private LeaveMyDialogListener listener;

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
		message1 = (TextView) findViewById(R.id.mydia_message);
		ok1 = (TextView) findViewById(R.id.mydia_ok);
		close1 = (TextView) findViewById(R.id.mydia_close);
		ok1.setOnClickListener(this);
		close1.setOnClickListener(this);

		message1.setText(message);
		ok1.setText(ok);
		close1.setText(close);
	}

	@Override
	public void onClick(View view) {
		listener.onClick(view);
	}

}
