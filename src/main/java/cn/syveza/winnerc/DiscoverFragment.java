/*
 * Shows the Discover list for the user's selected city, drawn first from the JSON cached in
 * UserInfo and then refreshed from a background "find" request. Replies come back through
 * HandlerMain, which stores a new or changed reply in UserInfo and hands it to ParsingJson, which
 * refills ListView_list, the list the adapter holds. A refresh can come from the pull-down header,
 * which is throttled, or from an "UpdateDiscover" broadcast that is listened for while the view
 * exists. Taps on list items arrive through the HomeCallback method ListViewClick.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HomeCallback;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.DiscoverynFragmentListViewAdapter;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoverFragment extends Fragment implements HomeCallback {

	private View view;

	private PullToRefreshView mPullToRefreshView;

	private String discoverData;

	private ListView discoverListView;

	/**
	 * Holds the rows on screen; the adapter is built once over this same list object, so
	 * ParsingJson clears and refills it in place instead of replacing it.
	 */
	private List<MainAllFragmentEntity> ListView_list = new ArrayList<>();

	private DiscoverynFragmentListViewAdapter listViewAdapter;

	private long timeStamp, currentTimeStamp;// 第一次点击和第二次点击的时间戳
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_discover, container, false);

		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setFooter(false);

		discoverListView = (ListView) view
				.findViewById(R.id.discover_list_view);// 发现

		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// 避免手动主动刷新
						currentTimeStamp = System.currentTimeMillis();
						// A pull within 15 s of the last accepted fetch only closes the header
						// after one second; for example, a fetch accepted at t=0 s and a pull at
						// t=10 s give 10000 < 15000, so no request is sent. timeStamp starts at 0,
						// so the first pull always fetches.
						if (currentTimeStamp - timeStamp < 15000) {
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshView.onHeaderRefreshComplete();
								}
							}, 1000);
						} else {
							timeStamp = currentTimeStamp;
							requestFind(false);
						}
					}
				});
		// With cached JSON the list is drawn from it at once and then refreshed silently; with no
		// cache the first fetch shows the loading indicator.
		if (SystemUtil.isNull(UserInfo.getInstance(getActivity()).discoverData)) {
			requestFind(true);
		} else {
			try {
				requestInterface(new JSONObject(
						UserInfo.getInstance(getActivity()).discoverData));
			} catch (Exception e) {
				e.printStackTrace();
				// Only the JSONObject constructor can throw here, because ParsingJson catches its
				// own errors, so an unreadable cache falls back to a fetch with loading shown.
				requestFind(true);
			}
		}
		// Registered on each view creation and removed in onDestroyView, so every registration is
		// matched by one removal.
		RegisterBoradcastReceiver();
		return view;
	}

	private BroadcastReceiver BaseBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UpdateDiscover")) {
                requestFind(false);
			}

		}
	};

	/** Requests the chosen city's Discover list, with the loading indicator when showLoading. */
	private void requestFind(boolean showLoading) {
		// The city is URL-encoded before it goes into the query, and the reply is delivered to a
		// new HandlerMain.
		new Thread(new HttpRunnable("find?city="
				+ SystemUtil.encode(UserInfo.getInstance(getActivity()).select_city),
				new HandlerMain(getActivity(), showLoading, 1, 1), getActivity())).start();
	}

	private void requestInterface(JSONObject jsonObject) {
		// 解析json发现的话
		ParsingJson(jsonObject);
		// The cached list is shown first, then the server is asked so that a stale cache gets
		// replaced.
		requestFind(false);

	}

	private void ParsingJson(JSONObject jsonObject) {
		try {
			JSONObject lvObjects;
			// A reply without the list (an error reply) throws here and leaves the shown list as
			// it is.
			JSONArray lvArray = jsonObject.getJSONArray("find");
			if (ListView_list.size() > 0) {
				ListView_list.clear();
			}
			for (int i = 0; i < lvArray.length(); i++) {
				lvObjects = lvArray.getJSONObject(i);
				MainAllFragmentEntity entity = new MainAllFragmentEntity();
				entity.setListview_name1(lvObjects.optString("name"));
				entity.setListview_message(lvObjects.optString("sub"));
				entity.setListview_url(lvObjects.optString("img"));
				entity.setIsNeedLogin(lvObjects.optInt("rl"));
				entity.seteType(lvObjects.optInt("eType"));
				entity.setAppId(lvObjects.optInt("appId"));
				entity.setUrl(lvObjects.optString("url"));
				entity.setListview_bg_url(lvObjects.optString("imgFull"));
				ListView_list.add(entity);
			}
			// The first successful parse creates the adapter and attaches it; later parses only
			// tell it the shared list changed.
			if (listViewAdapter == null) {
				listViewAdapter = new DiscoverynFragmentListViewAdapter(
						getActivity(), ListView_list, DiscoverFragment.this);
				discoverListView.setAdapter(listViewAdapter);
			} else {
				listViewAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HandlerMain extends HandlerEx {

		private boolean isShowLoadding;

		public HandlerMain(Context context, boolean isShowLoadding, int login,
				int toast) {
			super(context, isShowLoadding, login, toast);
			this.isShowLoadding = isShowLoadding;
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {

			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				discoverData = (String) msg.obj;
				// The header is closed whatever the reply holds, including an empty one.
				mPullToRefreshView.onHeaderRefreshComplete();
				if (!SystemUtil.isNull(discoverData)) {
					try {
						if (!SystemUtil.isNull(UserInfo.getInstance(
								getActivity()).discoverData)) {
							// A reply identical to the cache is stored again without reparsing, so
							// the list is not rebuilt; a different reply is stored and parsed.
							if (discoverData
									.equals(UserInfo
											.getInstance(getActivity()).discoverData)) {
								UserInfo.getInstance(getActivity()).discoverData = discoverData;
								UserInfo.getInstance(getActivity()).save();
							} else {
								UserInfo.getInstance(getActivity()).discoverData = discoverData;
								UserInfo.getInstance(getActivity()).save();
								ParsingJson(new JSONObject(discoverData));
							}
						} else {
							UserInfo.getInstance(getActivity()).discoverData = discoverData;
							UserInfo.getInstance(getActivity()).save();
							ParsingJson(new JSONObject(discoverData));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// An empty body to a silent fetch, with no cached data, triggers another fetch,
					// this time with the loading indicator; that one is not repeated.
					if (!isShowLoadding && SystemUtil.isNull(UserInfo.getInstance(getActivity()).discoverData)) {
						requestFind(true);
					}
				}
				break;
			}
		}
	}

	@Override
	public void BtnClick(int position) {
	}

	@Override
	public void ListViewClick(int position) {
		// Html.fromHtml turns the item name, which may hold markup, into the plain text passed to
		// judgeJump.
		SystemUtil.judgeJump(ListView_list.get(position), getActivity(), getActivity(),Html.fromHtml(ListView_list.get(position).getListview_name1()).toString());
	}

	@Override
	public void EventClick(int position) {
	}

	public void RegisterBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UpdateDiscover");
		getActivity().registerReceiver(BaseBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(BaseBroadcastReceiver);
		super.onDestroyView();
	}

}
