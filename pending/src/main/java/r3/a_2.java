/*
 * Keeps a Context, a List, a Bundle and an m3.g_2 in private final fields, each set once by the
 * constructor.
 */
package r3;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

import m3.g_2;

public class a_2 {

    private final Context a;
    private final List b;
    private final Bundle c;
    private final g_2 d;

    public a_2(Context context, List items, Bundle arguments ,g_2 options) {
        this.a=context;
        this.b=items;
        this.c=arguments;
        this.d=options;
    }
}
