/*
 * Shows one movie's details above a paged list of its venues, fetched from the "movie/detail"
 * endpoint. onCreate reads the movie id from the launching intent, adds the detail header to the
 * pull-to-refresh list and starts the first request on a new thread. Pull-down and pull-up send
 * the same URL with a different page index. Every reply comes back to HandlerMain, which refills
 * the header, replaces or extends the shared row list and sets the refresh mode. Tapping a venue
 * row opens FilmHouseActivity, and a "filmfinish" broadcast closes this screen.
 */
package cn.syveza.winnerc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.FilmCourteardAdapter;
import cn.syveza.winnerc.entity.FilmEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 电影详情及影院列表
 */
public class FilmCourtyardActivity extends BaseActivity {


    private Context context;
    private PullToRefreshListView fc_listview;
    private FilmCourteardAdapter adapter;
    /**
     * Rows backing the adapter. They are cleared only when a page-1 reply is parsed and appended
     * to otherwise, so the list holds every page loaded since the last refresh.
     */
    private List<FilmEntity> list = new ArrayList<FilmEntity>();
    /**
     * Movie id from the launching intent's "id" extra; it is sent as movieId and passed on to
     * FilmHouseActivity.
     */
    private String id;
    /**
     * 1-based page number sent as index. Pull-up raises it before the request and a failed pull-up
     * lowers it back, e.g. 1 becomes 2 on pull-up and returns to 1 if the reply is empty.
     */
    private int index = 1;
    private int size = 10;
    private ImageView filmcourtyard_pic;
    private TextView filmcourtyard_title_name;
    private TextView filmcourtyard_title_category;
    private TextView filmcourtyard_title_introduce;
    private TextView filmcourtyard_title_type;
    private TextView filmcourtyard_title_film;
    private TextView filmcourtyard_title_time;
    private ImageLoader imageLoader =ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context =FilmCourtyardActivity.this;
        setContentView(R.layout.activity_film_courtyard);
        id =getIntent().getStringExtra("id");
        findViewById(R.id.fc_back).setOnClickListener(backClickListener);
        fc_listview = (PullToRefreshListView) findViewById(R.id.fc_listview);
        SystemUtil.initIndicator(fc_listview);

        fc_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				/**
                 *设置最后更新时间
				 */
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts from page 1, so the reply replaces the rows instead of
                // appending to them.
                index =1;
                // uid and token are read from UserInfo at each request, so a token replaced by an
                // earlier reply is the one sent here.
                String url ="movie/detail?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + index + "&size=" +
                size + "&movieId="+FilmCourtyardActivity.this.id;
                // The handler is created here on the UI thread with isShow false, unlike the first
                // load in onCreate, which passes true.
                new Thread(new HttpRunnable(url,new HandlerMain(context,false),context)).start();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // ++index moves to the next page before the URL is built; with index 1 this asks
                // for index=2.
                String url ="movie/detail?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + ++index + "&size=" +
                        size + "&movieId="+FilmCourtyardActivity.this.id;
                new Thread(new HttpRunnable(url,new HandlerMain(context,false),context)).start();
            }
        });
        fc_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats positions 0 and 1 as rows ahead of the data, so position 2 maps
                // to list entry 0 and taps above it are ignored.
                if(position>1){
                    Intent intent =new Intent(context,FilmHouseActivity.class);
                    intent.putExtra("id",FilmCourtyardActivity.this.id);
                    intent.putExtra("did",list.get(position-2).getId()+"");
                    // The category view holds the movie's "tag" field as set by HandlerMain, so
                    // this passes that tag on.
                    intent.putExtra("tag",filmcourtyard_title_category.getText().toString());
                    intent.putExtra("name",list.get(position-2).getName());
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            }
        });
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated against the list but not attached, so the explicit AbsListView params below
        // decide the header's width and height.
        View header = getLayoutInflater().inflate(R.layout.filmcourtyard_title,fc_listview, false);
        header.setLayoutParams(layoutParams);
        ListView lv = fc_listview.getRefreshableView();
        // The header goes into the inner ListView before any adapter exists, since HandlerMain
        // sets the adapter only after the first parsed reply.
        lv.addHeaderView(header);
        filmcourtyard_pic=(ImageView) header.findViewById(R.id.filmcourtyard_pic);
        filmcourtyard_title_name=(TextView) header.findViewById(R.id.filmcourtyard_title_name);
        filmcourtyard_title_category=(TextView) header.findViewById(R.id.filmcourtyard_title_category);
        filmcourtyard_title_introduce=(TextView) header.findViewById(R.id.filmcourtyard_title_introduce);
        filmcourtyard_title_type=(TextView) header.findViewById(R.id.filmcourtyard_title_type);
        filmcourtyard_title_film=(TextView) header.findViewById(R.id.filmcourtyard_title_film);
        filmcourtyard_title_time=(TextView) header.findViewById(R.id.filmcourtyard_title_time);
        String url ="movie/detail?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + index + "&size=" +
                size + "&movieId="+id;
        // First load: page 1, with isShow true for the handler.
        new Thread(new HttpRunnable(url,new HandlerMain(context,true),context)).start();
        // The receiver is unregistered in onDestroy; these two calls must stay paired.
        registerBoradcastReceiver();


    }
    /****
     * 注册广播
     */
    public void registerBoradcastReceiver(){
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ACTION_NAME);
        //注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Broadcast action that closes this screen; any intent sent with this action finishes it while
     * it is registered.
     */
    private String ACTION_NAME="filmfinish";
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ACTION_NAME)){
                finish();
            }
        }
    };


    /**
     * 按键监听事件处理
     */
    View.OnClickListener backClickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.fc_back:
                    // Same exit as the hardware back key in onKeyDown, with the slide-right
                    // animation.
                    finish();
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * 异步数据访问写业务处理
     */
    private class HandlerMain extends HandlerEx {

        public HandlerMain(Context c, boolean isShow) {
            super(c, isShow);
        }

        /**
         * Runs the base handling first. Then, on a finished download, it stops the refresh
         * indicator and parses one reply: the movie details plus one page of venues.
         */
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    String result = (String) msg.obj;
                    // Stopped before parsing, so the indicator ends on every reply, including
                    // empty or unparsable ones.
                    fc_listview.onRefreshComplete();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            // Only a non-zero "ret" is parsed; any other reply leaves the list and
                            // header as they were, and takes back a pull-up's page.
                            if (ret != 0) {
                                // Only a page-1 reply clears the rows, so pull-down replaces them
                                // and pull-up appends to them.
                                if(index==1){
                                    list.clear();
                                }
                                // A non-empty token in the reply replaces the stored one, and the
                                // next URL built reads it.
                                String token = json.optString("token");
                                if (!TextUtils.isEmpty(token))
                                    UserInfo.getInstance(context).token = json.optString("token");
                                // The header is rewritten from "movie" on every parsed reply, on
                                // later pages too. Without a "movie" object, the next line throws
                                // and the catch below ends the parse.
                                JSONObject jsonObject =json.optJSONObject("movie");
                                imageLoader.displayImage(jsonObject.optString("pic"), filmcourtyard_pic, UILApplication.optionsRectangle);
                                filmcourtyard_title_name.setText(jsonObject.optString("name"));
                                filmcourtyard_title_category.setText(jsonObject.optString("tag"));
                                filmcourtyard_title_introduce.setText(jsonObject.optString("intro"));
                                // duration feeds two views: duration "120" and category "Action"
                                // give "120分钟，Action" here and "片长：120分钟" below.
                                filmcourtyard_title_type.setText(jsonObject.optString("duration")+"分钟，"+jsonObject.optString("category"));
                                filmcourtyard_title_film.setText("片长："+jsonObject.optString("duration")+"分钟");
                                filmcourtyard_title_time.setText("上映时间：" +jsonObject.optString("showTime"));
                                JSONArray array = json.optJSONArray("doors");
                                // Each entry of "doors" becomes one venue row; did, dname, dis,
                                // money and recentScenes map onto the entity.
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    FilmEntity entity = new FilmEntity();
                                    entity.setId(object.optInt("did"));
                                    entity.setName(object.optString("dname"));
                                    entity.setDistance(object.optString("dis"));
                                    entity.setMoney(object.optString("money"));
                                    entity.setRecentScenes(object.optString("recentScenes"));
                                    list.add(entity);
                                }
                                // With no rows at all, the list is hidden and the os_data view is
                                // shown instead; the refresh mode is not changed in that case.
                                if (list.size() == 0) {
                                    fc_listview.setVisibility(View.GONE);
                                    findViewById(R.id.os_data).setVisibility(View.VISIBLE);
                                } else {
                                    // Compares the last page: a page of fewer than size (10)
                                    // rows is the end of the data and disables pull-up.
                                    if (array.length() < size) {
                                        fc_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else {
                                        fc_listview.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                    // The adapter is built once over the shared list; later
                                    // replies change that list and only notify.
                                    if (adapter == null) {
                                        adapter = new FilmCourteardAdapter(context, list);
                                        fc_listview.setAdapter(adapter);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }
                                }

                            } else if (index > 1) {
                                // A pull-up that failed asks for the same page again.
                                index--;
                            }
                        } catch (Exception e) {
                            // A parse error is only printed; the page index is left as it is on
                            // this path.
                            e.printStackTrace();
                        }

                    } else if (index > 1) {
                        // An empty reply to a pull-up takes back the page, e.g. index 3 returns to
                        // 2.
                        index--;
                    }
                    break;
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also finish the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK){//导航到上一个浏览页
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing; paired with onPause below.
        MobclickAgent.onResume(this);      //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the receiver that onCreate registered, before the base teardown.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
