/*
 * Asks a list of ImageHeaderParser objects, in list order, for an image's orientation or type, and
 * returns the first answer that is not the no-result value (-1 for orientation, UNKNOWN for type).
 * Each public method wraps one kind of source (a ParcelFileDescriptorRewinder, an InputStream or a
 * ByteBuffer) in an anonymous g_2 or h_2 callback. The private loops d and h then call that
 * callback once per parser. Every callback puts its source back in order in a finally block, so
 * the next parser in the loop reads the same input as the first.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import t1.Options;

import z1.RecyclableBufferedStream;

import m2.BufferUtils;

public abstract class a_2 {
    
    /**
     * Callback that runs one parser against a source captured by the caller and returns its
     * orientation, with -1 meaning no result.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Type counterpart of g_2, where UNKNOWN means the parser gave no result.
     */
    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Each parser reads a fresh RecyclableBufferedStream over a FileInputStream built from the
     * descriptor returned by rewinder.a(), so no stream is shared between parsers.
     */
    public static int a(List<ImageHeaderParser> parsers, ParcelFileDescriptorRewinder rewinder,
                                           final Options options) throws IOException {
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                RecyclableBufferedStream imageStream = null;
                try {
                    imageStream = new RecyclableBufferedStream(new FileInputStream(
                            rewinder.a().getFileDescriptor()), options);
                    return imageHeaderParser.getOrientation(imageStream, options);
                } finally {
                    // The null check covers a failure in rewinder.a() or in the stream
                    // constructors, where no stream exists to release.
                    if (imageStream != null) {
                        imageStream.release();
                    }

                    rewinder.a();
                }
            }
        });
    }

    public static int b(List<ImageHeaderParser> parsers, InputStream is, final Options options)
            throws IOException {
        // A null stream yields -1 without consulting any parser, the same result as no parser
        // recognising the image.
        if (is == null) return -1;

        if (!is.markSupported()) {
            is = new RecyclableBufferedStream(is, options);
        }

        // A final copy is needed because is may have been reassigned above, and the anonymous
        // class can only capture effectively final locals.
        final InputStream toUse = is;
        // Mark the start so each parser can reset the stream before the next one reads it
        toUse.mark(5242880) ;
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(toUse, options);
                } finally {
                    // Resetting in finally returns the stream to the mark whether the parser
                    // returned or threw, and leaves it there for the caller after the search ends.
                    toUse.reset();
                }
            }
        });
    }

    public static int c(List<ImageHeaderParser> parsers, final ByteBuffer buffer,
                                               final Options options) throws IOException {
        if (buffer == null) return -1;

        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.getOrientation(buffer, options);
                } finally {
                    BufferUtils.rewind(buffer);
                }
            }
        });
    }

    /**
     * Stops at the first parser whose result is not -1, so earlier list entries take priority. An
     * empty list gives -1, and an IOException from any parser ends the loop and propagates without
     * trying later parsers.
     */
    private static int d(List<ImageHeaderParser> parsers, g_2 parser)
            throws IOException {
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser1 = parsers.get(i);
            int orientation = parser.a(parser1);
            if (orientation != -1) {
                return orientation;
            }
        }

        return -1;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> parsers,
                                                                 final ParcelFileDescriptorRewinder rewinder, final Options options) throws IOException {
        // Same pattern as a, but getType takes no Options.
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser)
                    throws IOException {
                RecyclableBufferedStream imageStream = null;
                try {
                    imageStream = new RecyclableBufferedStream(new FileInputStream(
                            rewinder.a().getFileDescriptor()), options);
                    return imageHeaderParser.getType(imageStream);
                } finally {
                    if (imageStream != null) {
                        imageStream.release();
                    }

                    rewinder.a();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType f(List<ImageHeaderParser> parsers,
                                                                     InputStream is, final Options options) throws IOException {
        if (is == null) return ImageHeaderParser.ImageType.UNKNOWN;

        if (!is.markSupported()) {
            is = new RecyclableBufferedStream(is, options);
        }

        final InputStream toUse = is;
        // Mark the start so each parser can reset the stream before the next one reads it
        toUse.mark(5242880);
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser)
                    throws IOException {
                try {
                    return imageHeaderParser.getType(toUse);
                } finally {
                    toUse.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType g(List<ImageHeaderParser> parsers, final ByteBuffer buffer)
            throws IOException {
        // No Options parameter is needed here because getType is called with the buffer alone.
        if (buffer == null) return ImageHeaderParser.ImageType.UNKNOWN;

        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser)
                    throws IOException {
                try {
                    return imageHeaderParser.getType(buffer);
                } finally {
                    BufferUtils.rewind(buffer);
                }
            }
        });
    }

    /**
     * Mirrors d with UNKNOWN as the no-result value; for example, if the first parser returns
     * UNKNOWN and the second a known type, the second's type is returned and later parsers are not
     * called.
     */
    private static ImageHeaderParser.ImageType h(List<ImageHeaderParser> parsers,
                                                                       h_2 parser) throws IOException {
        int parsersSize = parsers.size();
        for (int i = 0; i < parsersSize; i++) {
            ImageHeaderParser parser1 = parsers.get(i);
            ImageHeaderParser.ImageType type = parser.a(parser1);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }

}
