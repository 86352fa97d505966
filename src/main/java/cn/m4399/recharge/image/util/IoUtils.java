/*
 * Stream helpers used while loading images. copyStream moves bytes in bufferSize chunks and
 * reports progress to an optional listener. The listener may stop the copy, but a stop request is
 * honoured only while less than 75% has been copied. Further helpers drain a stream and close any
 * Closeable while ignoring errors.
 */
package cn.m4399.recharge.image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O operations utils
 * 
 */
public final class IoUtils {

	/** Buffer size used when consuming a stream */
	public static final int DEFAULT_BUFFER_SIZE = 32 * 1024; // 32 Kb

	/**
	 * Interface for listening loading progress in {@link #copyStream(InputStream, OutputStream, CopyProgressListener, int)} method. Listener can inform
	 * about copied bytes and interrupt copying process if needed.
	 */
	public interface CopyProgressListener {
		/**
		 * @param current
		 *            Loaded bytes
		 * @param total
		 *            Total bytes for loading
		 * @return <b>true</b> - if copying should be continued; <b>false</b> -
		 *         if copying should be interrupted
		 */
		boolean shouldContinue(int current, int total);
	}

	/**
	 * Copies stream, fires progress events by listener, can be interrupted by
	 * listener while less than 75% is copied.<br />
	 * Reads and writes from streams by <b>bufferSize</b> bytes.
	 * 
	 * @param is
	 *            Input stream
	 * @param os
	 *            Output stream
	 * @param listener
	 *            Null-ok; Listener of copying progress and controller of
	 *            copying interrupting
	 * @param bufferSize
	 *            Size of the copy buffer
	 * @return <b>true</b> - if stream copied successfully; <b>false</b> - if
	 *         copying was interrupted by listener
	 * @throws java.io.IOException
	 */
	public static boolean copyStream(InputStream is, OutputStream os, CopyProgressListener listener, int bufferSize)
			throws IOException {
		int current = 0;
		// available() is the only source of the total reported to the listener; read() is still
		// followed until it returns -1.
		int total = is.available();
		byte[] bytes = new byte[bufferSize];

		// The listener gets a call at 0 bytes before anything is read, so it can cancel before any
		// data is written.
		if (shouldCancelCopy(listener, current, total)) {
			return false;
		}

		int count;
		while ((count = is.read(bytes, 0, bufferSize)) != -1) {
			os.write(bytes, 0, count);
			current += count;
			if (shouldCancelCopy(listener, current, total)) {
				return false;
			}
		}
		// The output is flushed only after a full copy and is never closed here; the caller keeps
		// both streams.
		os.flush();
		return true;
	}

	private static boolean shouldCancelCopy(CopyProgressListener listener, int current, int total) {
		if (listener != null && !listener.shouldContinue(current, total)) {
			// Cancelling is honoured only below 75%. With a total of 100, a stop request at 60
			// bytes cancels the copy; at 80 bytes it is ignored and copying goes on to the end.
			if (total <= 0 || current * 100 / total < 75) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the stream to its end and discards the data; a read error ends the loop silently, and
	 * the stream is always closed.
	 */
	public static void consumeAndClose(InputStream stream) {
		byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
		try {
			while (stream.read(buffer, 0, DEFAULT_BUFFER_SIZE) != -1) {
			}
		} catch (IOException e) {
		} finally {
			closeQuietly(stream);
		}
	}

	/**
	 * Any exception from close(), runtime ones included, is swallowed.
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (Exception e) {
		} 
	}

}
