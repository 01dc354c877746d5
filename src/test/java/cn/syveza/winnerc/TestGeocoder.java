/*
 * Makes the platform Geocoder under Robolectric for StoresTest, which names it in its @Config:
 * isPresent reports a geocoder and reverse lookups return a Beijing address.
 */
package cn.syveza.winnerc;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The phone's geocoder in tests: any place it is asked about lies in Beijing. */
@Implements(Geocoder.class)
public class TestGeocoder {
	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("北京市");
		address.setLocality("北京");
		address.setAddressLine(0, "北京市东城区长安街");
		// maxResults is ignored; the list always holds exactly this one address.
		return Collections.singletonList(address);
	}
}
