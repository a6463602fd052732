package parcel;

import android.os.IInterface;

/** The binder side of a BinderHolder. */
public interface BinderInterface extends IInterface {
}
