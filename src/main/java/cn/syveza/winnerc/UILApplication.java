package cn.syveza.winnerc;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.syveza.pattern.LockPatternUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The application: sets up the image loader and holds the image display options, the money
 * format and the gesture password store shared by the screens.
 */
public class UILApplication extends Application {
	private static UILApplication mInstance;
	private LockPatternUtils mLockPatternUtils;

	/** Money with two decimals; always "." and no grouping, since the text is parsed back. */
	public static DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));

	/** Start-up picture. */
	public static DisplayImageOptions optionsAPPStart = buildOptions(R.drawable.bg_start);
	/** Discover and home list pictures. */
	public static DisplayImageOptions optionsDiscoveryn = buildOptions(R.drawable.moren_discoveryn);
	/** Buttons, cards, shop and brand pictures. */
	public static DisplayImageOptions optionsDefault = buildOptions(R.drawable.morenbg);
	/** Home events and cinema pictures. */
	public static DisplayImageOptions options = buildOptions(R.drawable.morenbg);
	/** Oil station banners. */
	public static DisplayImageOptions optionsOilBanner = buildOptions(R.drawable.banner_oil);
	/** Restaurant banners. */
	public static DisplayImageOptions optionsBanner = buildOptions(R.drawable.banner_default);
	/** Film posters and goods pictures. */
	public static DisplayImageOptions optionsRectangle = buildOptions(R.drawable.morenbg_rectangle);
	/** Bank logos. */
	public static DisplayImageOptions kbLoge = buildOptions(R.drawable.kbr_loge_mo);

	private static DisplayImageOptions buildOptions(int defaultImage) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	public static UILApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		mLockPatternUtils = new LockPatternUtils(this);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}
}
