/*
 * Pairs a uuid string with an integer rating and makes the pair an Android Parcelable so it can
 * pass through a Parcel; writeToParcel and CREATOR must agree on field order.
 */
package tv.zalvetra.console.api;

import android.os.Parcel;
import android.os.Parcelable;

public class GamerRating implements Parcelable {

	public String uuid;
    public int rating;

    /**
     * CREATOR uses this empty constructor, then sets both fields itself.
     */
    public GamerRating() {
    }

    public GamerRating(String uuid, int rating) {
    	this.uuid = uuid;
        this.rating = rating;
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(uuid);
        out.writeInt(rating);
    }

    public static final Parcelable.Creator<GamerRating> CREATOR = new Parcelable.Creator<GamerRating>()
            {
                public GamerRating createFromParcel(Parcel source)
                {
                    GamerRating result = new GamerRating();
                    // Reads in the same order writeToParcel writes, uuid then rating; changing the
                    // order on only one side would make the fields read back wrong.
                    result.uuid = source.readString();
                    result.rating = source.readInt();
                    return result;
                }

    			@Override
    			public GamerRating[] newArray(int size) {
    				return new GamerRating[size];
    			}
            };

}
