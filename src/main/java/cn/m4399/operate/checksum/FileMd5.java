package cn.m4399.operate.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A tool that can calculate md5 sum for a file.
 * <p><b>NOTE</b>: the input file should be exist.</p>
 */
public class FileMd5 {

    private static String toHex(MessageDigest digest) {
        if (digest == null) {
            return null;
        }
        byte[] hashBytes = digest.digest();// 转换为16进制
        StringBuilder md5StrBuff = new StringBuilder();
        for (byte hash : hashBytes) {
            int b = 0xFF & hash;
            if (Integer.toHexString(b).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(b));
            } else {
                md5StrBuff.append(Integer.toHexString(b));
            }
        }
        return md5StrBuff.toString();
    }

    /**
     * Calculate md5 digest of input file.
     *
     * @param target may be a real file and under the directory.
     * @return Hex string of the digest, or null if it could not be calculated.
     */
    public static String md5(File target) {
        MessageDigest digest = null;
        DigestInputStream dis = null;
        if (target != null && target.exists() && target.isFile()) {
            try {
                digest = MessageDigest.getInstance("MD5");
                dis = new DigestInputStream(new FileInputStream(target), digest);
                byte[] buffer = new byte[1024];
                //noinspection StatementWithEmptyBody
                while ((dis.read(buffer)) != -1) {
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                digest = null;
            } catch (Exception e) {
                e.printStackTrace();
                digest = null;
            } finally {
                // close the stream
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return toHex(digest);
    }
}
