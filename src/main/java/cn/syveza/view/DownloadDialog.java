/*
 * Progress dialog that only inflates its views; callers drive the bar and the percentage, size and
 * maximum labels through the getters.
 */
package cn.syveza.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.syveza.winnerc.R;

public class DownloadDialog extends Dialog{
	private ProgressBar mProgress;
	private TextView percentage;
	private TextView size;
	private TextView biggest;

	/**
	 * The getters return null until show() has run onCreate, so callers must show the dialog
	 * before updating progress.
	 */
	public TextView getPercentage() {
		return percentage;
	}

	public TextView getBiggest() {
		return biggest;
	}

	public TextView getSize() {
		return size;
	}

	public ProgressBar getmProgress() {
		return mProgress;
	}

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressdialog);		
		mProgress=(ProgressBar)findViewById(R.id.progress);
		percentage=(TextView)findViewById(R.id.percentage);
		size=(TextView)findViewById(R.id.size);
		biggest=(TextView)findViewById(R.id.biggest);
	}
	
}
