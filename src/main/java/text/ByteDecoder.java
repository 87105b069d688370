/*
 * Turns bytes into a String, picking the charset in order: an explicit charset, then UTF-8 when
 * the flag is set, else Cp437.
 */
package text;

import net.lingala.zip4j.util.InternalZipConstants;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

public abstract class ByteDecoder {
    public static String decode(byte[] bytes, boolean useUtf8, Charset charset) {
        if (charset != null) {
            return new String(bytes, charset);
        }
        if (useUtf8) {
            return new String(bytes, InternalZipConstants.CHARSET_UTF_8);
        }
        try {
            return new String(bytes, "Cp437");
        } catch (UnsupportedEncodingException e) {
            // If the JVM lacks Cp437, falls back to the platform default charset.
            return new String(bytes);
        }
    }

}
