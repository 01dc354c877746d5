/*
 * Shows a ticket code in a themed dialog as a one-dimensional barcode image, with the code's
 * number and a tip message below it. The code and tip given to the constructor are only read when
 * onCreate builds the views.
 */
package cn.syveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.winnerc.R;

public class CodeDialog extends Dialog {

	private Context context;
	private ImageView img;
	private TextView title, codeNumber, message;
	private String code, codeTip;

	public CodeDialog(Context context, String code, String codeTip) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.code = code;
		this.codeTip = codeTip;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_dialog);
		img = (ImageView) findViewById(R.id.code_img);
		// If barcode generation throws, the image is left empty and the title, number and tip are
		// still filled in.
		try {
			img.setImageBitmap(SystemUtil.CreateOneDCode(code));
		} catch (Exception e) {
			e.printStackTrace();
		}
		title = (TextView) findViewById(R.id.code_title);
		title.setText(context.getResources().getString(R.string.code_title));
		codeNumber = (TextView) findViewById(R.id.code_number);
		// Example: code "123" gives the localized ticket label followed by ":123".
		codeNumber.setText(context.getResources().getString(R.string.ticket_no_)+":"+code);
		message = (TextView) findViewById(R.id.code_message);
		message.setText(codeTip);

	}
}
