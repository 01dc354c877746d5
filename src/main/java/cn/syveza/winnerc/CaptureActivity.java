/*
 * Runs the camera preview on a SurfaceView and scans each frame for a QR code until one is read,
 * then hands its text on to payment. The camera is opened in onResume and released in onPause,
 * while the surface's lifetime is tracked separately by the SurfaceHolder callbacks. Preview
 * starts only once both a camera and a surface exist, from whichever of onResume or surfaceCreated
 * comes second. The decoded flag, set before handleDecode runs, makes onPreviewFrame ignore any
 * later frames.
 */
package cn.syveza.winnerc;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.syveza.utils.CustomToast;
import cn.syveza.winnerc.entity.UserInfo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.umeng.analytics.MobclickAgent;

/**
 * 扫一扫: scans a merchant's QR code with the camera and opens PaymentActivity with it. Every
 * preview frame (NV21, whose first width*height bytes are the luminance plane) is decoded with
 * zxing on the preview-callback thread. On a hit it beeps, vibrates, keeps the text in
 * UserInfo.qrcode (AddCarkActivity reopens PaymentActivity from it after a card is bound), starts
 * PaymentActivity with extra "qrcode" and finishes.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Context context;
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume checks it because after a pause
	 * the surface may already exist when the camera is reopened.
	 */
	private boolean hasSurface = false;
	/** Set on the first decoded frame so later frames are ignored. */
	private boolean decoded = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
		holder.addCallback(this);
		findViewById(R.id.back_panel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		try {
			// Opened here and released in onPause so the camera is held only while this screen is
			// in front; a failure such as a denied permission leaves camera null and shows the
			// toast.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (hasSurface) {
				startPreview();
			}
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.showToast(context, "相机打开失败,请检查相机权限");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (camera != null) {
			// The callback is cleared before release so no frame is delivered to a released
			// camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		try {
			// Rotates only what is drawn for a portrait screen; the frame bytes passed to
			// onPreviewFrame keep the sensor's orientation.
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (decoded || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		Result result;
		try {
			// The crop rectangle is the whole preview (left 0, top 0, full width and height), so
			// the entire frame is searched.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
					size.width, size.height, false);
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// no code in this frame
			return;
		} finally {
			// Runs on both a hit and a miss so no decoding state carries into the next frame.
			reader.reset();
		}
		decoded = true;
		handleDecode(result.getText());
	}

	private void handleDecode(String text) {
		try {
			// A failure to create or play the beep is caught, so vibration and the jump to payment
			// still happen.
			MediaPlayer player = MediaPlayer.create(context, R.raw.beep);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
		UserInfo.getInstance(context).qrcode = text;
		UserInfo.getInstance(context).save();
		Intent intent = new Intent(context, PaymentActivity.class);
		intent.putExtra("qrcode", text);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
