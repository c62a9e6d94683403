// Stand-in for a Play services request parcel carrying one string.
package app.requests;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceRequest implements Parcelable {
    public final String value;

    public ServiceRequest(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }
}
