/*
 * Parcelable creator for BinderHolder. createFromParcel reads a strong binder: a BinderStub yields
 * the holder it carries, while any other binder, or none, yields a new empty BinderHolder.
 */
package creator;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.BinderHolder;
import parcel.BinderStub;

/** Reads a BinderHolder back from the binder that BinderHolder.writeToParcel wrote. */
public final class ParcelableCreator implements Parcelable.Creator<BinderHolder> {
    public final int kind;

    public ParcelableCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public BinderHolder createFromParcel(Parcel in) {
        IBinder binder = in.readStrongBinder();
        return binder instanceof BinderStub ? ((BinderStub) binder).holder : new BinderHolder();
    }

    @Override
    public BinderHolder[] newArray(int size) {
        return new BinderHolder[size];
    }
}
