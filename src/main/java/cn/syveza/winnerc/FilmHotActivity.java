/*
 * Lists popular movies page by page from the "movie/list" endpoint in a pull-to-refresh list.
 * onCreate starts the first request on a new thread. Pull-down reloads page 1 and pull-up asks for
 * the next page. Every reply reaches HandlerMain, which stores any new token, fills the shared
 * list and sets the refresh mode. Tapping a movie opens FilmCourtyardActivity with that movie's
 * id.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.adapter.FilmHotAdapter;
import cn.syveza.winnerc.entity.FilmEntity;
import cn.syveza.winnerc.entity.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 热门电影
 */
public class FilmHotActivity extends BaseActivity {


    private Context context;
    private PullToRefreshListView fh_listview;
    private FilmHotAdapter adapter;
    /**
     * 1-based page number sent as index; pull-up raises it first and a failed pull-up lowers it
     * back, so 2 returns to 1.
     */
    private int index = 1;
    private int size = 10;
    /**
     * Rows backing the adapter. They are cleared only on a parsed page-1 reply and extended by
     * later pages.
     */
    private List<FilmEntity> list = new ArrayList<FilmEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = FilmHotActivity.this;
        setContentView(R.layout.activity_film_hot);
        findViewById(R.id.fh_back).setOnClickListener(backClickListener);
        fh_listview = (PullToRefreshListView) findViewById(R.id.fh_listview);
        SystemUtil.initIndicator(fh_listview);

        fh_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				/**
                 *设置最后更新时间
				 */
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 so the reply replaces the rows.
                index = 1;
                // uid and token are read fresh for each request, so a token refreshed by an
                // earlier reply is sent.
                String url = "movie/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + index + "&size=" +
                        size;
                new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // ++index asks for the next page; with index 1 the URL carries index=2.
                String url = "movie/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + ++index + "&size=" +
                        size;
                new Thread(new HttpRunnable(url, new HandlerMain(context, false), context)).start();
            }
        });
        fh_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen, which reads "id" with getStringExtra, hence the string
                // concatenation below.
                Intent intent = new Intent(context, FilmCourtyardActivity.class);
                // The code treats position 0 as a row ahead of the data, so position 1 maps to
                // list entry 0.
                intent.putExtra("id", "" + list.get(position - 1).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        String url = "movie/list?uid=" + UserInfo.getInstance(context).uid + "&token=" + UserInfo.getInstance(context).token + "&index=" + index + "&size=" +
                size;
        // First load: page 1, with isShow true, while refreshes pass false.
        new Thread(new HttpRunnable(url, new HandlerMain(context, true), context)).start();


    }


    /**
     * 按键监听事件处理
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fh_back:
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

        @Override
        public void dispatchMessage(Message msg) {
            // Base handling runs first; a finished download then stops the indicator and parses
            // one page of movies.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                    String result = (String) msg.obj;
                    // Called before parsing, so the indicator stops on every reply, even an empty
                    // or failing one.
                    fh_listview.onRefreshComplete();
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            // 响应中含有 token，不写入日志
                            Log.i("", "==========热门电影=========" + result.length());
                            JSONObject json = new JSONObject(result);
                            int ret = json.getInt("ret");
                            // Only a non-zero "ret" is parsed; any other reply leaves the list as
                            // it was, and takes back a pull-up's page.
                            if (ret != 0) {
                                // Only page 1 clears, so pull-down replaces the rows and pull-up
                                // appends to them.
                                if (index == 1) {
                                    list.clear();
                                }
                                // A non-empty token in the reply replaces the stored one for the
                                // next request.
                                String token = json.optString("token");
                                if (!TextUtils.isEmpty(token))
                                    UserInfo.getInstance(context).token = json.optString("token");
                                // Here "movie" is an array of films; if it is absent, array is
                                // null and the loop throws into the catch.
                                JSONArray array = json.optJSONArray("movie");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    FilmEntity entity = new FilmEntity();
                                    // movieId becomes the id later sent to FilmCourtyardActivity;
                                    // showTime maps to time and pic to url.
                                    entity.setId(object.optInt("movieId"));
                                    entity.setName(object.optString("name"));
                                    entity.setScore(object.optString("score"));
                                    entity.setTime(object.optString("showTime"));
                                    entity.setIntroduce(object.optString("intro"));
                                    entity.setDuration(object.optString("duration"));
                                    entity.setCategory(object.optString("category"));
                                    entity.setTag(object.optString("tag"));
                                    entity.setUrl(object.optString("pic"));
                                    list.add(entity);
                                }
                                // With no rows at all, the list is hidden and os_data is shown;
                                // the mode is left as it was.
                                if (list.size() == 0) {
                                    fh_listview.setVisibility(View.GONE);
                                    findViewById(R.id.os_data).setVisibility(View.VISIBLE);
                                } else {
                                    // Compares the last page: a page of fewer than size (10)
                                    // rows is the end of the data and disables pull-up.
                                    if (array.length() < size) {
                                        fh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    } else {
                                        fh_listview.setMode(PullToRefreshBase.Mode.BOTH);
                                    }
                                    // The adapter is built once over the shared list; both
                                    // branches end in a notify.
                                    if (adapter == null) {
                                        adapter = new FilmHotAdapter(context, list);
                                        fh_listview.setAdapter(adapter);

                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            } else if (index > 1) {
                                // A pull-up that failed asks for the same page again.
                                index--;
                            }
                        } catch (Exception e) {
                            // A parse error is only printed; index is not rolled back on this
                            // path.
                            e.printStackTrace();
                        }

                    } else if (index > 1) {
                        // An empty reply to a pull-up takes back that page, e.g. 3 returns to 2.
                        index--;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide-right animation; returning true stops the default back
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//导航到上一个浏览页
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_film_hot, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
