package app.decode;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O stream utils
 */
public final class IoUtils {

    /**
     * A null closeable fails inside the try and is swallowed like any other close error.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (Exception e) { /* ignore */ }
    }

    /**
     * Stops only when the listener says so and less than 75% is done, or the total is unknown (0).
     * Example: 700 of 1000 is 70%, so it stops; at 800 it finishes anyway.
     */
    private static boolean shouldAbort(ProgressCheck progressCheck, int progress, int total) {
        return progressCheck != null &&
                !progressCheck.shouldContinue(progress, total) &&
                (total <= 0 || progress * 100L / total < 75);
    }


    /**
     * Copies stream, reports progress to the listener, can be interrupted by listener.
     *
     * @param is            Input stream
     * @param os            Output stream
     * @param progressCheck listener asked whether to go on, may be null
     * @param buffer        buffer size in bytes
     * @return <b>true</b> - if stream copied successfully; <b>false</b> - if copying was interrupted by
     * listener
     * @throws IOException if reading or writing fails
     */
    public static boolean copyStream(InputStream is, OutputStream os, ProgressCheck progressCheck, int buffer)
            throws IOException {
        int current = 0;
        // Progress is measured against what available() reports before any read.
        int total = is.available();

        byte[] bytes = new byte[buffer];
        int count;
        if (shouldAbort(progressCheck, current, total)) return false;
        while ((count = is.read(bytes, 0, buffer)) != -1) {
            os.write(bytes, 0, count);
            current += count;
            if (shouldAbort(progressCheck, current, total)) return false;
        }
        os.flush();
        return true;
    }

    public interface ProgressCheck {
        boolean shouldContinue(int loaded, int total);
    }

}
