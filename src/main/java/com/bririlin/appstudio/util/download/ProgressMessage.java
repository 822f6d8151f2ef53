/*
 * Carries one download progress snapshot (current, total and percent) across Parcel boundaries
 * through the CREATOR and writeToParcel pair. Percent is stored as given and is not computed from
 * current and total.
 */
package com.bririlin.appstudio.util.download;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgressMessage implements Parcelable {
    public long current;
    public long total;
    public int percent;

    public ProgressMessage() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(current);
        parcel.writeLong(total);
        parcel.writeInt(percent);
    }

    public static final Parcelable.Creator<ProgressMessage> CREATOR = new Creator<ProgressMessage>() {

        @Override
        public ProgressMessage createFromParcel(Parcel in) {
            return new ProgressMessage(in);
        }

        @Override
        public ProgressMessage[] newArray(int size) {
            return new ProgressMessage[size];
        }
    };

    /**
     * Reads must follow writeToParcel's order exactly (current, total, percent), or values land in
     * the wrong fields.
     */
    private ProgressMessage(Parcel in) {
        current = in.readLong();
        total = in.readLong();
        percent = in.readInt();
    }
}
