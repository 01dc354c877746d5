/*
 * Shows the phone book layout; all other behaviour comes from BaseActivity.
 */
package cn.syveza.winnerc;

import android.os.Bundle;

/**
 * 
 * @Description: 注释：通讯录界面
 */
public class PhoneBookActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_book);
    }

}
