/*
 * Callback contract whose one method K2 takes an l_2 result; e_2 calls it for code 8.
 */
package app.ui.popup;

import android.os.IInterface;

public interface f_2 extends IInterface {
    void K2(l_2 response);
}
