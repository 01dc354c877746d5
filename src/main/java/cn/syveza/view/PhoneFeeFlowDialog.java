/*
 * Collects a phone number, an amount or a flow quantity, depending on the type code given to the
 * constructor, and hands the trimmed text to a PhoneFeeDialogListener. onCreate builds the layout
 * and applies the title, hint and button labels. It shows the fields for the chosen type, focuses
 * one of them and asks for the soft keyboard 300 ms later on the shared Timer. The right button
 * sends field text through onListClickOne or onListClickTwo, chosen by the same type code. The
 * left button hides the keyboard and calls onListClickLeft 100 ms later.
 */
package cn.syveza.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.syveza.utils.SystemUtil;
import cn.syveza.winnerc.R;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneFeeFlowDialog extends Dialog {

    private Context context;
    private Button left;
    private Button right;
    private TextView title_tv;
    private String title;
    private String s_left;
    private String s_right;
    private PhoneFeeDialogListener phoneFeeDialogListener;
    private EditText dialog_phone_number;
    private EditText dialog_phone_fee_money;
    private EditText dialog_flow_number;
    private TextView hint;
    private String hintString;
    /**
     * Chooses which fields onCreate shows and which listener method the right button calls; a
     * value other than the three Type codes shows no extra field and leaves the right button
     * without effect.
     */
    private int type = Type.PHONE_FEE_RECHARGE;// 0 : 手机费充值 ； 1： 流量查询充值
    /**
     * One Timer runs both the delayed keyboard requests and the delayed left-button callback;
     * java.util.Timer runs its tasks on its own background thread.
     */
    private Timer timer = new Timer();

	/**
	 * Codes accepted as the constructor's type argument; the Chinese docs name each input mode.
	 */
	private class Type {
		/**
		 * Dec of Type : 手机费充值
		 */
		public static final int PHONE_FEE_RECHARGE = 0; 
		/**
		 * Dec of Type : 流量查询充值
		 */
		public static final int FLOW_QUERY_RECHARGE = 1;
		/**
		 * Dec of Type : 手机流量充值
		 */
		public static final int PHONE_FLOW_RECHARGE = 2;
	}
    
    /**
     * Only stores the arguments; views are looked up in onCreate, so setS_left and setS_right can
     * still be called before the dialog is first shown.
     */
    public PhoneFeeFlowDialog(Context context, String title, String hintString, int type, PhoneFeeDialogListener phoneFeeDialogListener) {
        super(context, R.style.blend_theme_dialog);
        this.context = context;
        this.title = title;
        this.phoneFeeDialogListener = phoneFeeDialogListener;
        this.type = type;
        this.hintString = hintString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.phone_fee_flow_dialog);
        left = (Button) findViewById(R.id.dialog_left);
        left.setOnClickListener(l);
        right = (Button) findViewById(R.id.dialog_right);
        right.setOnClickListener(l);
        hint = (TextView) findViewById(R.id.dialog_hint);
        title_tv = (TextView) findViewById(R.id.dialog_title);
        dialog_phone_number = (EditText) findViewById(R.id.dialog_phone_number);
        dialog_phone_fee_money = (EditText) findViewById(R.id.dialog_phone_fee_money);
        dialog_flow_number = (EditText) findViewById(R.id.dialog_flow_number);
        hint.setText(hintString);
        title_tv.setText(title);
        // s_left and s_right are read only here, so setter calls made after the dialog has been
        // created do not change the button labels.
        left.setText(s_left);
        right.setText(s_right);
        // Fee mode shows only the amount field and puts focus on it.
        if (type==Type.PHONE_FEE_RECHARGE) {
        	dialog_phone_fee_money.setHint(context.getResources().getString(R.string.text_qingshurujine));
        	dialog_phone_fee_money.setVisibility(View.VISIBLE);
        	dialog_phone_fee_money.setFocusable(true);
        	dialog_phone_fee_money.setFocusableInTouchMode(true);
        	dialog_phone_fee_money.requestFocus();
        	// Delays the keyboard request by 300 ms so that it comes after the dialog has been put
        	// on screen and the field has focus.
        	timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) dialog_phone_fee_money
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(dialog_phone_fee_money, 0);
				}
			}, 300);
		}else if(type == Type.FLOW_QUERY_RECHARGE){
			dialog_phone_fee_money.setHint(context.getResources().getString(R.string.text_qingshuruzengsongjine)); 
			dialog_phone_fee_money.setVisibility(View.VISIBLE);
			dialog_phone_number.setVisibility(View.VISIBLE);
			dialog_phone_number.setFocusable(true);
        	dialog_phone_number.setFocusableInTouchMode(true);
        	dialog_phone_number.requestFocus();
        	
        	timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) dialog_phone_number
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(dialog_phone_number, 0);
				}
			}, 300);
		}else if(type == Type.PHONE_FLOW_RECHARGE){
			dialog_flow_number.setHint(context.getResources().getString(R.string.text_qingshuruzengsongshuliang)); 
			dialog_flow_number.setVisibility(View.VISIBLE);
			dialog_phone_number.setVisibility(View.VISIBLE);
			dialog_phone_number.setFocusable(true);
        	dialog_phone_number.setFocusableInTouchMode(true);
        	dialog_phone_number.requestFocus();
        	
        	timer.schedule(new TimerTask() {					
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) dialog_phone_number
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(dialog_phone_number, 0);
				}
			}, 300);
		}
        

    }
   
    /**
     * Shared by both buttons; it dispatches on the clicked view's id.
     */
    public View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.dialog_left:
                	// Hides the keyboard for the amount field even when another field had focus.
                	SystemUtil.ConcealKeyboard(context, dialog_phone_fee_money);
                	// The listener gets the clicked view 100 ms later, on the Timer's thread.
                	timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							PhoneFeeFlowDialog.this.phoneFeeDialogListener.onListClickLeft(v);
						}
					}, 100);
                    break;
                case R.id.dialog_right:
                	// For example, fee mode with " 50 " typed sends "50" to onListClickOne, and
                	// the two-field modes send (phone, amount) or (phone, flow) to onListClickTwo;
                	// the dialog does not dismiss itself here.
                	if (type==Type.PHONE_FEE_RECHARGE) {
                		phoneFeeDialogListener.onListClickOne(dialog_phone_fee_money.getText().toString().trim());
                	}else if(type==Type.FLOW_QUERY_RECHARGE){		
                		phoneFeeDialogListener.onListClickTwo(dialog_phone_number.getText().toString().trim(), dialog_phone_fee_money.getText().toString().trim());
                	}else if(type==Type.PHONE_FLOW_RECHARGE){		
                		phoneFeeDialogListener.onListClickTwo(dialog_phone_number.getText().toString().trim(), dialog_flow_number.getText().toString().trim());
                	}    	
                	break;
            }
        }
    };

    /**
     * Affects the label only if called before onCreate runs.
     */
    public void setS_left(String s_left) {
        this.s_left = s_left;
    }

    public void setS_right(String s_right) {
        this.s_right = s_right;
    }

}
