/*
 * Confirmation dialog with a message and one or two buttons. Labels set through setS_left and
 * setS_right are applied only in onCreate, so they must be set before the first show(). Each
 * button calls its PaymentDialogListener method and then dismisses the dialog.
 */
package cn.syveza.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.syveza.winnerc.R;

public class PaymentDialog extends Dialog {
	private Button left, right;
	private String s_left, s_right;
	private Context context;
	private TextView tv;
	private String info;
	private PaymentDialogListener paymentDialogListener;
	private int type=0;//0为两个按钮，1为一个按钮
	public void setS_left(String string) {
		this.s_left=string;
	}
	public void setS_right(String string) {
		this.s_right=string;
	}
	public PaymentDialog(Context context, String info, PaymentDialogListener paymentDialogListener) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.info = info;
		this.paymentDialogListener = paymentDialogListener;

	}
	
	public PaymentDialog(Context context, String info, PaymentDialogListener paymentDialogListener,int type) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.info = info;
		this.paymentDialogListener = paymentDialogListener;
		this.type=type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_dialog);

		left = (Button) findViewById(R.id.payment_left);
		left.setOnClickListener(l);
		right = (Button) findViewById(R.id.payment_right);
		right.setOnClickListener(l);
		tv = (TextView) findViewById(R.id.payment_text);
		tv.setText(info);
		// Labels still unset at this point are null and leave the buttons without text.
		left.setText(s_left);
		right.setText(s_right);
		// Type 1 hides the left button and its divider and gives the right button the
		// single-button background; any other type uses the right-half background.
		if(type==1){
			left.setVisibility(View.GONE);
			findViewById(R.id.payment_line).setVisibility(View.GONE);
			right.setBackgroundResource(R.drawable.btn_dialog_one);
		}else
			right.setBackgroundResource(R.drawable.btn_dialog_right_bai);
	}

	public View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both cases call back first and dismiss afterwards, so the listener runs while the
			// dialog is still showing.
			switch (v.getId()) {
			case R.id.payment_left:
				paymentDialogListener.onListClickLeft(v);
				PaymentDialog.this.dismiss();
				break;
			case R.id.payment_right:
				paymentDialogListener.onListClickRight(v);
				PaymentDialog.this.dismiss();
				break;
			}

		}
	};
}
