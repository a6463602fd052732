/*
 * Writes a binder into a Parcel. On the first write a BinderStub wrapping this holder is created
 * and kept, and later writes reuse it. CREATOR is a ParcelableCreator built with 1.
 */
package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import creator.ParcelableCreator;

public class BinderHolder implements Parcelable {
    public BinderInterface binder;

    public void notifyBundle(int index, Bundle args) {

    }
 
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The lock makes concurrent first writes share a single stub.
        synchronized (this) {
            if (binder == null) {
                binder = new BinderStub(this);
            }
            out.writeStrongBinder(binder.asBinder());
        }
    }

    public static final Parcelable.Creator<BinderHolder> CREATOR =
            new ParcelableCreator(1);
}
