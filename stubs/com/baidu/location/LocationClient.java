// Stand-in for the Baidu location SDK, which no registry serves. A fix is the newest location
// that Android's LocationManager holds over its providers, reported in the option's coordinate
// type as it stands (no datum shift), with the address from android.location.Geocoder when asked
// for; with none held, a failed fix. Fixes reach the listeners on the main thread after start()
// and each requestLocation(), and every scanSpan ms while started when scanSpan is 1000 or more.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** Conversion from Baidu's BD-09 coordinates to GCJ-02. */
	public static final String BDLOCATION_BD09LL_TO_GCJ02 = "bd09ll2gcj";

	private static final double X_PI = Math.PI * 3000.0 / 180.0;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			deliver();
		}
	};

	private final Runnable periodic = new Runnable() {
		@Override
		public void run() {
			deliver();
			handler.postDelayed(this, option.scanSpan);
		}
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
		if (option.scanSpan >= 1000) {
			handler.postDelayed(periodic, option.scanSpan);
		}
	}

	/** Asks for one more fix; only a started client answers. */
	public void requestLocation() {
		if (started) {
			handler.post(fix);
		}
	}

	/** Stops the client; fixes not yet delivered are dropped. */
	public void stop() {
		started = false;
		handler.removeCallbacks(fix);
		handler.removeCallbacks(periodic);
	}

	private void deliver() {
		if (!started) {
			return;
		}
		BDLocation location = locate();
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		result.coorType = option.coorType;
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		String bestProvider = null;
		if (manager != null) {
			for (String provider : manager.getAllProviders()) {
				Location held;
				try {
					held = manager.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					held = null;
				}
				if (held != null && (best == null || held.getTime() > best.getTime())) {
					best = held;
					bestProvider = provider;
				}
			}
		}
		if (best == null) {
			return result;
		}
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		result.locType = LocationManager.GPS_PROVIDER.equals(bestProvider)
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		if (option.isNeedAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
				if (found != null && !found.isEmpty()) {
					Address address = found.get(0);
					result.province = address.getAdminArea();
					result.city = address.getLocality();
					if (address.getMaxAddressLineIndex() >= 0) {
						result.addrStr = address.getAddressLine(0);
					}
				}
			} catch (IOException e) {
				// A failed lookup leaves the address, province and city empty.
			}
		}
		return result;
	}

	/** A copy of location converted by type; only BDLOCATION_BD09LL_TO_GCJ02 is known. */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String type) {
		if (!BDLOCATION_BD09LL_TO_GCJ02.equals(type)) {
			throw new IllegalArgumentException("unsupported conversion: " + type);
		}
		double x = location.longitude - 0.0065;
		double y = location.latitude - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
		BDLocation converted = new BDLocation();
		converted.longitude = z * Math.cos(theta);
		converted.latitude = z * Math.sin(theta);
		converted.coorType = "gcj02";
		converted.locType = location.locType;
		converted.addrStr = location.addrStr;
		converted.province = location.province;
		converted.city = location.city;
		return converted;
	}
}
