/*
 * Asks a list of ImageHeaderParser instances, in list order, for an image's orientation or type
 * and returns the first definite answer. The public methods wrap one parser call in an f_2 or g_2
 * callback that also restores the input afterwards. They hand that callback to c for orientation,
 * where -1 means no answer, or to g for type, where UNKNOWN means no answer. Stream inputs are
 * marked once and reset after each parser, descriptor inputs get a fresh buffered stream per
 * parser with the handle rewound, and a buffer gets its position restored, so every parser reads
 * from the same start.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;


/**
 * 负责从给定的标题解析器中查询以确定旋转和图像类型。
 */
public final class d_2 {
    /**
     * 包装 ImageHeaderParser 的旋转查询，以便与查询图片类型的方法共用同一套遍历逻辑。
     */
    private interface f_2 {
        /**
         * Returns -1 when the parser cannot tell; c treats any other value, including other
         * negatives, as the final answer.
         */
        int a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * 包装 ImageHeaderParser 的图片类型查询，以便与查询旋转的方法共用同一套遍历逻辑。
     */
    private interface g_2 {
        /**
         * Returns UNKNOWN when the parser cannot tell; g treats any other value as the final
         * answer.
         */
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }

    /**
     * 使用提供的 {@link ImageHeaderParser} 从流中获取旋转。
     * 流为 null 或所有解析器都无法确定时返回 -1。
     */
    public static int a(
            final List<ImageHeaderParser> parsers,
            InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // A null stream returns -1 at once, without consulting any parser.
        if (is == null) {
            return -1;
        }

        // Only a stream that reports markSupported is used as is. Any other stream is wrapped in
        // RecyclableBufferedInputStream before it is marked.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        // The possibly wrapped stream is copied into a final local so the anonymous callback can
        // capture it; under the InputStream contract, reset may fail if a parser reads more bytes
        // than the mark limit after mark.
        final InputStream finalIs = is;
        // 标记流，使每个解析器读取后都能重置到开头
        finalIs.mark(5242880);

        // The finally block resets the stream even when getOrientation throws, but the exception
        // still propagates out of c and ends the search.
        return c(parsers,
                new f_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        try {
                            return parser.getOrientation(finalIs, byteArrayPool);
                        } finally {
                            // The reset also runs after the parser whose answer is returned, so
                            // the caller gets the stream back at the marked start.
                            finalIs.reset();
                        }
                    }
                }
        );
    }

    /**
     * 与 {@link #a(List, InputStream, ArrayPool)} 相同，但每个解析器都从文件描述符重新打开一个流。
     */
    public static int b(
            final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder parcelFileHandle,
            final ArrayPool byteArrayPool) throws IOException {
        // No mark is needed here, because each parser gets its own stream built on the descriptor
        // after rewindAndGet has rewound it.
        return c(parsers,
                new f_2() {
                    @Override
                    public int a(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        // The variable is stays null if opening the stream throws, which the
                        // finally block checks before closing.
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(parcelFileHandle.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            return parser.getOrientation(is, byteArrayPool);
                        } finally {
                            try {
                                if (is != null) {
                                    // A failure while closing is swallowed, so it cannot replace
                                    // the parser's result or exception.
                                    is.close();
                                }
                            } catch (IOException ignored) {
                                // Ignored.
                            }
                            // Rewinding again after close leaves the descriptor at the start for
                            // the next parser or for the caller.
                            parcelFileHandle.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Calls the callback once per parser in list order and returns the first result other than -1.
     * For example, if P1 gives -1 and P2 gives 90, then 90 is returned and later parsers are never
     * called. An empty list returns -1.
     */
    private static int c(
            List<ImageHeaderParser> parsers,
            f_2 parser) throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser p = parsers.get(i);
            final int result = parser.a(p);
            if (result != -1) {
                return result;
            }
        }

        return -1;
    }

    /**
     * 使用提供的 {@link ImageHeaderParser} 从流中获取 {@link ImageHeaderParser.ImageType}。
     * 流为 null 或所有解析器都无法确定时返回 {@link ImageHeaderParser.ImageType#UNKNOWN}。
     */
    public static ImageHeaderParser.ImageType d(
            final List<ImageHeaderParser> parsers,
            InputStream is,
            final ArrayPool byteArrayPool) throws IOException {
        // A null stream returns UNKNOWN without consulting any parser.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        // The wrapping matches the orientation path, so the stream always supports the mark and
        // reset used below.
        if (!is.markSupported()) {
            is = new RecyclableBufferedInputStream(is, byteArrayPool);
        }
        final InputStream finalIs = is;
        // 标记流，使每个解析器读取后都能重置到开头
        finalIs.mark(5242880);

        // getType takes no ArrayPool, so in this method the pool is used only to wrap the stream.
        return g(parsers, new g_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(finalIs);
                } finally {
                    finalIs.reset();
                }
            }
        });
    }

    /**
     * 使用提供的 {@link ImageHeaderParser} 从缓冲区获取 {@link ImageHeaderParser.ImageType}。
     *
     * @return 缓冲区为 null 或所有解析器都无法确定时返回 {@link ImageHeaderParser.ImageType#UNKNOWN}。
     */
    public static ImageHeaderParser.ImageType e(
            final List<ImageHeaderParser> parsers,
            final ByteBuffer buffer) throws IOException {
        // A null buffer returns UNKNOWN without consulting any parser.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return g(parsers, new g_2() {

            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                // Like the stream variants, the buffer's position is restored between parsers.
                final int position = buffer.position();
                try {
                    // Each parser starts at the caller's current position, not necessarily at
                    // zero.
                    return parser.getType(buffer);
                } finally {
                    // The restore runs in finally, so it also happens when getType throws.
                    buffer.position(position);
                }
            }
        });
    }

    /**
     * 与 {@link #d(List, InputStream, ArrayPool)} 相同，但每个解析器都从文件描述符重新打开一个流。
     */
    public static ImageHeaderParser.ImageType f(
            final List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder parcelFileHandle,
            final ArrayPool byteArrayPool) throws IOException {
        // This mirrors b, with getType in place of getOrientation and the result passed to g.
        return g(parsers,
                new g_2() {
                    @Override
                    public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                        InputStream is = null;
                        try {
                            is = new RecyclableBufferedInputStream(
                                    new FileInputStream(parcelFileHandle.rewindAndGet().getFileDescriptor()), byteArrayPool);
                            // A new buffered stream is opened for every parser, and it is closed
                            // in finally whatever the outcome.
                            return parser.getType(is);
                        } finally {
                            try {
                                if (is != null) {
                                    is.close();
                                }
                            } catch (IOException ignored) {
                                // Ignored.
                            }
                            // Rewinding after close leaves the descriptor at the start for the
                            // next parser or for the caller.
                            parcelFileHandle.rewindAndGet();
                        }
                    }
                });
    }

    /**
     * Returns the first type other than UNKNOWN in list order. For example, if P1 gives UNKNOWN
     * and P2 gives a concrete type, P2's type is returned and later parsers are skipped. An empty
     * list returns UNKNOWN.
     */
    private static ImageHeaderParser.ImageType g(
            List<ImageHeaderParser> parsers, g_2 parser) throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = parsers.size(); i < size; i++) {
            final ImageHeaderParser p = parsers.get(i);
            final ImageHeaderParser.ImageType type = parser.a(p);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }

        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
