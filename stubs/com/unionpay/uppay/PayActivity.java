// Stand-in for the UnionPay payment activity, which no registry serves. Nothing can be paid
// here: it answers at once with the extra "pay_result" = "cancel" (or "fail" when no transaction
// number came with it) and finishes. It has no way to answer "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra(UPPayAssistEx.EXTRA_TN);
		Intent result = new Intent();
		result.putExtra("pay_result", TextUtils.isEmpty(tn) ? "fail" : "cancel");
		setResult(RESULT_CANCELED, result);
		finish();
	}
}
