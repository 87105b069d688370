/*
 * Declares seven abstract accessors, each returning a different component type, for subclasses to
 * supply.
 */
package com.google.android.gms.internal.ads;

public abstract class l11 {
    public abstract d61 a();

    public abstract x61 b();

    public abstract f71 c();

    public abstract n71 d();

    public abstract le1 e();

    public abstract na2 f();

    public abstract ta2 g();
}
