/*
 * Holds the version, numeric status code and status text of a status line alongside the headers
 * and builder kept by HttpMessage; all three values are fixed at construction and only read back
 * through the getters.
 */
package http;

import kotlin.jvm.internal.Intrinsics;

import builder.MessageBuilder;

public final class StatusLine extends HttpMessage {
    private final CharSequence version;
    private final int statusCode;
    private final CharSequence statusText;

    /**
     * Each object argument is null-checked and fails with an exception naming that parameter;
     * statusCode gets no range check.
     */
    public StatusLine(CharSequence version, int statusCode, CharSequence statusText, HeaderMap headers, MessageBuilder builder) {
        Intrinsics.checkNotNullParameter(version, "version");
        Intrinsics.checkNotNullParameter(statusText, "statusText");
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(builder, "builder");
        super(headers, builder);
        this.version = version;
        this.statusCode = statusCode;
        this.statusText = statusText;
    }

    public final int getStatusCode() {
        return statusCode;
    }

    public final CharSequence getStatusText() {
        return statusText;
    }

    public final CharSequence getVersion() {
        return version;
    }
}
