package cn.m4399.operate.control.update;

/**
 * JNI for bspatch algorithm, generate a full patch apk from old file and patch.
 */
public class BSpatch {
    public native void applyPatch(String oldApk, String newApk, String patch);
}
