/*
 * Writes a GamerRating into a Parcel and reads it back through CREATOR, checking that uuid and
 * rating survive.
 */
package tv.zalvetra.console.api;

import static org.junit.Assert.*;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamerRatingTest
{
	@Test
	public void parcelRoundTrip()
	{
		Parcel parcel = Parcel.obtain();
		new GamerRating("u-1", 7).writeToParcel(parcel, 0);
		// Reading starts where writing ended unless the parcel is rewound to 0.
		parcel.setDataPosition(0);
		GamerRating read = GamerRating.CREATOR.createFromParcel(parcel);
		assertEquals("u-1", read.uuid);
		assertEquals(7, read.rating);
	}
}
