/*
 * Exercises the phone fee, data and payment code screens against the test backend. Each test gives
 * the user earned balances and records, drives the PhoneFeeFlowDialog through submit, and picks up
 * the resulting HintPicture with result(). It then compares the screen, the app user and the
 * backend record. Input refused in the dialog gets a toast and leaves the backend untouched, while
 * refusals of the backend show a failure picture. Native graphics mode gives bitmaps real pixels,
 * which the QR decoding reads.
 */
package cn.syveza.winnerc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.User;
import cn.syveza.tools.MD5;
import cn.syveza.utils.HintPicture;
import cn.syveza.view.PhoneFeeFlowDialog;
import cn.syveza.view.StickyListView.StickyListHeadersListView;
import cn.syveza.winnerc.entity.FlowEntity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RewardsTest extends BackendTest {

	/** The main screen with My filled from the backend. */
	private NewMainActivity my() {
		// A non-empty codeUser is taken as the sign that My has loaded the user's figures.
		NewMainActivity main = myTab();
		waitFor(() -> !user().codeUser.isEmpty());
		return main;
	}

	/** A reward the user earned: the balance and its record, as the backend keeps them. */
	private static void earned(User u, String kind, int n, String time) throws Exception {
		// Flow is kept as a string and other balances as numbers, so the balance is stored in the
		// matching type; the balance is replaced, not added to, while each call appends one record
		// to kind plus Records.
		u.data.put(kind, kind.equals("flow") ? (Object) String.valueOf(n) : (Object) n);
		u.add(kind + "Records", new JSONObject().put("time", time).put("number", n).put("remark", "消费返还"));
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Opens the dialog behind the button, fills its fields (id, text, ...) and confirms. */
	private static void submit(Activity a, int button, Object... fields) {
		// fields alternates a view id and its text, so it needs even length; the latest dialog
		// must be the PhoneFeeFlowDialog the button opened, and dialog_right confirms it.
		a.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhoneFeeFlowDialog);
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) dialog.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		dialog.findViewById(R.id.dialog_right).performClick();
	}

	/**
	 * The last result picture handed out, kept so result() can tell a new picture from one still
	 * on screen.
	 */
	private Dialog lastResult;

	/** The result picture that the latest request brought. */
	private HintPicture result() {
		// Waits for a showing HintPicture other than the previous result; otherwise a second
		// request could return the first request's picture.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof HintPicture && ShadowDialog.getLatestDialog() != lastResult
				&& ShadowDialog.getLatestDialog().isShowing());
		lastResult = ShadowDialog.getLatestDialog();
		return (HintPicture) lastResult;
	}

	/** The history rows behind the screen's sticky list. */
	private static ListAdapter rows(Activity a, int list) {
		// The sticky list's adapter holds only the history rows, not the load-more footer.
		return ((StickyListHeadersListView) a.findViewById(list)).getAdapter();
	}

	@Test
	public void phoneFeeIsReceivedAndGivenFromMy() throws Exception {
		User me = loggedIn("13800000001");
		// The friend is a second backend user, created with the MD5 hash of a password.
		User friend = backend.addUser("13900000002", MD5.Md5("abc123"));
		earned(me, "pfee", 30, "2024-05-02");
		NewMainActivity main = my();
		main.findViewById(R.id.my_phone_fee_layout).performClick();
		PhoneFeeMainActivity fee = open(main, PhoneFeeMainActivity.class);
		waitFor(() -> text(fee, R.id.return_phone_fee).equals("30.00"));
		assertEquals(View.VISIBLE, fee.findViewById(R.id.phone_fee_item_1).getVisibility());

		// 15 is refused in the dialog with the format message; 10 goes through, taking the backend
		// balance from 30 to 20.
		submit(fee, R.id.phone_item_receive, R.id.dialog_phone_fee_money, "15");
		assertEquals(string(R.string.text_input_format_phone_fee_money_no), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		submit(fee, R.id.phone_item_receive, R.id.dialog_phone_fee_money, "10");
		HintPicture received = result();
		assertEquals(string(R.string.text_receive_succeed), text(received, R.id.hint_picture_name));
		assertEquals("10.00元话费将充入13800000001", text(received, R.id.hint_picture_message));
		assertEquals(20.0, me.data.getDouble("pfee"), 0);
		// The receive record tops the history, making 2 rows; received shows 10.00 and overall
		// 30.00, the sum earned.
		waitFor(() -> rows(fee, R.id.phone_fee_lv).getCount() == 2);
		assertEquals("领取话费", ((FlowEntity) rows(fee, R.id.phone_fee_lv).getItem(0)).getRemark());
		assertEquals("10.00", text(fee, R.id.phone_fee_get));
		assertEquals("30.00", text(fee, R.id.always_return_phone_fee));
		received.dismiss();

		// Giving 10 leaves my balance at 10 and credits the friend with 10 and a record naming the
		// giver; received counts both, 20.00, and the app user's phone_fee follows the screen.
		submit(fee, R.id.phone_item_donation, R.id.dialog_phone_number, "13900000002", R.id.dialog_phone_fee_money, "10");
		assertEquals(string(R.string.text_donation_succeed), text(result(), R.id.hint_picture_name));
		assertEquals(10.0, me.data.getDouble("pfee"), 0);
		assertEquals(10.0, friend.data.getDouble("pfee"), 0);
		assertEquals("来自13800000001的转赠", friend.list("pfeeRecords").getJSONObject(0).getString("remark"));
		waitFor(() -> rows(fee, R.id.phone_fee_lv).getCount() == 3);
		assertEquals("10.00", text(fee, R.id.return_phone_fee));
		assertEquals("20.00", text(fee, R.id.phone_fee_get));
		assertEquals("10.00", user().phone_fee);
	}

	@Test
	public void dataIsGivenAndAPackageClaimedFromMy() throws Exception {
		User me = loggedIn("13800000001");
		User friend = backend.addUser("13900000002", MD5.Md5("abc123"));
		earned(me, "flow", 500, "2024-05-02");
		NewMainActivity main = my();
		main.findViewById(R.id.my_flow_layout).performClick();
		FlowActivity flow = open(main, FlowActivity.class);
		waitFor(() -> text(flow, R.id.flow_usable).equals("500"));
		// 100.5 is refused as a malformed data amount; 100 goes through, leaving 400 and a -100
		// record on top.
		submit(flow, R.id.flow_donation, R.id.dialog_phone_number, "13900000002", R.id.dialog_flow_number, "100.5");
		assertEquals(string(R.string.text_input_format_flow_money_no), ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();

		submit(flow, R.id.flow_donation, R.id.dialog_phone_number, "13900000002", R.id.dialog_flow_number, "100");
		assertEquals(string(R.string.text_donation_succeed), text(result(), R.id.hint_picture_name));
		assertEquals("100", friend.data.getString("flow"));
		waitFor(() -> rows(flow, R.id.flow_lv).getCount() == 2);
		assertEquals("400", text(flow, R.id.flow_usable));
		assertEquals("-100", ((FlowEntity) rows(flow, R.id.flow_lv).getItem(0)).getFlow());

		flow.findViewById(R.id.flow_receive).performClick();
		FlowReceiveActivity receive = open(flow, FlowReceiveActivity.class);
		assertEquals("400", text(receive, R.id.flow_sum));
		GridView small = (GridView) receive.findViewById(R.id.two_gridView);
		GridView large = (GridView) receive.findViewById(R.id.four_gridView);
		// Confirming with nothing chosen gives the select toast. Picking small row 2 and then
		// large row 0 is refused as more than the 400 held, so row 2 stays selected. Claiming it
		// leaves 200, which shows that package is 200.
		receive.findViewById(R.id.flow_receive_btn_enter).performClick();
		assertEquals(string(R.string.text_select_flow_package), ShadowToast.getTextOfLatestToast());
		small.performItemClick(null, 2, 2);
		large.performItemClick(null, 0, 0);
		assertEquals(string(R.string.text_flow_overstep_money), ShadowToast.getTextOfLatestToast());
		assertTrue(((FlowEntity) small.getAdapter().getItem(2)).isSelected());
		receive.findViewById(R.id.flow_receive_btn_enter).performClick();
		assertEquals(string(R.string.text_receive_succeed), text(result(), R.id.hint_picture_name));
		assertEquals("200", me.data.getString("flow"));
		assertEquals("200", text(receive, R.id.flow_sum));

		// the claim's broadcast reloads the data screen beneath
		waitFor(() -> rows(flow, R.id.flow_lv).getCount() == 3);
		assertEquals("200", text(flow, R.id.flow_usable));
		assertEquals("300", text(flow, R.id.flow_get_text));
		assertEquals("500", text(flow, R.id.flow_overall_text));
	}

	@Test
	public void paymentCodeShowsTheUsersCodeAsAQrCode() throws Exception {
		User me = loggedIn("13800000001");
		// isWqp 1 makes the screen show the privileged text.
		me.data.put("isWqp", 1);
		NewMainActivity main = my();
		main.findViewById(R.id.my_code).performClick();
		PaymentCodeActivity code = open(main, PaymentCodeActivity.class);
		assertEquals("13800000001", text(code, R.id.my_phone));
		assertEquals(string(R.string.user_privilege_yes), text(code, R.id.my_user));

		// The QR image must decode to identifyingCode plus the uid, the same string the app user
		// holds as codeUser.
		Bitmap qr = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_code_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("identifyingCode" + me.uid, decoded);
		assertEquals(user().codeUser, decoded);
	}

	@Test
	public void theDialogsRefuseWhatTheBackendsRulesForbid() throws Exception {
		User me = loggedIn("13800000001");
		earned(me, "pfee", 100, "2024-05-02");
		// With gm and gt both 20, the gift hint names 20 as both the least gift and its step; am
		// 30 sets the least claim, as the refusal of 15 below shows.
		me.data.put("pfeeRule", new JSONObject().put("gm", 20).put("gt", 20).put("am", 30).put("at", 15));
		PhoneFeeMainActivity fee = Robolectric.buildActivity(PhoneFeeMainActivity.class).setup().get();
		waitFor(() -> text(fee, R.id.return_phone_fee).equals("100.00"));

		fee.findViewById(R.id.phone_item_donation).performClick();
		assertEquals("最少转赠20元，以上须为20的倍数", text(ShadowDialog.getLatestDialog(), R.id.dialog_hint));
		ShadowDialog.getLatestDialog().dismiss();
		// Each row is a phone number, an amount and the expected toast: empty phone, short number,
		// own number, 120 over the 100 balance, 10 under 20, 30 not a multiple of 20, and a
		// fraction.
		String[][] refused = {
				{ "", "20", string(R.string.text_kongdetishi) },
				{ "1390000", "20", string(R.string.text_phone_number_no) },
				{ "13800000001", "20", string(R.string.text_no_donation_user) },
				{ "13900000002", "120", string(R.string.text_phone_fee_overstep_money) },
				{ "13900000002", "10", "最少转赠20元" },
				{ "13900000002", "30", string(R.string.text_input_format_phone_fee_money_no) },
				{ "13900000002", "20.5", string(R.string.text_input_format_phone_fee_money_no) } };
		for (String[] r : refused) {
			submit(fee, R.id.phone_item_donation, R.id.dialog_phone_number, r[0], R.id.dialog_phone_fee_money, r[1]);
			// The assertion message names the failing case.
			assertEquals(r[0] + "/" + r[1], r[2], ShadowToast.getTextOfLatestToast());
			ShadowDialog.getLatestDialog().dismiss();
		}
		submit(fee, R.id.phone_item_receive, R.id.dialog_phone_fee_money, "15");
		assertEquals("最少领取30元", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		submit(fee, R.id.phone_item_receive, R.id.dialog_phone_fee_money, "30.5");
		assertEquals(string(R.string.text_input_format_phone_fee_money_no), ShadowToast.getTextOfLatestToast());
		// No refusal reached the backend: the balance is still 100, with only the earned record.
		assertEquals(100.0, me.data.getDouble("pfee"), 0);
		assertEquals(1, me.list("pfeeRecords").length());
	}

	@Test
	public void refusalsOfTheBackendShowTheFailurePicture() throws Exception {
		User me = loggedIn("13800000001");
		earned(me, "pfee", 30, "2024-05-02");
		PhoneFeeMainActivity fee = Robolectric.buildActivity(PhoneFeeMainActivity.class).setup().get();
		waitFor(() -> text(fee, R.id.return_phone_fee).equals("30.00"));

		// An unregistered number passes the dialog checks but the backend refuses it; its message
		// shows both in the failure picture and as a toast.
		submit(fee, R.id.phone_item_donation, R.id.dialog_phone_number, "13700000009", R.id.dialog_phone_fee_money, "10");
		HintPicture unknown = result();
		assertEquals(string(R.string.text_donation_failure), text(unknown, R.id.hint_picture_name));
		assertEquals("该手机号未注册", text(unknown, R.id.hint_picture_message));
		assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
		unknown.dismiss();

		// the balance went down elsewhere since the screen loaded it
		me.data.put("pfee", 5);
		// The screen still shows 30, so 20 passes the dialog, but the backend holds 5 and refuses;
		// neither the balance nor pfeeUsed changes.
		submit(fee, R.id.phone_item_receive, R.id.dialog_phone_fee_money, "20");
		HintPicture stale = result();
		assertEquals(string(R.string.text_receive_failure), text(stale, R.id.hint_picture_name));
		assertEquals("余额不足", text(stale, R.id.hint_picture_message));
		assertEquals(5.0, me.data.getDouble("pfee"), 0);
		assertEquals(0, me.data.getDouble("pfeeUsed"), 0);
	}

	@Test
	public void historyIsGroupedByMonthAndLoadsMore() throws Exception {
		User me = loggedIn("13800000001");
		// 25 records worth 10 times i: numbers 1 to 5 are dated in April, 6 to 25 in May.
		for (int i = 1; i <= 25; i++) {
			earned(me, "flow", 10 * i, String.format(i <= 5 ? "2024-04-%02d" : "2024-05-%02d", i));
		}
		FlowActivity flow = Robolectric.buildActivity(FlowActivity.class).setup().get();
		waitFor(() -> rows(flow, R.id.flow_lv) != null);
		StickyListHeadersListView lv = (StickyListHeadersListView) flow.findViewById(R.id.flow_lv);
		// The first page is the 20 newest rows, all in May, and the wrapped list adds the footer
		// as row 21.
		assertEquals(20, lv.getAdapter().getCount());
		assertEquals("2024-05", ((FlowEntity) lv.getAdapter().getItem(0)).getMonth());

		// what the screen shows: the rows and the "load more" footer
		ListView list = lv.getWrappedList();
		assertEquals(21, list.getAdapter().getCount());
		// Load more fetches the five April records, so 25 rows plus the footer make 26: row 24 is
		// April, rows 0 to 19 share one header id, and row 20 starts the next.
		list.getAdapter().getView(20, null, list).findViewById(R.id.moredata_layout_big).performClick();
		waitFor(() -> list.getAdapter().getCount() == 26);
		se.emilsjolander.stickylistheaders.StickyListHeadersAdapter months = (se.emilsjolander.stickylistheaders.StickyListHeadersAdapter) lv.getAdapter();
		assertEquals("2024-04", ((FlowEntity) months.getItem(24)).getMonth());
		assertEquals(months.getHeaderId(0), months.getHeaderId(19));
		assertEquals(months.getHeaderId(19) + 1, months.getHeaderId(20));
	}

	@Test
	public void theDataScreenFollowsUpdateFlowUntilClosed() throws Exception {
		User me = loggedIn("13800000001");
		ActivityController<FlowActivity> screen = Robolectric.buildActivity(FlowActivity.class).setup();
		// With no history the empty-record layout shows; after a record is added, updateFlow
		// reloads the screen and swaps that layout for the list.
		waitFor(() -> screen.get().findViewById(R.id.flow_record_layout).getVisibility() == View.VISIBLE);
		// a record that comes after the empty history shows at the next reload
		earned(me, "flow", 500, "2024-05-02");
		screen.get().sendBroadcast(new Intent("updateFlow"));
		waitFor(() -> rows(screen.get(), R.id.flow_lv) != null);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.flow_lv).getVisibility());
		assertEquals(View.GONE, screen.get().findViewById(R.id.flow_record_layout).getVisibility());
		// Tearing the screen down must unregister its updateFlow receiver.
		screen.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).assertNoBroadcastListenersOfActionRegistered(screen.get(), "updateFlow");
	}
}
