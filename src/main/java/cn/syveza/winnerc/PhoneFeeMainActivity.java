/*
 * Shows the user's phone-fee totals and a paged history of fee records grouped by month, and lets
 * the user receive fee or give it to another mobile number. onCreate requests the first page of
 * pFeeRewards/mainAll on a background thread, and HandlerMain turns each reply into the three
 * totals, the record rows, the per-row month header ids and the receive/give rules. The click
 * listener opens a PhoneFeeFlowDialog for each action and checks the input against those rules and
 * the stored balance. It then sends an apply or give request, which HandlerReceiveDonation
 * handles; on success that handler reloads page 1 with refresh set. The fields index,
 * indexTemporary, isLoading, refresh and type carry state between the click handlers and both
 * handlers.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.utils.HintPicture;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PhoneFeeDialogListener;
import cn.syveza.view.PhoneFeeFlowDialog;
import cn.syveza.view.StickyListView.StickyListHeadersListView;
import cn.syveza.winnerc.adapter.PhoneFeeMainAdapter;
import cn.syveza.winnerc.entity.FlowEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneFeeMainActivity extends BaseActivity {
	/**
	 * Text views for the used, currently valid and total fee amounts; the used and valid ones are
	 * also rewritten straight from the reply after a successful receive or give.
	 */
	private TextView phone_fee_get, return_phone_fee, always_return_phone_fee;
	private StickyListHeadersListView lv;

	/**
	 * moredata is the tap-to-load-more footer and moredata_no is the no-more-data footer;
	 * HandlerMain picks one of them as the list footer depending on whether page 1 came back full.
	 */
	private RelativeLayout moredata, moredata_no;
	private LinearLayout moredata_layout;
	private ImageView progressBarView;
	private TextView progressBarTextView;
	private Animation loadingAnimation;

	/**
	 * Created from the first non-empty result and reused after that; it holds list and
	 * listInteger, so both lists are changed in place and then notifyDataSetChanged is called.
	 */
	private PhoneFeeMainAdapter adapter = null;
	private List<FlowEntity> list = new ArrayList<FlowEntity>();
	/**
	 * One entry per row of list: a header id that starts at 0 and goes up by one each time a row's
	 * month differs from the row before it.
	 */
	private List<Integer> listInteger = new ArrayList<Integer>();
	/**
	 * size is the page size sent to the server; index is the page last asked for, and
	 * indexTemporary keeps that page so an empty or failed reply can set index back to the page
	 * before it.
	 */
	private int size = 20, index = 1, indexTemporary = 1;

	private String month;
	private LayoutInflater inflater;

	private PhoneFeeFlowDialog dialog = null;
	private PhoneFeeFlowDialog dialogPresentation = null;

	/**
	 * Rules from the latest mainAll reply: an amount must be a whole number divisible by the
	 * format value and at least the minimum; the defaults of 1 and 0 hold until the first reply
	 * arrives.
	 */
	private int donateFormat = 1;
	private int receiveFormat = 1;
	private int donateMinimum = 0;
	private int receiveMinimum = 0;
	/**
	 * Hint texts passed to the two dialogs, rebuilt from the rule values each time a mainAll reply
	 * succeeds.
	 */
	private String donateHint = "";
	private String receiveHint = "";

	/**
	 * Used only to hide the keyboard after a dialog is submitted; it is cancelled in onDestroy.
	 */
	private Timer timer = new Timer();
	private HintPicture hintPicture = null;

	private Context context;
	/**
	 * The action last submitted, 0 for receive and 1 for give; HandlerReceiveDonation reads it to
	 * choose the result wording.
	 */
	private int type;
	/**
	 * True while a load-more request is pending; it blocks further load-more requests and is
	 * cleared when HandlerMain handles a reply.
	 */
	private boolean isLoading = false;
	/**
	 * Set to 1 after a successful receive or give, so the page-1 reload that follows clears the
	 * list instead of appending and skips adding another footer.
	 */
	private int refresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		SystemUtil.initSystemBar(this);
		setContentView(R.layout.phone_fee_main);

		findViewById(R.id.phone_fee_back).setOnClickListener(clickListener);
		findViewById(R.id.return_fee_explain).setOnClickListener(clickListener);
		findViewById(R.id.phone_item_receive).setOnClickListener(clickListener);
		findViewById(R.id.phone_item_donation).setOnClickListener(clickListener);

		phone_fee_get = (TextView) findViewById(R.id.phone_fee_get);
		return_phone_fee = (TextView) findViewById(R.id.return_phone_fee);
		always_return_phone_fee = (TextView) findViewById(R.id.always_return_phone_fee);
		lv = (StickyListHeadersListView) findViewById(R.id.phone_fee_lv);

		inflater = LayoutInflater.from(this);
		moredata = (RelativeLayout) inflater.inflate(R.layout.moredata, null);
		moredata_no = (RelativeLayout) inflater.inflate(R.layout.moredata_no,
				null);

		progressBarView = (ImageView) moredata
				.findViewById(R.id.loadmore_foot_progressbar);
		progressBarTextView = (TextView) moredata
				.findViewById(R.id.loadmore_foot_text);

		loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);

		moredata_layout = (LinearLayout) moredata
				.findViewById(R.id.moredata_layout);
		moredata.findViewById(R.id.moredata_layout_big).setOnClickListener(
				clickListener);

		// The footer spinner runs from the start; whether it shows is set through moredata_layout.
		progressBarView.startAnimation(loadingAnimation);

		// First page request with index 1 and a loading indicator; refresh is still 0 here, so
		// HandlerMain will add a footer for this reply.
		new Thread(new HttpRunnable("pFeeRewards/mainAll?uid="
				+ UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token + "&size=" + size
				+ "&index=" + index, new HandlerMain(context, true), context))
				.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so a pending keyboard task does not run after the activity is
		// gone.
		timer.cancel();
	}

	/**
	 * Handles back, the explanation page, the receive and give dialogs and the load-more footer;
	 * input checks happen in the dialog listeners.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.phone_fee_back:
				PhoneFeeMainActivity.this.finish();
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_right_out);
				break;
			// 话费说明
			case R.id.return_fee_explain:
				Intent explain = new Intent(context, WebActivity.class);
				explain.putExtra("url",
						"http://api.phonefee.example/pfee.html?a=3");
				explain.putExtra("title", "话费说明");
				startActivity(explain);
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
				break;
			// 领取话费
			case R.id.phone_item_receive:
				// Dialog mode 0 has a single amount field, so only onListClickOne does any work.
				dialog = new PhoneFeeFlowDialog(context,
						getResources().getString(R.string.text_lingquhuafei),
						receiveHint, 0, new PhoneFeeDialogListener() {
							@Override
							public void onListClickOne(String number) {
								// Checks run in order: empty, more than the stored valid balance,
								// below receiveMinimum, then digits only and divisible by
								// receiveFormat; e.g. with a minimum of 10 and a format of 5, an
								// input of 15 is sent and 12 fails the last check.
								if (SystemUtil.isNull(number)) {
									CustomToast.showToast(
											context,
											getResources().getString(
													R.string.text_kongdetishi));
								} else if (Double.parseDouble(number) > Double
										.parseDouble(UserInfo
												.getInstance(context).phone_fee))
									CustomToast
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.text_phone_fee_overstep_money));
								else if (receiveMinimum > Double
										.parseDouble(number)) {
									CustomToast.showToast(context,
											getResources().getString(
													R.string.minimum_receive)
													+ receiveMinimum
													+ getResources()
															.getString(
																	R.string.text_yuan));
								} else if (number.matches("\\d+")
										&& Integer.parseInt(number) % receiveFormat == 0) {
									// Set before the request starts so the result handler knows
									// this was a receive.
									type = 0;
									String url = "pfeeRewards/apply?uid="
											+ UserInfo.getInstance(context).uid
											+ "&token="
											+ UserInfo.getInstance(context).token
											+ "&number=" + number;
									new Thread(new HttpRunnable(url,
											new HandlerReceiveDonation(context,
													true), context)).start();
									dialog.dismiss();
									// Hides the keyboard 200 ms later on the timer thread, after
									// the dialog has been dismissed.
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											SystemUtil
													.ConcealKeyboard(
															context,
															(EditText) findViewById(R.id.phone_fee_popping));
										}
									}, 200);
								} else
									CustomToast
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.text_input_format_phone_fee_money_no));
							}

							@Override
							public void onListClickTwo(String phone, String number) {
							}

							@Override
							public void onListClickLeft(View view) {
								dialog.dismiss();
							}
						});

				dialog.setS_left(getResources().getString(
						R.string.text_cancel));
				dialog.setS_right(getResources().getString(
						R.string.text_affirm_receive));
				dialog.setCanceledOnTouchOutside(false);

				dialog.show();

				SystemUtil.setDialogDisappear(dialog, PhoneFeeMainActivity.this);
				break;
			// 赠送话费
			case R.id.phone_item_donation:
				// Dialog mode 1 has phone and amount fields, so only onListClickTwo does any work.
				dialogPresentation = new PhoneFeeFlowDialog(context,
						getResources().getString(R.string.text_zhuanzenghuafei),
						donateHint, 1, new PhoneFeeDialogListener() {
							@Override
							public void onListClickOne(String number) {
							}

							@Override
							public void onListClickTwo(String phone, String number) {
								// The same amount checks as receiving, after first requiring a
								// valid mobile number that differs from the user's own name field;
								// e.g. with donateMinimum 20 and donateFormat 10, 30 is sent and
								// 25 is rejected.
								if (SystemUtil.isNull(phone)
										|| SystemUtil.isNull(number)) {
									CustomToast.showToast(
											context,
											getResources().getString(
													R.string.text_kongdetishi));
								} else if (!SystemUtil.isMobileNum(phone)) {
									CustomToast.showToast(
											context,
											getResources().getString(
													R.string.text_phone_number_no));
								} else if (phone.equals(UserInfo.getInstance(
										context).name))
									CustomToast
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.text_no_donation_user));
								else if (Double.parseDouble(number) > Double
										.parseDouble(UserInfo
												.getInstance(context).phone_fee)) {
									CustomToast
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.text_phone_fee_overstep_money));
								} else if (donateMinimum > Double
										.parseDouble(number)) {

									CustomToast.showToast(context,
											getResources().getString(
													R.string.minimum_donation)
													+ donateMinimum
													+ getResources()
															.getString(
																	R.string.text_yuan));
								} else if (number.matches("\\d+")
										&& Integer.parseInt(number) % donateFormat == 0) {
									// Marks the request as a give for HandlerReceiveDonation.
									type = 1;
									String url = "pfeeRewards/give?uid="
											+ UserInfo.getInstance(context).uid
											+ "&token="
											+ UserInfo.getInstance(context).token
											+ "&phone=" + phone + "&number="
											+ number;
									new Thread(new HttpRunnable(url,
											new HandlerReceiveDonation(context,
													true), context)).start();
									dialogPresentation.dismiss();

									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											SystemUtil
													.ConcealKeyboard(
															context,
															(EditText) findViewById(R.id.phone_fee_popping));
										}
									}, 200);
								} else {
									CustomToast
											.showToast(
													context,
													getResources()
															.getString(
																	R.string.text_input_format_phone_fee_money_no));
								}
							}

							@Override
							public void onListClickLeft(View view) {
								dialogPresentation.dismiss();
							}
						});

				dialogPresentation.setS_left(getResources().getString(
						R.string.text_cancel));
				dialogPresentation.setS_right(getResources().getString(
						R.string.text_affirm_presentation));
				dialogPresentation.setCanceledOnTouchOutside(false);

				dialogPresentation.show();

				SystemUtil.setDialogDisappear(dialogPresentation,
						PhoneFeeMainActivity.this);
				break;
			// The footer row is clickable; the isLoading checks here and in OnLoadingMore keep
			// requests from overlapping.
			case R.id.moredata_layout_big:
				if (!isLoading)
					OnLoadingMore();
				break;
			}
		}
	};

	/**
	 * Shows the spinner row, marks loading, and asks for the next page by incrementing index
	 * first; e.g. from index 1 it asks for page 2 and stores 2 in indexTemporary, so HandlerMain
	 * can set index back to 1 if page 2 is empty or fails.
	 */
	public void OnLoadingMore() {
		if (!isLoading) {
			moredata_layout.setVisibility(View.VISIBLE);
			progressBarTextView.setText("加载中...");
			isLoading = true;
			new Thread(new HttpRunnable("pFeeRewards/mainAll?uid="
					+ UserInfo.getInstance(context).uid + "&token="
					+ UserInfo.getInstance(context).token + "&size=" + size
					+ "&index=" + ++index,
					new HandlerMain(context, false), context)).start();
			indexTemporary = index;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity with the same slide-out animation as the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.phone_fee_main, menu);
		return true;
	}

	// hanlder的子类
	private class HandlerMain extends HandlerEx {
		/**
		 * The flag goes to HandlerEx; the first load passes true, while load-more and the reload
		 * after an action pass false.
		 */
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		/**
		 * super.dispatchMessage runs first; this class acts only on what == 2, reading msg.obj as
		 * the reply body string.
		 */
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				// Any reply with what == 2, even an empty or failing one, ends a pending load-more
				// and resets the footer text.
				if (isLoading) {
					moredata_layout.setVisibility(View.GONE);
					progressBarTextView.setText("点击加载更多");
					isLoading = false;
				}
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// A nonzero ret counts as success here; on zero, index is set back as it
						// is for an empty page.
						if (ret != 0) {
							findViewById(R.id.phone_fee_item_1).setVisibility(
									View.VISIBLE);
							// The balances are formatted with UILApplication.df, stored on the
							// shared UserInfo and saved, so the dialogs compare amounts against
							// the latest valid balance.
							UserInfo.getInstance(context).neck_phone_fee = UILApplication.df
									.format(Double.parseDouble(json
											.optString("used")));
							phone_fee_get
									.setText(UserInfo.getInstance(context).neck_phone_fee);

							UserInfo.getInstance(context).phone_fee = UILApplication.df
									.format(Double.parseDouble(json
											.optString("valid")));
							return_phone_fee
									.setText(UserInfo.getInstance(context).phone_fee);
							always_return_phone_fee
									.setText(UILApplication.df.format(Double
											.parseDouble(json
													.optString("total"))));
							UserInfo.getInstance(context).save();
							JSONArray array = json.getJSONArray("rec");
							// An empty later page means there is no more data; e.g. after asking
							// for page 3, index goes back to 2 so the next tap asks for page 3
							// again.
							if (index > 1 && array.length() == 0)
								index = indexTemporary - 1;
							// After a receive or give the reload replaces the rows; otherwise each
							// page's rows are appended.
							if (refresh == 1)
								if (list.size() > 0)
									list.clear();
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								FlowEntity entity = new FlowEntity();
								month = object.optString("time");
								try {
									// The month key is the time string minus its last three
									// characters; if substring throws, such as for a string
									// shorter than three characters, the whole string is used.
									entity.setMonth(month.substring(0, month
											.length() - 3));
								} catch (Exception e) {
									e.printStackTrace();
									entity.setMonth(month);
								}
								entity.setTime(object.optString("time"));
								entity.setFlow(UILApplication.df
										.format(Double.parseDouble(object
												.optString("number"))));
								entity.setRemark(object.optString("remark"));
								list.add(entity);
							}
							JSONObject ruleObject = json.optJSONObject("rule");
							// The keys gm and gt set the give rules, and am and at set the receive
							// rules.
							donateMinimum = ruleObject.optInt("gm");
							donateFormat = ruleObject.optInt("gt");
							receiveMinimum = ruleObject.optInt("am");
							receiveFormat = ruleObject.optInt("at");

							donateHint = getResources().getString(
									R.string.minimum_donation)
									+ donateMinimum
									+ getResources().getString(
											R.string.text_yuan)
									+ getResources().getString(
											R.string.text_yishangxushi)
									+ donateFormat
									+ getResources().getString(
											R.string.text_debeishu);
							receiveHint = getResources().getString(
									R.string.minimum_receive)
									+ receiveMinimum
									+ getResources().getString(
											R.string.text_yuan)
									+ getResources().getString(
											R.string.text_yishangxushi)
									+ receiveFormat
									+ getResources().getString(
											R.string.text_debeishu);
							// Footers are handled only when index is 1: a reload after an action
							// only clears refresh, otherwise a full first page gets the load-more
							// footer and a short one gets the no-more footer.
							if (index == 1) {
								if (refresh == 1)
									refresh = 0;
								else {
									if (list.size() >= size)
										lv.addFooterView(moredata);
									else
										lv.addFooterView(moredata_no);
								}
							}
							// With no rows at all, the list is hidden and the empty text is shown
							// instead; rows show the list again.
							if (list.size() > 0) {
								findViewById(R.id.phone_fee_text).setVisibility(
										View.GONE);
								lv.setVisibility(View.VISIBLE);
								if (listInteger.size() > 0)
									listInteger.clear();
								// Example: rows with months A, A, B, C get header ids 0, 0, 1, 2.
								for (int q = 0; q < list.size(); q++) {
									if (q == 0) {
										listInteger.add(q);
									} else {
										if (list.get(q - 1).getMonth()
												.equals(list.get(q).getMonth()))
											listInteger.add(listInteger.get(q - 1));
										else
											listInteger
													.add(listInteger.get(q - 1) + 1);
									}
								}
								if (adapter == null) {
									adapter = new PhoneFeeMainAdapter(context,
											list, listInteger);
									lv.setAdapter(adapter);
								} else
									adapter.notifyDataSetChanged();
							} else {
								findViewById(R.id.phone_fee_text).setVisibility(
										View.VISIBLE);
								lv.setVisibility(View.GONE);
							}
						} else if (index > 1)
							index = indexTemporary - 1;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// An empty body also sets index back to one less than the page last asked for.
					index = indexTemporary - 1;
				}
				break;
			}
		};
	}

	// hanlder的子类
	private class HandlerReceiveDonation extends HandlerEx {
		/**
		 * Handles the reply to an apply or give request; type, set in the dialog, chooses the
		 * receive or donation wording.
		 */
		public HandlerReceiveDonation(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 2:
				String result = (String) msg.obj;
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// Here ret 0 means failure: a failure picture is shown with the server's
						// msg text.
						if (ret == 0) {
							if (type == 0)
								hintPicture = new HintPicture(
										context,
										R.drawable.failure_icom,
										getResources()
												.getString(
														R.string.text_receive_failure),
										json.optString("msg"));
							else if (type == 1)
								hintPicture = new HintPicture(
										context,
										R.drawable.failure_icom,
										getResources()
												.getString(
														R.string.text_donation_failure),
										json.optString("msg"));
							SystemUtil.setDialogDisappear(hintPicture,
									PhoneFeeMainActivity.this);
							hintPicture.show();
						} else {
							// On success, page 1 is reloaded with refresh set so HandlerMain
							// replaces the list, and the used and valid balances from this reply
							// are shown and saved right away.
							index = 1;
							refresh = 1;
							new Thread(
									new HttpRunnable(
											"pFeeRewards/mainAll?uid="
													+ UserInfo
															.getInstance(context).uid
													+ "&token="
													+ UserInfo
															.getInstance(context).token
													+ "&size=" + size
													+ "&index=" + index,
											new HandlerMain(context, false),
											context)).start();
							UserInfo.getInstance(context).neck_phone_fee = UILApplication.df
									.format(Double.parseDouble(json
											.optString("used")));
							phone_fee_get
									.setText(UserInfo.getInstance(context).neck_phone_fee);

							UserInfo.getInstance(context).phone_fee = UILApplication.df
									.format(Double.parseDouble(json
											.optString("valid")));
							return_phone_fee
									.setText(UserInfo.getInstance(context).phone_fee);
							UserInfo.getInstance(context).save();
							// The success picture uses the same type switch as the failure case,
							// with the server's msg text.
							if (type == 0)
								hintPicture = new HintPicture(
										context,
										R.drawable.share_oil_payment,
										getResources()
												.getString(
														R.string.text_receive_succeed),
										json.optString("msg"));
							else if (type == 1)
								hintPicture = new HintPicture(
										context,
										R.drawable.share_oil_payment,
										getResources()
												.getString(
														R.string.text_donation_succeed),
										json.optString("msg"));

							SystemUtil.setDialogDisappear(hintPicture,
									PhoneFeeMainActivity.this);
							hintPicture.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		};
	}
}
