package m4399activation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A variation of {@link java.io.ByteArrayOutputStream} that uses a pool of byte[] buffers instead
 * of always allocating them fresh, saving heap churn.
 */
public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    public final ByteArrayPool pool;

    /**
     * Constructs a new PooledByteArrayOutputStream whose buffer holds at least {@code size}
     * bytes, and no fewer than 256.
     */
    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        buf = this.pool.getBuf(Math.max(size, 256));
    }

    /**
     * Ensure that the internal byte array is large enough to hold 'i' more bytes.
     */
    public final void ensureCapacity(int i) {
        int newCount = count + i;
        if (newCount <= buf.length) {
            return;
        }
        byte[] newBuf = pool.getBuf(newCount * 2);
        System.arraycopy(buf, 0, newBuf, 0, count);
        pool.recycle(buf);
        buf = newBuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public void close() throws IOException {
        pool.recycle(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.recycle(buf);
    }
}
