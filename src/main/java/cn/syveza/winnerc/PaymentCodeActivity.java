/*
 * Shows the user's payment code screen: the user name, a privilege label and icon chosen by
 * whether isWqp equals 1, and a QR code of codeUser. The QR code is drawn only when both uid and
 * token are non-empty. Back finishes the screen with a slide-out transition.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.syveza.utils.EncodingHandler;
import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.entity.UserInfo;

import com.google.zxing.WriterException;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * @Description: 注释：付款码界面
 */
public class PaymentCodeActivity extends BaseActivity
{
    private Context context;

    private ImageView codeImage,my_icon;
    
    private TextView my_phone, my_user;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        
        // A touch outside this activity's window finishes it.
        this.setFinishOnTouchOutside(true);
        setContentView(R.layout.payment_code);

        codeImage = (ImageView) findViewById(R.id.iv_code_image);
        my_icon = (ImageView) findViewById(R.id.my_icon);
        
        my_phone = (TextView) findViewById(R.id.my_phone);
        my_phone.setText(UserInfo.getInstance(context).name);
        my_user = (TextView) findViewById(R.id.my_user);
        if (UserInfo.getInstance(context).isWqp == 1)
        {
        	my_user.setText(getResources().getString(R.string.user_privilege_yes));
        	my_icon.setBackgroundResource(R.drawable.privilege_yes);
        }
        else
        {
        	my_user.setText(getResources().getString(R.string.user_privilege_no));
        	my_icon.setBackgroundResource(R.drawable.privilege_no);
        }
        
        // Side length is integer math from the screen width, dividing before multiplying: a width
        // of 1082 gives 1082/5 = 216, then 216*4 = 864 pixels.
        if (!TextUtils.isEmpty(UserInfo.getInstance(context).uid)
                && !TextUtils.isEmpty(UserInfo.getInstance(context).token))
        {
            try
            {
                Bitmap qrCodeBitmap =
                        EncodingHandler.createQRCode(UserInfo.getInstance(context).codeUser,
                                SystemUtil.getScreenWidth(context) / 5 * 4);
                codeImage.setImageBitmap(qrCodeBitmap);
            }
            catch (WriterException e)
            {
                Toast.makeText(context, "发生错误！重新进入该界面", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    protected void onResume()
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

    /**
     * Back is consumed here so the slide animation replaces the default one.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            handled = true;
            this.finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			default:
				break;
			}
		}
	};
}
