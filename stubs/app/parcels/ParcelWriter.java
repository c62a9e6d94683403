// Stand-in for Play services' parcel helper: a typed object goes as 1 and its fields, null as 0.
package app.parcels;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelWriter {
    public static void writeTyped(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(1);
            value.writeToParcel(parcel, 0);
        }
    }
}
