/*
 * Holds one process-wide static preview flag, false until other code sets it.
 */
package com.badlogic.gdx.backends.android;

public class VarsLibgdx {

    public static boolean preview = false;
}
