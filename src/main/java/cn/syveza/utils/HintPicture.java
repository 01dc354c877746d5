/*
 * Dialog that shows a picture with a name and a message below it, all supplied to the constructor.
 */
package cn.syveza.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.winnerc.R;

public class HintPicture extends Dialog {
	private ImageView img;
	private TextView name, message;
	
	private String name_string, message_string;
	private int iv_id;

	

	/**
	 * Stores the drawable id and both strings; they are applied to the views only when onCreate
	 * inflates hint_picture.
	 */
	public HintPicture(Context context, int iv_id, String name_string,
			String message_string) {
		super(context, R.style.blend_theme_dialog);
		
		this.iv_id =iv_id;
		this.name_string =name_string;
		this.message_string = message_string;
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hint_picture);
		img = (ImageView) findViewById(R.id.hint_picture_img);
		name = (TextView) findViewById(R.id.hint_picture_name);
		message = (TextView) findViewById(R.id.hint_picture_message);
		
		// iv_id must be a drawable resource id; it is set as the view's background rather than its
		// image content, so it fills the view's bounds.
		img.setBackgroundResource(iv_id);
		name.setText(name_string);
		message.setText(message_string);
	}
	
}
