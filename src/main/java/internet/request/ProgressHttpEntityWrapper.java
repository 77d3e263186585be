/*
 * Wraps an HttpURLConnection's request and response streams so that each block of bytes written or
 * read is counted and reported to a QBProgressCallback as a whole-number percentage of a known
 * total, labelled with a tag. The wrapper only holds the connection, callback, total and tag; each
 * call to getInputStream or getOutputStream builds a fresh counting stream that starts from zero.
 * Checked I/O exceptions from the connection and the streams are rethrown without being declared,
 * so callers get them even though no method lists them.
 */
package internet.request;

import internet.callback.QBProgressCallback;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class ProgressHttpEntityWrapper {

    private HttpURLConnection connection;
    private final QBProgressCallback callback;
    /**
     * Widened to long in each stream, where it is the divisor of every percentage.
     */
    private int totalSize;
    private String tag;

    public ProgressHttpEntityWrapper(HttpURLConnection connection, QBProgressCallback callback, int totalLength, String tag) {
        this.callback = callback;
        this.connection = connection;
        this.totalSize = totalLength;
        this.tag = tag;
    }

    public ProgressFilterInputStream getInputStream() {
        try {
            // connection.getInputStream() can throw IOException, for instance on an error response
            // status; it leaves here undeclared through sneakyThrow.
            return new ProgressFilterInputStream(connection.getInputStream(), callback, totalSize, tag);
        } catch (Throwable exc) {
            throw sneakyThrow(exc);
        }
    }

    public OutputStream getOutputStream() {
        try {
            return new ProgressFilterOutputStream(connection.getOutputStream(), callback, totalSize, tag);
        } catch (Throwable exc) {
            throw sneakyThrow(exc);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static class ProgressFilterOutputStream extends FilterOutputStream {

        /**
         * Starts below zero so the first write, even at 0%, fires a callback; after that a
         * callback fires only when the percentage rises.
         */
        private int lastPercent = -1;
        private QBProgressCallback callback;
        private long bytesWritten;
        private long totalLength;
        private String tag;

        ProgressFilterOutputStream(OutputStream outputStream, QBProgressCallback callback, long totalLength, String tag) {
            super(outputStream);
            this.callback = callback;
            bytesWritten = 0;
            this.totalLength = totalLength;
            this.tag = tag;
        }

        /**
         * Passes the whole block straight to the wrapped stream instead of calling super, whose
         * default writes byte by byte through write(int) and would count every byte twice.
         */
        @Override
        public void write(byte[] buffer, int offset, int length) {
            try {
                out.write(buffer, offset, length);
                bytesWritten += length;
                int percent = computePercent();
                if (percent > lastPercent) {
                    callback.onProgressUpdate(percent, tag);
                }
                lastPercent = percent;
            } catch (Throwable exc) {
                throw sneakyThrow(exc);
            }
        }

        @Override
        public void write(int oneByte) {
            try {
                out.write(oneByte);
                bytesWritten++;
                int percent = computePercent();
                if (percent > lastPercent) {
                    callback.onProgressUpdate(percent, tag);
                }
                lastPercent = percent;
            } catch (Throwable exc) {
                throw sneakyThrow(exc);
            }
        }

        private int computePercent() {
            // Integer division truncates: 250 of 1000 bytes gives 25000 / 1000 = 25, and 999 bytes
            // gives 99, so 100 is reported only once every byte is written.
            return (int) (bytesWritten * 100 / totalLength);
        }
    }

    /**
     * Only the two array reads update the count; the inherited single-byte read() goes straight to
     * the wrapped stream.
     */
    public static class ProgressFilterInputStream extends FilterInputStream {

        private int lastPercent = -1;
        private QBProgressCallback callback;
        private long bytesRead;
        private long totalLength;
        private String tag;

        ProgressFilterInputStream(InputStream inputStream, QBProgressCallback callback, long totalLength, String tag) {
            super(inputStream);
            this.callback = callback;
            bytesRead = 0;
            this.totalLength = totalLength;
            this.tag = tag;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) {
            try {
                int count = in.read(buffer, offset, length);
                // End of stream returns -1 without changing the count or calling the callback.
                if (count == -1) {
                    return count;
                }
                bytesRead += count;
                // Float division keeps the fraction until the cast truncates it: 333 of 1000 bytes
                // gives 33.3, reported as 33.
                int progress = (int) computeProgress();
                if (progress > lastPercent) {
                    callback.onProgressUpdate(progress, tag);
                }
                lastPercent = progress;
                return count;
            } catch (Throwable exc) {
                throw sneakyThrow(exc);
            }
        }

        @Override
        public int read(byte[] b) {
            try {
                int count = in.read(b);
                if (count == -1) {
                    return count;
                }
                bytesRead += count;
                int progress = (int) computeProgress();
                if (progress > lastPercent) {
                    callback.onProgressUpdate(progress, tag);
                }
                lastPercent = progress;
                return count;
            } catch (Throwable exc) {
                throw sneakyThrow(exc);
            }
        }

        private float computeProgress() {
            return (float) bytesRead / totalLength * 100;
        }
    }
}
