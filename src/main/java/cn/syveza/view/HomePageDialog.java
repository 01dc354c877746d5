/*
 * Home page prompt sized to 80% of the screen width, with a button that dismisses it, a button
 * that opens WebActivity on the url held in UserInfo.WOUrl, and a custom checkbox row. Tapping the
 * row toggles a local flag, swaps the tick image and saves the flag into UserInfo.home_page.
 */
package cn.syveza.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.winnerc.R;
import cn.syveza.winnerc.WebActivity;
import cn.syveza.winnerc.entity.UserInfo;

public class HomePageDialog extends Dialog {
	private Button left, right;
	private Context context;
	private TextView tv;
	private String info;
	private ImageView ch_iv;
	private boolean checked=false;
	
	private LinearLayout hp_checkBox;

	public HomePageDialog(Context context, String info) {
		super(context, R.style.blend_theme_dialog);
		this.context = context;
		this.info = info;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated by hand so its views are looked up on it before setContentView
		// attaches it.
		View layout = LayoutInflater.from(context).inflate(R.layout.home_page_dialog, null);

		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		DisplayMetrics d = context.getResources().getDisplayMetrics();
		// Example: a 1080-pixel-wide screen gives an 864-pixel-wide dialog; the height keeps the
		// theme's value.
		lp.width = (int) (d.widthPixels * 0.8);
		dialogWindow.setAttributes(lp);

		left = (Button) layout.findViewById(R.id.btn_left);
		left.setOnClickListener(l);
		right = (Button) layout.findViewById(R.id.btn_right);
		right.setOnClickListener(l);
		tv = (TextView) layout.findViewById(R.id.hp_text);
		tv.setText(info);
		hp_checkBox=(LinearLayout) layout.findViewById(R.id.hp_checkBox);
		hp_checkBox.setOnClickListener(l);
		ch_iv=(ImageView) layout.findViewById(R.id.ch_iv);
		setContentView(layout);
	}

	public View.OnClickListener l = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left:
				dismiss();
				break;
			case R.id.btn_right:
				// context must be an Activity, because the slide transition below casts it; the
				// started page receives url and title extras.
				Intent web = new Intent(context, WebActivity.class);
				web.putExtra("url", UserInfo.getInstance(context).WOUrl);
				web.putExtra("title", "沃闪付");
				context.startActivity(web);
				((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				dismiss();
				break;
			case R.id.hp_checkBox:
				// checked starts false for every new dialog, so the first tap always saves true.
				if(checked){
					ch_iv.setBackgroundResource(R.drawable.selected_no);
					checked=false;
					
				}
				else{
					ch_iv.setBackgroundResource(R.drawable.selected_yes);
					checked=true;
				}
				// Saving after each tap means the last visual state is what persists, whichever
				// button later closes the dialog.
				UserInfo.getInstance(context).home_page=checked;
				UserInfo.getInstance(context).save();
				break;
			}

		}
	};
}
