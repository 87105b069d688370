package com.google.android.ump;

/** Stand-in for UMP's FormError: the stand-in never reports one. */
public final class FormError {
    private FormError() {
    }
}
