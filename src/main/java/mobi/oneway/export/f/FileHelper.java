package mobi.oneway.export.f;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {
    private FileHelper() {
    }

    public static boolean exists(File file) {
        return file != null && file.isFile();
    }

    /** Writes the bytes to the file, whole: to a temporary file beside it, then renamed over it. */
    public static void writeBytes(File file, byte[] data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("can't make " + parent);
        }
        File part = new File(file.getPath() + ".part");
        try (FileOutputStream out = new FileOutputStream(part)) {
            out.write(data);
        }
        if (!part.renameTo(file)) {
            throw new IOException("can't write " + file);
        }
    }
}
