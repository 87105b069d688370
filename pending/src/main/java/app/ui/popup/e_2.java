/*
 * Receives incoming sign-in callback calls under the ISignInCallbacks descriptor and dispatches
 * them by code in F1. Each handled code reads its arguments from source in a fixed order using the
 * matching creators. Only code 8 reaches subclass code, by passing its l_2 to K2 from f_2.
 */
package app.ui.popup;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class e_2 extends j4.b_2 implements f_2 {

    public e_2() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean F1(int code, Parcel source, Parcel reply, int flags) {
        switch (code) {
            // Code 3 carries two objects, a w3.b_2 followed by a b_2, and they have to be read in
            // that order.
            case 3:
                w3.b_2 statusResult = j4.c_2.a(source, w3.b_2.CREATOR);
                b_2 resolutionResult = j4.c_2.a(source, b_2.CREATOR);
                break;
            case 4:
                Status status4 = j4.c_2.a(source, Status.CREATOR);
                break;
            case 6:
                Status status6 = j4.c_2.a(source, Status.CREATOR);
                break;
            case 7:
                Status status7 = j4.c_2.a(source, Status.CREATOR);
                GoogleSignInAccount account = j4.c_2.a(source, GoogleSignInAccount.CREATOR);
                break;
            case 8:
                l_2 response = j4.c_2.a(source, l_2.CREATOR);
                this.K2(response);
                break;
            case 9:
                h_2 listData = j4.c_2.a(source, h_2.CREATOR);
                break;
            // Any other code returns false without writing to reply.
            default:
                return false;
        }
        reply.writeNoException();
        return true;
    }
}
