/*
 * Builds the home tab as one ListView whose header holds a banner pager or single image plus two
 * grids, and whose rows are the list section. onCreateView draws any cached reply through
 * ParsingJson, then request fetches a fresh one; HandlerMain caches and redraws only a successful
 * reply that differs from the cache. Pull-to-refresh, the city-change broadcast and the first load
 * all go through request, and taps on grids, rows and banners end in SystemUtil.judgeJump or
 * WebActivity. The banner timer is started only with more than one banner, from onResume or
 * ParsingJson, and stopped in onPause, ParsingJson and onDestroyView.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HomeCallback;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.HomePageDialog;
import cn.syveza.view.LoopViewPager;
import cn.syveza.view.PullToRefreshView.PullToRefreshView;
import cn.syveza.winnerc.adapter.HomeFragmentBtnAdapter;
import cn.syveza.winnerc.adapter.HomeFragmentEventAdapter;
import cn.syveza.winnerc.adapter.HomeFragmentListViewAdapter;
import cn.syveza.winnerc.entity.BannerEntity;
import cn.syveza.winnerc.entity.MainAllFragmentEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页: banners, service buttons, events and a list for the selected city. The JSON cached in
 * UserInfo.appMain is drawn first, then "appMain?city=" is requested again to refresh it.
 *
 * Reply of appMain (uid and token are sent when logged in):
 * {"ret":1,"tip":"","banner":[{name,img,url}],"btn":[{name,img,rl,eType,appId,url}],
 *  "event":[{name,sub,img,rl,eType,appId,url}],"list":[{name,sub,img,imgFull,rl,eType,appId,url}],
 *  "WOUrl":"..","notice":".."}
 * WOUrl goes to UserInfo.WOUrl; notice is the text of HomePageDialog (shown once per start).
 */
public class HomeFragment extends Fragment implements HomeCallback {

	private View view;

	private PullToRefreshView mPullToRefreshView;

	private ListView home_list_view;
	private GridView btn_gridView, event_gridView;
	private TextView main_city;
	private ImageView main_message_iv, vp_iv;
	private LoopViewPager viewpager;

	/**
	 * The four lists are cleared and refilled in place by ParsingJson, and the adapters are given
	 * these same list objects, so they are never replaced.
	 */
	private List<BannerEntity> listBanner = new ArrayList<BannerEntity>();
	private List<MainAllFragmentEntity> listBtn = new ArrayList<MainAllFragmentEntity>();
	private List<MainAllFragmentEntity> listEvent = new ArrayList<MainAllFragmentEntity>();
	private List<MainAllFragmentEntity> ListView_list = new ArrayList<MainAllFragmentEntity>();

	private HomeFragmentBtnAdapter btnAdapter;
	private HomeFragmentEventAdapter eventAdapter;
	private HomeFragmentListViewAdapter listViewAdapter;

	/**
	 * Both start at 0, so the first pull always sends a request; the load in onCreateView does not
	 * set timeStamp.
	 */
	private long timeStamp, currentTimeStamp;// 第一次点击和第二次点击的时间戳
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		main_city = (TextView) view.findViewById(R.id.main_city);
		main_message_iv = (ImageView) view.findViewById(R.id.main_message_iv);
		view.findViewById(R.id.city).setOnClickListener(clickListener);
		view.findViewById(R.id.main_message).setOnClickListener(clickListener);

		home_list_view = (ListView) view.findViewById(R.id.home_list_view);
		// The banner and both grids are the list's header, fragment_home_below its footer.
		View head = inflater.inflate(R.layout.fragment_home_title, null);
		// Header and footer are added as not selectable, so onItemClick only fires for list rows.
		home_list_view.addHeaderView(head, null, false);
		home_list_view.addFooterView(inflater.inflate(R.layout.fragment_home_below, null), null, false);
		viewpager = (LoopViewPager) head.findViewById(R.id.viewpager);
		viewpager.setBoundaryCaching(true);
		viewpager.setNestedParent((ViewGroup) viewpager.getParent());
		vp_iv = (ImageView) head.findViewById(R.id.vp_iv);
		vp_iv.setOnClickListener(clickListener);
		btn_gridView = (GridView) head.findViewById(R.id.btn_gridView);
		event_gridView = (GridView) head.findViewById(R.id.event_gridView);
		home_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Subtracting the header count turns a ListView position into an index of
				// ListView_list; with one header, position 1 is the first entry.
				ListViewClick(position - home_list_view.getHeaderViewsCount());
			}
		});

		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh);
		mPullToRefreshView.setFooter(false);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						currentTimeStamp = System.currentTimeMillis();
						// 15 s 内重复下拉不请求
						if (currentTimeStamp - timeStamp < 15000) {
							// A pull 10 s after the last request only closes the spinner after 1
							// s; one at 20 s sends a request and restarts the 15 s window.
							view.postDelayed(new Runnable() {
								@Override
								public void run() {
									mPullToRefreshView.onHeaderRefreshComplete();
								}
							}, 1000);
						} else {
							timeStamp = currentTimeStamp;
							request(false);
						}
					}
				});
		// 有缓存先显示缓存再静默刷新，没有缓存带加载框请求
		if (SystemUtil.isNull(UserInfo.getInstance(getActivity()).appMain)) {
			request(true);
		} else {
			// A cached reply that fails to parse is only logged, and the silent refresh below
			// still runs.
			try {
				ParsingJson(new JSONObject(UserInfo.getInstance(getActivity()).appMain));
			} catch (Exception e) {
				e.printStackTrace();
			}
			request(false);
		}
		// Registered for each view and unregistered in onDestroyView, so the receiver lives as
		// long as this fragment's view.
		RegisterBoradcastReceiver();
		return view;
	}

	/**
	 * show is passed on to HandlerMain; the city is URL-encoded by SystemUtil.encode, and uid and
	 * token are appended only for a logged-in user.
	 */
	private void request(boolean show) {
		String url = "appMain?city="
				+ SystemUtil.encode(UserInfo.getInstance(getActivity()).select_city);
		if (SystemUtil.isLogin(getActivity())) {
			url += "&uid=" + UserInfo.getInstance(getActivity()).uid + "&token="
					+ UserInfo.getInstance(getActivity()).token;
		}
		new Thread(new HttpRunnable(url, new HandlerMain(getActivity(), show, 1, 1),
				getActivity())).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		main_city.setText(UserInfo.getInstance(getActivity()).select_city);
		showMessage();
		// The timer is only touched with more than one banner, matching when ParsingJson shows the
		// pager.
		if (listBanner.size() > 1) {
			viewpager.startImageTimerTask();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (listBanner.size() > 1) {
			viewpager.stopImageTimerTask();
		}
	}

	/** 新消息红点 */
	private void showMessage() {
		// newMessage 0 hides the dot; any other value shows it.
		if (UserInfo.getInstance(getActivity()).newMessage == 0) {
			main_message_iv.setVisibility(View.GONE);
		} else {
			main_message_iv.setVisibility(View.VISIBLE);
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.city:
				startActivity(new Intent(getActivity(), CityActivity.class));
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.main_message:
				if (SystemUtil.isLogin(getActivity())) {
					startActivity(new Intent(getActivity(), MessageActivity.class));
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
				getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				break;
			case R.id.vp_iv:
				if (listBanner.size() > 0) {
					openBanner(0);
				}
				break;
			default:
				break;
			}
		}
	};

	private void openBanner(int position) {
		Intent web = new Intent(getActivity(), WebActivity.class);
		// position indexes listBanner: it is the pager page, or 0 for the single image.
		web.putExtra("url", listBanner.get(position).getUrl_web());
		web.putExtra("title", listBanner.get(position).getUrl_name());
		startActivity(web);
		getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	/** Fills one entry's jump fields (rl, eType, appId, url), shared by btn, event and list. */
	private MainAllFragmentEntity jumpEntity(JSONObject object) {
		// Missing keys fall back to optInt's 0 and optString's empty string.
		MainAllFragmentEntity entity = new MainAllFragmentEntity();
		entity.setIsNeedLogin(object.optInt("rl"));
		entity.seteType(object.optInt("eType"));
		entity.setAppId(object.optInt("appId"));
		entity.setUrl(object.optString("url"));
		return entity;
	}

	private void ParsingJson(JSONObject json) {
		try {
			// Each section uses getJSONArray, so a missing array throws: the catch ends parsing,
			// later sections keep their old contents and the save at the end does not run.
			JSONArray array = json.getJSONArray("banner");
			listBanner.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				BannerEntity banner = new BannerEntity();
				banner.setUrl_name(object.optString("name"));
				banner.setUrl_iv(object.optString("img"));
				banner.setUrl_web(object.optString("url"));
				listBanner.add(banner);
			}
			// 多张轮播，一张（或没有）显示单图
			viewpager.stopImageTimerTask();
			// The timer was stopped first so a new adapter never runs under the old timer; it
			// restarts here only if the fragment is resumed, otherwise onResume starts it.
			if (listBanner.size() > 1) {
				vp_iv.setVisibility(View.GONE);
				viewpager.setVisibility(View.VISIBLE);
				viewpager.setAdapter(new MyViewPagerAdapter());
				if (isResumed()) {
					viewpager.startImageTimerTask();
				}
			} else {
				viewpager.setVisibility(View.GONE);
				vp_iv.setVisibility(View.VISIBLE);
				if (listBanner.size() == 1) {
					// With zero banners the single image view stays visible but is given no new
					// image.
					imageLoader.displayImage(listBanner.get(0).getUrl_iv(), vp_iv, UILApplication.optionsOilBanner);
				}
			}

			array = json.getJSONArray("btn");
			listBtn.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MainAllFragmentEntity entity = jumpEntity(object);
				entity.setBtn_name(object.optString("name"));
				entity.setBtn_url(object.optString("img"));
				listBtn.add(entity);
			}
			// The grid adapter is created on the first parse and only notified afterwards, since
			// it was built on listBtn itself.
			if (btnAdapter == null) {
				btnAdapter = new HomeFragmentBtnAdapter(getActivity(), listBtn, this);
				btn_gridView.setAdapter(btnAdapter);
			} else {
				btnAdapter.notifyDataSetChanged();
			}
			SystemUtil.setListViewHeightBasedOnChildren(btn_gridView);

			array = json.getJSONArray("event");
			listEvent.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MainAllFragmentEntity entity = jumpEntity(object);
				entity.setEvent_name(object.optString("name"));
				entity.setEvent_message(object.optString("sub"));
				entity.setEvent_url(object.optString("img"));
				listEvent.add(entity);
			}
			if (eventAdapter == null) {
				eventAdapter = new HomeFragmentEventAdapter(getActivity(), listEvent, this);
				event_gridView.setAdapter(eventAdapter);
			} else {
				eventAdapter.RefreshData(getActivity(), listEvent);
			}
			SystemUtil.setListViewHeightBasedOnChildren(event_gridView);

			array = json.getJSONArray("list");
			ListView_list.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MainAllFragmentEntity entity = jumpEntity(object);
				entity.setListview_name1(object.optString("name"));
				entity.setListview_message(object.optString("sub"));
				entity.setListview_url(object.optString("img"));
				entity.setListview_bg_url(object.optString("imgFull"));
				ListView_list.add(entity);
			}
			if (listViewAdapter == null) {
				listViewAdapter = new HomeFragmentListViewAdapter(getActivity(), ListView_list);
				home_list_view.setAdapter(listViewAdapter);
			} else {
				listViewAdapter.RefreshData(getActivity(), ListView_list);
			}

			// optString stores an empty WOUrl when the key is absent.
			UserInfo.getInstance(getActivity()).WOUrl = json.optString("WOUrl");
			String notice = json.optString("notice");
			// 公告每次启动只弹一次，用户勾选不再提示后不弹
			if (UserInfo.getInstance(getActivity()).isShowDialog == 1
					&& !UserInfo.getInstance(getActivity()).home_page
					&& !SystemUtil.isNull(notice)) {
				// Cleared before showing so a later refresh in the same run does not show the
				// notice again.
				UserInfo.getInstance(getActivity()).isShowDialog = 0;
				new HomePageDialog(getActivity(), notice).show();
			}
			// Saves WOUrl and the dialog flag together with anything else set earlier.
			UserInfo.getInstance(getActivity()).save();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class HandlerMain extends HandlerEx {

		public HandlerMain(Context context, boolean isShowLoadding, int login,
				int toast) {
			super(context, isShowLoadding, login, toast);
		}

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
				String result = (String) msg.obj;
				// Runs before any early return so the pull spinner closes on every reply,
				// including empty or unchanged ones.
				mPullToRefreshView.onHeaderRefreshComplete();
				if (SystemUtil.isNull(result)
						|| result.equals(UserInfo.getInstance(getActivity()).appMain)) {
					// A reply identical to the cache has already been drawn, so nothing is parsed
					// or saved.
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// 只缓存成功的返回，失败时保留原缓存
					if (json.getInt("ret") != 0) {
						// The cache is written before parsing, so even a reply that ParsingJson
						// cannot fully read replaces it.
						UserInfo.getInstance(getActivity()).appMain = result;
						UserInfo.getInstance(getActivity()).save();
						ParsingJson(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private class MyViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listBanner.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page captures its own position, so a tap opens that page's banner even after
			// the pager moves.
			View item = LayoutInflater.from(getActivity()).inflate(R.layout.imageview_layout, null);
			ImageView imageView = (ImageView) item.findViewById(R.id.imageview);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openBanner(position);
				}
			});
			imageLoader.displayImage(listBanner.get(position).getUrl_iv(), imageView, UILApplication.optionsOilBanner);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are removed when the pager drops them; instantiateItem builds a fresh view
			// each time.
			container.removeView((View) object);
		}
	}

	@Override
	public void BtnClick(int position) {
		SystemUtil.judgeJump(listBtn.get(position), getActivity(), getActivity(), listBtn.get(position).getBtn_name());
	}

	@Override
	public void EventClick(int position) {
		// fromHtml turns the name's markup into plain text for the title passed to judgeJump;
		// button names are passed as they are.
		SystemUtil.judgeJump(listEvent.get(position), getActivity(), getActivity(), Html.fromHtml(listEvent.get(position).getEvent_name()).toString());
	}

	@Override
	public void ListViewClick(int position) {
		SystemUtil.judgeJump(ListView_list.get(position), getActivity(), getActivity(), Html.fromHtml(ListView_list.get(position).getListview_name1()).toString());
	}

	private BroadcastReceiver BaseBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// UpdateMessage only redraws the red dot from UserInfo; UpdateDiscover, sent by
			// CityActivity on a city change, shows the new city and refreshes without a loading
			// indicator.
			if (intent.getAction().equals("UpdateMessage")) {
				showMessage();
			} else if (intent.getAction().equals("UpdateDiscover")) {
				// 切换城市后重新请求首页
				main_city.setText(UserInfo.getInstance(getActivity()).select_city);
				request(false);
			}
		}
	};

	public void RegisterBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("UpdateMessage");
		myIntentFilter.addAction("UpdateDiscover");
		getActivity().registerReceiver(BaseBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroyView() {
		// Unregisters the receiver added in onCreateView and stops the timer whatever the banner
		// count.
		getActivity().unregisterReceiver(BaseBroadcastReceiver);
		viewpager.stopImageTimerTask();
		super.onDestroyView();
	}

}
