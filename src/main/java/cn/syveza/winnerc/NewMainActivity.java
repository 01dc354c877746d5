/*
 * Hosts three fragments (home, discover and my) in a NoScrollViewPager, registers for XG push and
 * starts an Update request. When push registration finishes, the callback sends one prepared
 * message to HandlerExtension. That handler either uploads the push token to the server, if logged
 * in, or only stores it in UserInfo. The tab handlers and the back key jump between pages without
 * animation. Before each jump they call colorChange to swap which view of each icon and text pair
 * is visible. The page listener drives the same cross-fade from scroll offsets and keeps curIndex
 * in step.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syveza.http.HandlerEx;
import cn.syveza.http.HttpRunnable;
import cn.syveza.http.Update;
import cn.syveza.utils.SystemUtil;
import cn.syveza.view.NoScrollViewPager;
import cn.syveza.view.PaymentDialog;
import cn.syveza.view.PaymentDialogListener;
import cn.syveza.winnerc.entity.UserInfo;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: NewMainActivity
 *             <p>
 *             Description: 注释：新的主界面
 *             </p>
 */
public class NewMainActivity extends FragmentActivity
{
    private List<Fragment> viewList;

    private LayoutInflater mInflater;

    private ImageView homeIconSelect, homeIconNormal, rushIconSelect, rushIconNormal, myIconSelect, myIconNormal;

    private TextView homeTextSelect, homeTextNormal, rushTextSelect, rushTextNormal, myTextSelect, myTextNormal;

    /**
     * Normal and selected icon for each tab, flattened so tab i has its normal view at 2*i and its
     * selected view at 2*i+1; colorChange depends on this order.
     */
    private List<ImageView> iconList;

    /**
     * Same layout as iconList: normal text at 2*i, selected text at 2*i+1.
     */
    private List<TextView> textList;

    private NoScrollViewPager viewPager;

    private Context context;

    private final int HOME_INDEX = 0;

    private final int RUSH_INDEX = 1;

    private final int MY_INDEX = 2;

    /**
     * Page last reported by onPageSelected; it starts at 0 (home), which matches the alphas set at
     * the end of initView.
     */
    private int curIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        XGPushManager.registerPush(this);

        // The handler holds the activity only weakly, and the message is obtained up front so both
        // callback branches just fill obj and send it.
        Handler pushHandler = new HandlerExtension(this);
        pushMessage = pushHandler.obtainMessage();
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag)
            {
                pushMessage.obj = "+++ register push sucess. token:" + data;
                pushMessage.sendToTarget();
            }

            @Override
            public void onFail(Object data, int errCode, String msg)
            {
                pushMessage.obj =
                		"+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:" + msg;
                pushMessage.sendToTarget();
            }
        });

        initView();
        new Update().request(context, null, false, "cn.syveza.winnerc",0);
    }

    /**
     * Runs on the main looper when push registration reports back; msg.obj is never read, so only
     * the arrival of the message matters.
     */
    private class HandlerExtension extends Handler
    {

        WeakReference<NewMainActivity> mActivity;

        HandlerExtension(NewMainActivity activity)
        {
            mActivity = new WeakReference<NewMainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            NewMainActivity theActivity = mActivity.get();
            if (theActivity == null)
            {
                theActivity = new NewMainActivity();
            }
            if (msg != null)
            {
                // Logged in: saveRequest refreshes the token and sends it to the server. Not
                // logged in: the current XG token is only saved locally.
                if (SystemUtil.isLogin(context))
                {
                    if (SystemUtil.isNull(UserInfo.getInstance(context).XGToken))
                    {
                        saveRequest();
                    }
                    else
                    {
                        saveRequest();
                    }
                }
                else
                {
                    UserInfo.getInstance(context).XGToken =
                    		XGPushConfig.getToken(theActivity);
                    UserInfo.getInstance(context).save();
                }
            }
        }
    }

    /**
     * Assigned in onCreate before the registerPush call that carries the callback.
     */
    private Message pushMessage = null;

    /**
     * Reads the current XG token and saves it in UserInfo. A new thread then sends uid, session
     * token and push token to ptoken/update, and the reply goes to HandlerXinGe.
     */
    private void saveRequest()
    {
        UserInfo.getInstance(context).XGToken =
                XGPushConfig.getToken(context);
        UserInfo.getInstance(context).save();
        new Thread(new HttpRunnable("ptoken/update?uid="
                        + UserInfo.getInstance(context).uid + "&token="
                        + UserInfo.getInstance(context).token + "&ptoken="
                        + UserInfo.getInstance(context).XGToken, new HandlerXinGe(context, false, 1, 1), context)).start();
    }

    /**
     * Handles the ptoken/update reply after HandlerEx's own dispatch has run; a non-empty reply
     * sets XGIsSuccessful to 1 and saves it.
     */
    private class HandlerXinGe extends HandlerEx
    {

        public HandlerXinGe(Context context, boolean isShowLoadding, int login, int toast)
        {
            super(context, isShowLoadding, login, toast);
        }

        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
            switch (msg.what)
            {
            case HttpRunnable.FINISH_DOWNLOAD_MESSAGE:
                String resInfo = (String) msg.obj;
                // An empty response sends the same request again with a new handler five seconds
                // later, repeating until a non-empty response arrives.
                if (TextUtils.isEmpty(resInfo))
                {
                    // The URL is built now, so the retry sends the UserInfo values read at this
                    // moment, not those current five seconds later; postDelayed only defers
                    // start().
                    final Thread retry =
                            new Thread(new HttpRunnable("ptoken/update?uid=" +
                                    UserInfo.getInstance(NewMainActivity.this.context).uid + "&token=" +
                                    UserInfo.getInstance(NewMainActivity.this.context).token + "&ptoken=" +
                                    UserInfo.getInstance(NewMainActivity.this.context).XGToken,
                                    new HandlerXinGe(NewMainActivity.this.context, false, 1, 1),
                                    NewMainActivity.this.context));
                    postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            retry.start();
                        }
                    }, 5000);
                }
                else
                {
                    UserInfo.getInstance(NewMainActivity.this.context).XGIsSuccessful = 1;
                    UserInfo.getInstance(NewMainActivity.this.context).save();
                }
                break;

            default:
                break;
            }
        }
    }

    /**
     * Binds views, builds the three fragments and the flattened icon and text lists, and sets the
     * starting look with home selected.
     */
    private void initView()
    {
        mInflater = LayoutInflater.from(this);
        viewList = new ArrayList<Fragment>();
        iconList = new ArrayList<ImageView>();
        textList = new ArrayList<TextView>();
        viewPager = (NoScrollViewPager) findViewById(R.id.new_viewpager);
        // Three pages have at most two neighbours, so a limit of 3 keeps every fragment alive when
        // switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setNoScroll(true);
        homeIconSelect = (ImageView) findViewById(R.id.home_icon_select);
        homeIconNormal = (ImageView) findViewById(R.id.home_icon_normal);
        rushIconSelect = (ImageView) findViewById(R.id.rush_icon_select);
        rushIconNormal = (ImageView) findViewById(R.id.rush_icon_normal);
        myIconSelect = (ImageView) findViewById(R.id.my_icon_select);
        myIconNormal = (ImageView) findViewById(R.id.my_icon_normal);

        homeTextSelect = (TextView) findViewById(R.id.home_text_select);
        homeTextNormal = (TextView) findViewById(R.id.home_text_normal);
        rushTextSelect = (TextView) findViewById(R.id.rush_text_select);
        rushTextNormal = (TextView) findViewById(R.id.rush_text_normal);
        myTextSelect = (TextView) findViewById(R.id.my_text_select);
        myTextNormal = (TextView) findViewById(R.id.my_text_normal);

        viewList.add(new HomeFragment());
        viewList.add(new DiscoverFragment());
        viewList.add(new MyFragment());

        iconList.add(homeIconNormal);
        iconList.add(homeIconSelect);
        iconList.add(rushIconNormal);
        iconList.add(rushIconSelect);
        iconList.add(myIconNormal);
        iconList.add(myIconSelect);

        textList.add(homeTextNormal);
        textList.add(homeTextSelect);
        textList.add(rushTextNormal);
        textList.add(rushTextSelect);
        textList.add(myTextNormal);
        textList.add(myTextSelect);

        // getItem hands out the instances kept in viewList, so each position always maps to the
        // same fragment object.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager())
        {
            @Override
            public Fragment getItem(int position)
            {
                return viewList.get(position);
            }

            @Override
            public int getCount()
            {
                return viewList.size();
            }
        });

        viewPager.setOnPageChangeListener(pageListener);

        // Alpha 0 hides a view: home shows its selected pair, while rush and my show their normal
        // pairs, which matches curIndex 0.
        homeIconNormal.setAlpha(0.0f);
        homeTextNormal.setAlpha(0);
        rushIconSelect.setAlpha(0.0f);
        rushTextSelect.setAlpha(0);
        myIconSelect.setAlpha(0.0f);
        myTextSelect.setAlpha(0);
    }

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            curIndex = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            // Offset 0 means the page has settled, so nothing is blended. For example, position 0
            // with offset 0.25 sets home normal to 0.25 and home selected to 0.75. Rush normal
            // becomes 0.75 and rush selected 0.25.
            if (positionOffset > 0)
            {
                colorChange(position, position + 1, positionOffset);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
    };

    /**
     * alpha is how far the change has gone from src to dest: src normal gets alpha and src
     * selected gets 1-alpha, and dest gets the reverse. With alpha 0, src shows selected and dest
     * shows normal, which is how the jump handlers light their target and dim curIndex.
     */
    private void colorChange(int src, int dest, float alpha)
    {
        // 点中状态变化
        iconList.get(src * 2).setAlpha(alpha);
        iconList.get(src * 2 + 1).setAlpha(1 - alpha);
        iconList.get(dest * 2).setAlpha(1 - alpha);
        iconList.get(dest * 2 + 1).setAlpha(alpha);

        // 文字颜色状态变化
        textList.get(src * 2).setAlpha(alpha);
        textList.get(src * 2 + 1).setAlpha(1 - alpha);

        textList.get(dest * 2).setAlpha(1 - alpha);
        textList.get(dest * 2 + 1).setAlpha(alpha);
    }

    /**
     * Has the signature of an android:onClick handler. If home is not current, it lights home,
     * dims the current tab and jumps without animation; onPageSelected then updates curIndex.
     */
    public void HomeClick(View v)
    {
        if (curIndex != HOME_INDEX)
        {
            colorChange(HOME_INDEX, curIndex, 0.0f);
            viewPager.setCurrentItem(HOME_INDEX, false);
        }
    }

    /**
     * Same steps as HomeClick, for the rush tab.
     */
    public void RushClick(View v)
    {
        if (curIndex != RUSH_INDEX)
        {
            colorChange(RUSH_INDEX, curIndex, 0.0f);
            viewPager.setCurrentItem(RUSH_INDEX, false);
        }
    }

    /**
     * Same steps as HomeClick, for the my tab.
     */
    public void MyClick(View v)
    {
        if (curIndex != MY_INDEX)
        {
            colorChange(MY_INDEX, curIndex, 0.0f);
            viewPager.setCurrentItem(MY_INDEX, false);
        }
    }

    /**
     * Back is always consumed. Away from home it returns to home the way HomeClick does. On home
     * it asks for confirmation, and only the right button reports the kill to analytics and
     * finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handled = true;
			if (viewPager.getCurrentItem() > HOME_INDEX)
			{
				colorChange(HOME_INDEX, curIndex, 0.0f);
           		viewPager.setCurrentItem(HOME_INDEX, false);
			}else{
			    PaymentDialog dialog = new PaymentDialog(context, "您确定要退出沃·佰付美？", new PaymentDialogListener()
				{

					@Override
					public void onListClickLeft(View v)
					{
					}

					@Override
					public void onListClickRight(View v)
					{
                        MobclickAgent.onKillProcess(context);
                		NewMainActivity.this.finish();
					}
				});
				dialog.setS_left("取消");
				dialog.setS_right("确认");
				dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                SystemUtil.setDialogDisappear(dialog, this); 
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
    /**
     * Analytics session tracking; each onResume call here is paired with the onPause call below.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
