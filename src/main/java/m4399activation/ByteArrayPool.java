package m4399activation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Provides a simple byte array pooling mechanism to avoid repeatedly allocating large byte array
 * buffers.
 */
public class ByteArrayPool {

    /**
     * The buffer pool, arranged both by last use and by buffer size.
     */
    public final List<byte[]> buffersByAge = new ArrayList<byte[]>();
    public final List<byte[]> buffersBySize = new ArrayList<byte[]>(64);

    /**
     * The total size of the buffers in the pool.
     */
    public int currentSize = 0;

    /**
     * The max total size of the buffers in the pool.
     */
    public final int sizeLimit;

    /**
     * Compares buffers by size.
     */
    public static final Comparator<byte[]> BY_SIZE = new Comparator<byte[]>() {
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    /**
     * Creates a pool whose buffers total at most {@code sizeLimit} bytes.
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public final synchronized void trim() {
        while (currentSize > sizeLimit) {
            byte[] buf = buffersByAge.remove(0);
            buffersBySize.remove(buf);
            currentSize -= buf.length;
        }
    }

    /**
     * Returns a buffer from the pool if one is available in the requested size, or allocates a new
     * one if a pooled one is not available.
     *
     * @param len the minimum size, in bytes, of the requested buffer.
     * @return a byte array that is at least 'len' bytes long
     */
    public synchronized byte[] getBuf(int len) {
        for (int i = 0; i < buffersBySize.size(); i++) {
            byte[] buf = buffersBySize.get(i);
            if (buf.length >= len) {
                currentSize -= buf.length;
                buffersBySize.remove(i);
                buffersByAge.remove(buf);
                return buf;
            }
        }
        return new byte[len];
    }

    /**
     * Returns a buffer to the pool, throwing away old buffers if the pool would exceed its max
     * size.
     *
     * @param buf the buffer to return to the pool.
     */
    public synchronized void recycle(byte[] buf) {
        if (buf == null || buf.length > sizeLimit) {
            return;
        }
        buffersByAge.add(buf);
        int pos = Collections.binarySearch(buffersBySize, buf, BY_SIZE);
        if (pos < 0) {
            pos = -pos - 1;
        }
        buffersBySize.add(pos, buf);
        currentSize += buf.length;
        trim();
    }
}
