/*
 * Shows one bound bank card, filled entirely from the launching intent's extras, and lets the user
 * make it the default payment card or unbind it. Each action is confirmed in a PaymentDialog and
 * then sent on a background thread. Set-default replies go to HandlerMain, which updates the
 * default marker in place, and unbind replies go to HandlerMain1, which closes the screen. Both
 * handlers replace the stored token when the reply carries one and send a broadcast with
 * ACTION_NAME on success. cid from the intent identifies the card in every request.
 */
package cn.syveza.winnerc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class KBDetailsActivity extends BaseActivity {
	private Context context;
	private ImageView kbdetails_loge;
	private ImageView kbdetails_bg;
	private ImageView kbdetails_bg1;
	private ImageView kbdetails_identifying;
	private ImageView kbdetails_designate_iv;
	private TextView kbdetails_name;
	private TextView kbdetails_type;
	private TextView kbdetails_number;
	private TextView kbdetails_payment_card;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Six card backgrounds: index 0 serves non-platinum cards and the last entry serves platinum
	 * ones.
	 */
	private int[] cardBackgrounds = { R.drawable.kb_item_iv1, R.drawable.kb_item_iv2,
			R.drawable.kb_item_iv3, R.drawable.kb_item_iv4,
			R.drawable.kb_item_iv5, R.drawable.kb_item_iv6 };
	/**
	 * Card id from the intent, 0 if absent; it is sent as cid for set-default and unbind and
	 * passed on to the record screen.
	 */
	private int cid;
	private TextView kbd_money;
	private int isDefault;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_kbdetails);
		// All four click targets share onClickListener, which dispatches on the view id.
		findViewById(R.id.kbdetails_relieve).setOnClickListener(onClickListener);
		findViewById(R.id.kbdetails_back).setOnClickListener(onClickListener);
		findViewById(R.id.kbdetails_record).setOnClickListener(onClickListener);
		findViewById(R.id.kbdetails_designate_layout).setOnClickListener(onClickListener);

		kbdetails_bg = (ImageView) findViewById(R.id.kbdetails_bg);
		kbdetails_bg1 = (ImageView) findViewById(R.id.kbdetails_bg1);
		kbdetails_loge = (ImageView) findViewById(R.id.kbdetails_loge);
		kbdetails_identifying = (ImageView) findViewById(R.id.kbdetails_identifying);
		kbdetails_designate_iv = (ImageView) findViewById(R.id.kbdetails_designate_iv);
		kbdetails_name = (TextView) findViewById(R.id.kbdetails_name);
		kbdetails_type = (TextView) findViewById(R.id.kbdetails_type);
		kbdetails_number = (TextView) findViewById(R.id.kbdetails_number);
		kbdetails_payment_card = (TextView) findViewById(R.id.kbdetails_payment_card);
		kbd_money = (TextView) findViewById(R.id.kbd_money);

		Intent intent = getIntent();
		cid = intent.getIntExtra("cid", 0);
		kbd_money.setText(intent.getStringExtra("money"));
		// Decides whether tapping the default row opens the dialog. This extra sets it, and a
		// successful set-default raises it to 1.
		isDefault = intent.getIntExtra("isDefault", 0);

		// Both image extras hold paths that are prefixed with SystemUtil.host before loading.
		imageLoader.displayImage(SystemUtil.host
				+ intent.getStringExtra("picBg"), kbdetails_bg,
				UILApplication.optionsDefault);
		imageLoader.displayImage(SystemUtil.host
				+ intent.getStringExtra("bankLogo"), kbdetails_loge,
				UILApplication.kbLoge);

		// In this branch the extra is 0, so the lookup always picks cardBackgrounds[0]. Any
		// nonzero value counts as platinum and shows the badge.
		if (intent.getIntExtra("platinum", 0) == 0) {
			kbdetails_bg1.setBackgroundResource(cardBackgrounds[intent.getIntExtra(
					"platinum", 0)]);
			kbdetails_identifying.setVisibility(View.GONE);
		} else {
			kbdetails_identifying.setVisibility(View.VISIBLE);
			kbdetails_bg1
					.setBackgroundResource(cardBackgrounds[cardBackgrounds.length - 1]);
		}
		// Reads the extra again rather than the isDefault field, with the same value at this
		// point; nonzero shows the default-card label and the checked marker.
		if (intent.getIntExtra("isDefault", 0) == 0) {
			kbdetails_payment_card.setVisibility(View.INVISIBLE);
			kbdetails_designate_iv.setBackgroundResource(R.drawable.kbd_card_no);
		} else {
			kbdetails_payment_card.setVisibility(View.VISIBLE);
			kbdetails_designate_iv.setBackgroundResource(R.drawable.kbd_card_yes);
		}

		kbdetails_name.setText(intent.getStringExtra("bankName"));
		kbdetails_type.setText(intent.getStringExtra("cardName"));
		kbdetails_number.setText(intent.getStringExtra("cno"));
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

	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context mContext, boolean isShowLoadding) {
			super(mContext, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			String result = null;
			switch (msg.what) {
			// Set-default reply. Any ret other than 0 counts as success here, including -1, which
			// HandlerMain1 treats as a reason to log in again.
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				result = (String) msg.obj;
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
					// The stored token is replaced only when the reply carries a non-empty one.
					if (!TextUtils.isEmpty(token)) {
						UserInfo.getInstance(context).token = json
								.optString("token");
					}
					// Raising isDefault to 1 makes later taps on the default row do nothing,
					// matching the checked marker set just below.
					isDefault = 1;
					kbdetails_payment_card
							.setVisibility(View.VISIBLE);
					kbdetails_designate_iv
							.setBackgroundResource(R.drawable.kbd_card_yes);

					// The broadcast carries only ACTION_NAME and no extras, so a receiver learns
					// only that this card changed.
					Intent mIntent = new Intent(ACTION_NAME);
					sendBroadcast(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles the unbind reply: ret -1 opens LoginActivity and closes this screen, ret 0 leaves it
	 * open, and any other value refreshes the token, broadcasts and closes it.
	 */
	private class HandlerMain1 extends HandlerEx {

		public HandlerMain1(Context mContext, boolean isShowLoadding) {
			super(mContext, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			String result = null;
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				result = (String) msg.obj;
				if (TextUtils.isEmpty(result)) {
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int ret = json.getInt("ret");
					if (ret == -1) {
						// context was set to this activity in onCreate, which is why the cast to
						// Activity holds.
						context.startActivity(new Intent(context,
								LoginActivity.class));
						((Activity) context).finish();
						return;
					}
					if (ret == 0) {
						return;
					}
					String token = json.optString("token");
					if (!TextUtils.isEmpty(token)) {
						UserInfo.getInstance(context).token = json
								.optString("token");
					}

					Intent mIntent = new Intent(ACTION_NAME);
					sendBroadcast(mIntent);
					// After a successful unbind the screen closes with the same back transition as
					// the back button.
					finish();
					overridePendingTransition(R.anim.slide_right_in,
							R.anim.slide_right_out);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	// 初始化监听器
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.kbdetails_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			case R.id.kbdetails_record:
				intent = new Intent(context, KBRecordActivity.class);
				intent.putExtra("cid", cid);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			case R.id.kbdetails_designate_layout:
				// The dialog is offered only for a card that is not yet the default; for the
				// default card the tap does nothing.
				if (isDefault == 0) {
					PaymentDialog dialog1 = new PaymentDialog(context,
							"是否将此银行卡设置为默认支付卡？", new PaymentDialogListener() {

								@Override
								public void onListClickLeft(View v) {
								}

								@Override
								public void onListClickRight(View v) {
									// The request starts only after the right-hand confirm button;
									// the left button does nothing, and a touch outside does not
									// dismiss the dialog.
									new Thread(new HttpRunnable(
											"card/setDefault?uid="
													+ UserInfo
															.getInstance(context).uid
													+ "&token="
													+ UserInfo.getInstance(
															context).token
													+ "&cid=" + cid,
											new HandlerMain(context, true),
											context)).start();
								}
							});
					dialog1.setS_left("取消");
					dialog1.setS_right("确认");
					dialog1.setCanceledOnTouchOutside(false);
					dialog1.show();
					SystemUtil.setDialogDisappear(dialog1,
							KBDetailsActivity.this);
				}
				break;
			case R.id.kbdetails_relieve:
				PaymentDialog dialog = new PaymentDialog(context, "你是否要解绑此银行卡？",
						new PaymentDialogListener() {

							@Override
							public void onListClickLeft(View v) {
							}

							@Override
							public void onListClickRight(View v) {
								// The unbind request goes to HandlerMain1 rather than HandlerMain,
								// which is why a successful reply closes the screen instead of
								// updating the marker.
								new Thread(new HttpRunnable("card/remove?uid="
										+ UserInfo.getInstance(context).uid
										+ "&token="
										+ UserInfo.getInstance(context).token
										+ "&cid=" + cid, new HandlerMain1(
										context, true), context)).start();
							}
						});
				dialog.setS_left("取消");
				dialog.setS_right("确认");
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				SystemUtil.setDialogDisappear(dialog, KBDetailsActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Handles back by finishing with the slide-right transition; returning true keeps the
			// default back handling from running as well.
			this.finish();
			this.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Action string for the broadcasts from both handlers; as an instance field it is set before
	 * any handler can run.
	 */
	private String ACTION_NAME = "cark";

	/**
	 * Inflates menu_kbdetails into the options menu and returns true so the menu is shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_kbdetails, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action; any other item falls through to the
			// default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
