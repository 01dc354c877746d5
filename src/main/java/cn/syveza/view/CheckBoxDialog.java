/*
 * Prompt with a message, one or two buttons and a checkbox whose state is written into the shared
 * UserInfo instance's card_boolean and saved on every toggle. Button labels must be set through
 * setS_left and setS_right before show() first runs onCreate, because they are copied into the
 * buttons only there. Either button notifies the CheckBoxDialogListener and then dismisses the
 * dialog.
 */
package cn.syveza.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.entity.UserInfo;

public class CheckBoxDialog extends Dialog {
	private Button left, right;
	private String s_left, s_right;
	private Context context;
	private TextView tv;
	private String info;
	private CheckBox cd_checkBox;
	private CheckBoxDialogListener checkBoxDialogListener;
	private int type=0;//0为两个按钮，1为一个按钮

	public CheckBoxDialog(Context context, String info, CheckBoxDialogListener checkBoxDialogListener) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.info = info;
		this.checkBoxDialogListener = checkBoxDialogListener;

	}
	public CheckBoxDialog(Context context, String info, CheckBoxDialogListener checkBoxDialogListener,int type) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.info = info;
		this.checkBoxDialogListener = checkBoxDialogListener;
		this.type= type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkcox_dialog);

		left = (Button) findViewById(R.id.payment_left);
		left.setOnClickListener(l);
		right = (Button) findViewById(R.id.payment_right);
		right.setOnClickListener(l);
		tv = (TextView) findViewById(R.id.payment_text);
		tv.setText(info);
		// Labels still unset at this point are null, which leaves the buttons without text.
		left.setText(s_left);
		right.setText(s_right);
		cd_checkBox = (CheckBox) findViewById(R.id.cd_checkbox);
		cd_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Persisting on each change keeps the choice even if the dialog is dismissed
				// without a button press.
				UserInfo.getInstance(context).card_boolean=isChecked;
				UserInfo.getInstance(context).save();
			}
		});
		// With type 1 only the right button remains visible, its separator hidden too; any other
		// value keeps both buttons.
		if(type==1){
			left.setVisibility(View.GONE);
			findViewById(R.id.payment_line).setVisibility(View.GONE);
		}
	}

	public void setS_left(String string) {
		this.s_left = string;
	}

	public void setS_right(String string) {
		this.s_right = string;
	}

	public View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.payment_left:
				// The listener is called before dismiss(), so it runs while the dialog is still
				// showing.
				checkBoxDialogListener.onListClickLeft(v);
				CheckBoxDialog.this.dismiss();
				break;
			case R.id.payment_right:
				checkBoxDialogListener.onListClickRight(v);
				CheckBoxDialog.this.dismiss();
				break;
			}

		}
	};
}
