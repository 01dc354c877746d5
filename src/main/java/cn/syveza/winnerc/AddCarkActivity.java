/*
 * Binds a bank card through a one-cent payment. The user types a card number, which myWatcher
 * displays in groups of four. The next button strips the spaces, checks the length and calls
 * card/bind on a background thread. HandlerAddCark stores the returned tn in UserInfo and starts
 * the payment plugin. The plugin's result arrives in onActivityResult, which sets resCode and
 * result and reports them to card/bindCB; HandlerResult then refreshes the token and, after a
 * success, may close the screen. The back button and the back key share the same exit rules, based
 * on the "key" extra and resCode.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

/**
 * 绑卡页面
 */
public class AddCarkActivity extends BaseActivity {

	/**
	 * Broadcast action sent on leaving after a successful bind when the screen was opened with
	 * type "kb".
	 */
	private String ACTION_NAME = "cark";
	final String TAG = getClass().getName();
	private EditText cark_number;
	private String cardNumber;
	/**
	 * Value of the "key" extra. Only "Payment", "kb" and "main" are acted on when leaving with an
	 * empty field.
	 */
	private String type;
	private Context context;

	private TextView hint_tv;
	private ImageView hint_iv;
	/**
	 * Set to true only by a "success" payment result; HandlerResult reads it to decide whether to
	 * close the screen.
	 */
	private boolean result;
	/**
	 * 0 until a payment result arrives, then 1 for success, 2 for fail and 3 for cancel. It is
	 * sent to card/bindCB and checked on exit.
	 */
	private int resCode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_add_cark);
		type = getIntent().getStringExtra("key");
		findViewById(R.id.addcark_back).setOnClickListener(clickListener);
		findViewById(R.id.add_cark_btn_next).setOnClickListener(clickListener);
		cark_number = (EditText) findViewById(R.id.add_cark_number);
		cark_number.addTextChangedListener(new myWatcher());
		hint_tv = (TextView) findViewById(R.id.add_hint_tv);
		hint_iv = (ImageView) findViewById(R.id.add_hint_iv);
		findViewById(R.id.issue).setOnClickListener(clickListener);
		// The hint depends on isFirst. "0" shows a reward text that depends on whether the city
		// contains 西安, "1" shows the discount text, and any other value hides the hint.
		// HandlerResult sets isFirst to "1" after a successful bind.
		if(UserInfo.getInstance(context).isFirst.equals("0")){
			if(UserInfo.getInstance(context).city.contains("西安")){
				hint_tv.setText("支付1分钱\n首次绑定，获得2元话费奖励");
				hint_iv.setBackgroundResource(R.drawable.add_card_image);						
			}else{
				hint_tv.setText("支付1分钱\n首次绑定，获得2元代金券奖励");
				hint_iv.setBackgroundResource(R.drawable.add_card_djq);
			}
		}else if(UserInfo.getInstance(context).isFirst.equals("1")){
			hint_tv.setText("支付1分钱\n绑卡成功后购物可享折扣");
			hint_iv.setBackgroundResource(R.drawable.add_card_image_off);
		}else{
			hint_tv.setVisibility(View.INVISIBLE);
			hint_iv.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 去除所有空格
	 */
	public String removeAllSpace(String str) {
		// Removes only the plain space character; for example, "6222 0210 0101 2345" becomes
		// "6222021001012345".
		return str.replace(" ", "");
	}

	
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.addcark_back:
				// An empty field lets the user leave at once. Any typed text makes the user
				// confirm first.
				String number = cark_number.getText().toString().trim();
				if(TextUtils.isEmpty(number)){
					SystemUtil.ConcealKeyboard(context, cark_number);
					// After a successful bind, a screen opened with type "Payment" reopens
					// PaymentActivity with the stored qrcode instead of just closing.
					if(type.equals("Payment")){
						if(resCode == 1){
							Intent intent = new Intent(context, PaymentActivity.class);
							intent.putExtra("qrcode", UserInfo.getInstance(context).qrcode);
							startActivity(intent);
							finish();
							overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
						}else{
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);	
						}
					}else if(type.equals("kb")){
						if(resCode == 1){
							Intent mIntent = new Intent(ACTION_NAME);
							sendBroadcast(mIntent);
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);		
						}else{
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);	
						}
					}else if(type.equals("main")){
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);	
					}						
				}else{
					// The right button ("是") hides the keyboard and leaves; the left button ("否")
					// does nothing in this listener.
					PaymentDialog dialog = new PaymentDialog(context, "是否放弃绑定银行卡？", new PaymentDialogListener() {
						@Override
						public void onListClickRight(View view) {
							SystemUtil.ConcealKeyboard(context, cark_number);
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);
						}
						@Override
						public void onListClickLeft(View view) {
						}
					});
					dialog.setS_left("否");
					dialog.setS_right("是");
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					SystemUtil.setDialogDisappear(dialog, AddCarkActivity.this);
				}
				break;
			case R.id.add_cark_btn_next:
				// The length check runs on the text with spaces removed and counts characters. For
				// example, "6222 0210 0101 2345" gives 16, which passes, while 15 or 21 characters
				// show "卡号错误".
				cardNumber = cark_number.getText().toString().trim();
				cardNumber = removeAllSpace(cardNumber);
				if (TextUtils.isEmpty(cardNumber)) {
					CustomToast.showToast(context, "卡号不能为空");
					break;
				}else if(cardNumber.length() <=  20 && cardNumber.length() >= 16){
					// The request runs on its own thread and its reply goes to HandlerAddCark,
					// created with the loading flag set to true.
					new Thread(new HttpRunnable("card/bind?uid="+ UserInfo.getInstance(context).uid + "&token="
							+ UserInfo.getInstance(context).token + "&cno=" + cardNumber,new HandlerAddCark(context, true),
							context)).start();
				}else{
					CustomToast.showToast(context, "卡号错误");
				}
				break;
			case R.id.issue:
				// Opens the common-questions page in WebActivity with a left-slide transition.
				Intent agreement = new Intent(context, WebActivity.class);
				agreement.putExtra("url", "http://api.payservice.example/cjwt.html?a=3");
				agreement.putExtra("title", "常见问题");
				startActivity(agreement);
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out);	
				break;
			}
		}
	};

	/**
	 * 输入框加空格，分隔
	 * 
	 */
	class myWatcher implements TextWatcher {
		private char[] tempChar;
		/**
		 * Text length and space count captured before each edit, plus a flag that marks an edit to
		 * be regrouped.
		 */
		int beforeTextLength = 0;
		int onTextLength = 0;
		boolean isChanged = false;
		int location = 0;
		private StringBuffer buffer = new StringBuffer();
		int konggeNumberB = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			onTextLength = s.length();
			// buffer now holds the full text after the edit, because beforeTextChanged cleared it.
			buffer.append(s.toString());
			// An edit is skipped when the length is unchanged or the text has 3 or fewer
			// characters. The flag also blocks recursion: the setText in afterTextChanged runs
			// while isChanged is still true, so the nested call only resets it and the nested
			// afterTextChanged does nothing.
			if(onTextLength == beforeTextLength || onTextLength <= 3 || isChanged){
				isChanged = false;
				return;
			}
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			// The number of spaces before the edit is later compared with the number after
			// regrouping, to move the cursor past any inserted spaces.
			beforeTextLength = s.length();
			if (buffer.length() > 0) {
				buffer.delete(0, buffer.length());
			}
			konggeNumberB = 0;
			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) == ' ')
					konggeNumberB++;
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (isChanged) {
				location = cark_number.getSelectionEnd();
				int index = 0;
				// The buffer is first stripped of every space, so regrouping always starts from
				// the bare characters.
				while (index < buffer.length()) {
					if (buffer.charAt(index) == ' ')
						buffer.deleteCharAt(index);
					else
						index++;
				}

				index = 0;
				int konggeNumberC = 0;
				while (index < buffer.length()) {
					// Spaces are inserted at indexes 4, 9, 14 and 19 of the growing buffer, which
					// gives groups of four; for example, "12345678" becomes "1234 5678". No more
					// than four spaces are added, so characters after the twentieth stay
					// ungrouped.
					if (index == 4 || index == 9 || index == 14 || index == 19) {
						buffer.insert(index, ' ');
						konggeNumberC++;
					}
					index++;
				}
				// Example: "1234" with no spaces, then "5" is typed at the end. The selection end
				// is 5, the new text "1234 5" has one space, and the cursor moves to 6. The cursor
				// only moves forward, never back.
				if (konggeNumberC > konggeNumberB) {
					location += (konggeNumberC - konggeNumberB);
				}
				tempChar = new char[buffer.length()];
				buffer.getChars(0, buffer.length(), tempChar, 0);
				String grouped = buffer.toString();
				// Clamps the cursor to the new text so setSelection gets a valid index.
				if (location > grouped.length()) {
					location = grouped.length();
				} else if (location < 0) {
					location = 0;
				}
				// Replacing the text fires the watcher again; the flag check above turns that
				// nested call into a no-op.
				cark_number.setText(grouped);
				Editable etable = cark_number.getText();
				Selection.setSelection(etable, location);
				isChanged = false;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null intent is ignored. Only "success", "fail" and "cancel" (compared ignoring case)
		// are handled; any other value changes nothing.
		if (data != null) {
			String payResult = data.getExtras().getString("pay_result");
			if (payResult.equalsIgnoreCase("success")) {
				resCode = 1;
				// Clearing the field lets a later back press leave without the confirmation
				// dialog. The empty text is 3 or fewer characters, so it is not regrouped.
				cark_number.setText("");
				result = true;	
				//绑卡成功后通知页面更新
				Intent mIntent = new Intent("UpdateInterface");
				sendBroadcast(mIntent);
				// Changes kb_number from "0" to "1" and leaves any other value as it is.
				if(UserInfo.getInstance(context).kb_number.equals("0")){
					UserInfo.getInstance(context).kb_number = "1";
				}
				// Reports the stored tn and resCode 1. The reply goes to HandlerResult with
				// loading shown, and because result is true it can close the screen.
				new Thread(new HttpRunnable("card/bindCB?uid=" +  UserInfo.getInstance(context).uid +"&token=" +UserInfo.getInstance(context).token + "&tn=" + UserInfo.getInstance(context).tn+"&resCode="+resCode, 
						new HandlerResult(context, true), context)).start();
			} else if (payResult.equalsIgnoreCase("fail")) {
				resCode = 2;
				result = false;
				final String msg = "支付失败，是否重新绑卡？";
				new Thread(new HttpRunnable("card/bindCB?uid=" +  UserInfo.getInstance(context).uid +"&token=" +UserInfo.getInstance(context).token + "&tn=" 
						+UserInfo.getInstance(context).tn+"&resCode=2", new HandlerResult(context, false), context)).start();
				// In this dialog, the right button ("是") keeps the user here to retry and only
				// hides the keyboard; the left button ("否") leaves.
				PaymentDialog dialog = new PaymentDialog(context, msg, new PaymentDialogListener() {
					@Override
					public void onListClickRight(View view) {
						SystemUtil.ConcealKeyboard(context, cark_number);
					}
					@Override
					public void onListClickLeft(View view) {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				});
				dialog.setS_left("否");
				dialog.setS_right("是");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				SystemUtil.setDialogDisappear(dialog, this);
				
			} else if (payResult.equalsIgnoreCase("cancel")) {
				resCode = 3;
				result = false;
				final String msg = "您取消了支付，是否重新绑卡？";
				// Same report as for a failure, but with resCode 3; the handler runs without the
				// loading flag.
				new Thread(new HttpRunnable("card/bindCB?uid=" +  UserInfo.getInstance(context).uid +"&token=" +UserInfo.getInstance(context).token + "&tn=" 
						+UserInfo.getInstance(context).tn+"&resCode=3", new HandlerResult(context, false), context)).start();
				PaymentDialog dialog = new PaymentDialog(context, msg, new PaymentDialogListener() {
					@Override
					public void onListClickRight(View view) {
						SystemUtil.ConcealKeyboard(context, cark_number);
					}
					@Override
					public void onListClickLeft(View view) {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				});
				dialog.setS_left("否");
				dialog.setS_right("是");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				SystemUtil.setDialogDisappear(dialog, this);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Follows the back button's exit rules. The back key is always consumed, so the system
		// never closes the screen on its own; other keys go to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String number = cark_number.getText().toString().trim();
			if(TextUtils.isEmpty(number)){
				SystemUtil.ConcealKeyboard(context, cark_number);
				if(type.equals("Payment")){
					if(resCode == 1){
						Intent intent = new Intent(context, PaymentActivity.class);
						intent.putExtra("qrcode", UserInfo.getInstance(context).qrcode);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
					}else{
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);	
					}
				}else if(type.equals("kb")){
					if(resCode == 1){
						Intent mIntent = new Intent(ACTION_NAME);
						sendBroadcast(mIntent);
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);	
					}else{
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
				}else if(type.equals("main")){
					finish();
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				}				
				result = true;
			}else{
				PaymentDialog dialog = new PaymentDialog(context, "是否放弃绑定银行卡？", new PaymentDialogListener() {
					@Override
					public void onListClickRight(View view) {
						finish();
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_right_out);
					}
					@Override
					public void onListClickLeft(View view) {
					}
				});
				dialog.setS_left("否");
				dialog.setS_right("是");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				SystemUtil.setDialogDisappear(dialog, this);
				result = true; 
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	
	/**
	 * Handles the card/bind reply for message code 2, after the base class has processed it.
	 */
	private class HandlerAddCark extends HandlerEx {

		public HandlerAddCark(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);

		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				// An empty body, ret 0 or an empty tn stops here silently. JSON errors, such as a
				// missing "ret", are printed and ignored.
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret == 0){
						return;
					}
					String tn = json.optString("tn");
					if(TextUtils.isEmpty(tn)){
						return;
					}
					// The tn is stored so that onActivityResult can send it to card/bindCB; the
					// plugin's result comes back through onActivityResult.
					UserInfo.getInstance(AddCarkActivity.this.context).tn = tn;
					UPPayAssistEx.startPayByJAR(AddCarkActivity.this, PayActivity.class,null, null, tn, "00");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Handles the card/bindCB reply. A non-empty token replaces the stored one. Only after a
	 * success does it set isFirst to "1" and close the screen for "main" or "kb". A "Payment"
	 * screen stays open until back is pressed, which then reopens PaymentActivity.
	 */
	private class HandlerResult extends HandlerEx {

		public HandlerResult(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);

		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if(ret == 0){
						return;
					}
					String token = json.optString("token");
					if(!TextUtils.isEmpty(token)){
						UserInfo.getInstance(AddCarkActivity.this.context).token = json.optString("token");
					}
					if(AddCarkActivity.this.result){
						UserInfo.getInstance(AddCarkActivity.this.context).isFirst = "1";
						if(type.equals("main")){
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);
						}else if(type.equals("kb")){
							Intent mIntent = new Intent(ACTION_NAME);
							sendBroadcast(mIntent);
							finish();
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_right_out);	
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}
		}
	}
}
