/*
 * Client-side handle bound to the ISignInService descriptor.
 */
package app.ui.popup;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public final class g_2 extends j4.a_2 implements IInterface {
    g_2(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    /**
     * Sends transaction code 12 with the request written before the callbacks, so the receiving
     * side has to read them in that same order.
     */
    public final void F1(j_2 request, f_2 callbacks) throws RemoteException {
        Parcel parcel = this.c0();
        j4.c_2.b(parcel, request);
        j4.c_2.c(parcel, callbacks);
        this.j0(12, parcel);
    }
}
