/*
 * Downloads the seat map of one showing, lays it out as a grid of fixed-size cells beside a column
 * of row labels, and lets the user pick seats before moving on to payment. HandlerMain turns the
 * reply into cells, one entry per column of every row with null for gaps, and clears the
 * selection. The grid click listener edits chosen, and refreshChosen rebuilds chosenNames and
 * redraws both grids and the count. The same Seat objects sit in both cells and chosen; Seat does
 * not override equals, so contains and remove match by identity.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.CustomToast;
import cn.syveza.winnerc.entity.UserInfo;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选座: the seats of one showing. Extras from FilmHouseAdapter (all String): name ("mname (tag)"),
 * time ("今天" + start time + language), sceneId and tag. The user picks 1 to 5 free seats and goes
 * on to FilmPaymentActivity with "seats" (labels such as "5排7座" joined by ","; it shows them on
 * its receipt and sends them to movie/pick and movie/order), "sceneId" and "tag".
 * Closes on the "filmfinish" broadcast that FilmPaymentActivity sends after a receipt.
 */
public class FilmSelectSeatActivity extends BaseActivity {

	/**
	 * A tap on a sixth free seat is refused with a toast, leaving the five already chosen.
	 */
	private static final int MAX_SEATS = 5;

	private Context context;
	private GridView fss_gridView;
	private GridView fss_gridView1;
	private LinearLayout seatraw;
	private TextView tv_fss;

	private String sceneId;
	private String tag;
	/** Row-major cells of the hall; null where a row has no seat at that column (aisle). */
	private List<Seat> cells = new ArrayList<Seat>();
	/**
	 * Seats in tap order; chosenNames mirrors it as labels and is the list the second grid's
	 * ArrayAdapter shows.
	 */
	private List<Seat> chosen = new ArrayList<Seat>();
	private List<String> chosenNames = new ArrayList<String>();
	private SeatAdapter adapter;
	private ArrayAdapter<String> chosenAdapter;
	/** Side of one seat cell in px; the row labels use the same height so they line up. */
	private int cellSize;

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the screen closes on this broadcast
	 * for its whole lifetime.
	 */
	private String ACTION_NAME = "filmfinish";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_NAME.equals(intent.getAction())) {
				finish();
			}
		}
	};

	private static class Seat {
		String row;
		int col;
		/** 0 free, 1 sold */
		int status;

		String getLabel() {
			return row + "排" + col + "座";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_film_select_seat);
		sceneId = getIntent().getStringExtra("sceneId");
		tag = getIntent().getStringExtra("tag");
		((TextView) findViewById(R.id.fss_name)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.fss_address)).setText(getIntent().getStringExtra("time"));
		findViewById(R.id.fss_back).setOnClickListener(clickListener);
		findViewById(R.id.btn_fss).setOnClickListener(clickListener);
		tv_fss = (TextView) findViewById(R.id.tv_fss);
		seatraw = (LinearLayout) findViewById(R.id.seatraw);
		// 32 dp converted to px: at a density of 2 a cell is 64 px wide and high.
		cellSize = (int) (32 * getResources().getDisplayMetrics().density);

		fss_gridView = (GridView) findViewById(R.id.fss_gridView);
		adapter = new SeatAdapter();
		fss_gridView.setAdapter(adapter);
		fss_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Seat seat = cells.get(position);
				// Aisle gaps and sold seats ignore taps.
				if (seat == null || seat.status == 1) {
					return;
				}
				// Tapping a chosen seat removes it, so a seat is never in chosen twice.
				if (chosen.contains(seat)) {
					chosen.remove(seat);
				} else if (chosen.size() >= MAX_SEATS) {
					CustomToast.showToast(context, "最多只能选择" + MAX_SEATS + "个座位");
					return;
				} else {
					chosen.add(seat);
				}
				refreshChosen();
			}
		});
		fss_gridView1 = (GridView) findViewById(R.id.fss_gridView1);
		chosenAdapter = new ArrayAdapter<String>(context, R.layout.fss_gridview_item, R.id.fss_gridView_item_name,
				chosenNames);
		fss_gridView1.setAdapter(chosenAdapter);
		// Called once before any data arrives so the count text starts at zero.
		refreshChosen();

		String url = "movie/seat?uid=" + UserInfo.getInstance(context).uid + "&token="
				+ UserInfo.getInstance(context).token + "&sceneId=" + sceneId;
		new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ACTION_NAME);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fss_back:
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				break;
			case R.id.btn_fss:
				if (chosen.size() == 0) {
					CustomToast.showToast(context, "请选择座位");
					break;
				}
				Intent intent = new Intent(context, FilmPaymentActivity.class);
				// With 5排7座 then 5排8座 picked, the extra seats is "5排7座,5排8座", in tap order.
				intent.putExtra("seats", TextUtils.join(",", chosenNames));
				intent.putExtra("sceneId", sceneId);
				intent.putExtra("tag", tag);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			}
		}
	};

	/** Redraws the seat map and the chosen-seat labels after a pick. */
	private void refreshChosen() {
		chosenNames.clear();
		for (Seat seat : chosen) {
			chosenNames.add(seat.getLabel());
		}
		chosenAdapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		tv_fss.setText("已选" + chosen.size() + "个座位(最多" + MAX_SEATS + "个)");
	}

	private class SeatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cells.size();
		}

		@Override
		public Seat getItem(int position) {
			return cells.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.film_ss_item, null);
				// Each cell is cellSize square so the grid matches the width and height set from
				// the reply.
				convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
			}
			ImageView fss_item_seat = (ImageView) convertView.findViewById(R.id.fss_item_seat);
			Seat seat = cells.get(position);
			// Gaps stay in the grid as invisible cells so later seats stay under the right column.
			if (seat == null) {
				fss_item_seat.setVisibility(View.INVISIBLE);
			} else {
				fss_item_seat.setVisibility(View.VISIBLE);
				if (seat.status == 1) {
					fss_item_seat.setImageResource(R.drawable.fss_no);
				} else if (chosen.contains(seat)) {
					fss_item_seat.setImageResource(R.drawable.fss_selected);
				} else {
					fss_item_seat.setImageResource(R.drawable.fss_no_selected);
				}
			}
			return convertView;
		}
	}

	/**
	 * movie/seat reply: {ret, tip, token, rows:[{row, seats:[{id, col (1-based), status 0 free / 1 sold}]}]}.
	 * Rows are drawn in the order given; each row is laid out over columns 1..max col of the hall.
	 * The seat id is not needed here: the seats go on as their labels.
	 */
	private class HandlerMain extends HandlerEx {
		public HandlerMain(Context context, boolean isShowLoadding) {
			super(context, isShowLoadding);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				// An empty reply leaves the current map untouched.
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject json = new JSONObject(result);
						int ret = json.getInt("ret");
						// Any nonzero ret is read as success; otherwise nothing on screen changes.
						if (ret != 0) {
							// A non-empty token in the reply replaces UserInfo.token; an empty or
							// missing one keeps the old value.
							String token = json.optString("token");
							if (!TextUtils.isEmpty(token)) {
								UserInfo.getInstance(context).token = token;
							}
							JSONArray rows = json.getJSONArray("rows");
							List<List<Seat>> hall = new ArrayList<List<Seat>>();
							int columns = 0;
							for (int i = 0; i < rows.length(); i++) {
								JSONObject rowJson = rows.getJSONObject(i);
								JSONArray seats = rowJson.getJSONArray("seats");
								List<Seat> row = new ArrayList<Seat>();
								for (int j = 0; j < seats.length(); j++) {
									JSONObject seatJson = seats.getJSONObject(j);
									Seat seat = new Seat();
									seat.row = rowJson.optString("row");
									seat.col = seatJson.optInt("col");
									seat.status = seatJson.optInt("status");
									row.add(seat);
									// The hall width is the largest col found in any row, and
									// every row is laid out to that width.
									columns = Math.max(columns, seat.col);
								}
								hall.add(row);
							}
							cells.clear();
							chosen.clear();
							seatraw.removeAllViews();
							for (int i = 0; i < hall.size(); i++) {
								// With columns 5 and a row holding cols 1, 2 and 4, line becomes
								// seat1, seat2, null, seat4, null, and all five go into cells.
								Seat[] line = new Seat[columns];
								for (Seat seat : hall.get(i)) {
									// col is 1-based; if two seats in a row share a col, only the
									// later one is kept.
									line[seat.col - 1] = seat;
								}
								for (Seat seat : line) {
									cells.add(seat);
								}
								View label = LayoutInflater.from(context).inflate(R.layout.filmss_listview_item, null);
								((TextView) label.findViewById(R.id.filmsss_item)).setText(rows.getJSONObject(i).optString("row"));
								// Labels are added in the same row order as the grid rows, each
								// cellSize high so they line up.
								seatraw.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, cellSize));
							}
							ViewGroup.LayoutParams lp = fss_gridView.getLayoutParams();
							// Sized from the data: 5 columns by 8 rows at 64 px gives 320 by 512
							// px.
							lp.width = columns * cellSize;
							lp.height = hall.size() * cellSize;
							fss_gridView.setLayoutParams(lp);
							// At least one column, so a reply with no seats still sets a valid
							// count.
							fss_gridView.setNumColumns(Math.max(columns, 1));
							fss_gridView.setColumnWidth(cellSize);
							// Rebinds both grids and resets the count text to the now empty
							// selection.
							refreshChosen();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
		// Pairs the registration in onCreate.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}
