/*
 * Local Binder carrying one BinderHolder. asBinder returns the stub itself, so ParcelableCreator
 * can read the holder back within the process.
 */
package parcel;

import android.os.Binder;
import android.os.IBinder;

/** A local Binder for one BinderHolder. */
public final class BinderStub extends Binder implements BinderInterface {
    public final BinderHolder holder;

    public BinderStub(BinderHolder holder) {
        this.holder = holder;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
