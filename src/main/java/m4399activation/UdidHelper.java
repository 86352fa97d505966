/*
 * Produces a device identifier kept in three stores: files under external storage, a system
 * setting and shared preferences. UdidManager holds one strategy per store, sorted by priority.
 * getUdid returns the cached value or the first stored value passing the length and check-digest
 * tests; when none does, resetUdid clears every store, generates a fresh 62-character id and saves
 * it to each. Both external storage permissions are required, and getUdid and resetUdid
 * synchronize on the manager.
 */
package m4399activation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The unique device identification.
 */
public class UdidHelper {

    /**
     * Directory names under the external storage root, tried in this order; each holds its own
     * copy of the id in a hidden file.
     */
    public static final String[] STORAGE_DIRS = new String[]{
            ".system_ext", ".system_process",
            "Download", "Music",
            "Video", "Picture"
    };

    public static UdidManager create(Context context) {
        return new UdidManager(context);
    }

    public static class UdidManager {
        /**
         * Set by getUdid after a successful load or a reset; empty or null means the stores are
         * consulted again.
         */
        public String cachedUdid;
        /**
         * Kept sorted by descending priority, which is the order getUdid reads and resetUdid
         * clears and saves.
         */
        public List<UdidStrategy> strategies = new LinkedList<>();
        public Context context;

        /**
         * Highest-priority store (4): a copy of the id in each existing directory of STORAGE_DIRS,
         * plus one extra copy at the storage root written on save.
         */
        public class ExternalStorageStrategy extends UdidStrategy {
            public ExternalStorageStrategy() {
                super();
                priority = 4;
            }

            @Override
            public String load() {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File parent = new File(path);

                // Returns the first copy it can read, in STORAGE_DIRS order; a read failure moves
                // on to the next directory, and an empty string means no copy was found.
                for (int i = 0, len = STORAGE_DIRS.length; i < len; i++) {
                    File dir = new File(parent, STORAGE_DIRS[i]);
                    if (!dir.exists() || !dir.isDirectory()) {
                        continue;
                    }

                    File file = new File(dir, ".sys_idx0");
                    if (file.canRead()) {
                        try {
                            String udid = CommonUtils.readFile(file);
                            return udid;
                        } catch (Exception e) {
                            // try the next directory
                        }
                    }
                }

                return "";
            }

            @Override
            public void save(String id) throws Exception {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File parent = new File(path);

                // Save refuses outright unless the root is both readable and writable; resetUdid
                // logs that and moves on.
                if (!parent.canWrite() || !parent.canRead()) {
                    throw new Exception("setExStorageUDID failed");
                }

                for (int i = 0, len = STORAGE_DIRS.length; i < len; i++) {
                    File dir = new File(parent, STORAGE_DIRS[i]);
                    if (!dir.exists()) {
                        dir.mkdir();
                    }

                    if (!dir.isDirectory()) {
                        continue;
                    }

                    File file = new File(dir, ".sys_idx0");
                    // A failed write is only logged, so a save can succeed for some directories
                    // and not others.
                    try {
                        CommonUtils.writeFile(file, id);
                    } catch (Exception e) {
                        Logger.warn(e.getMessage());
                    }
                }

                File file = new File(path, ".cn.m4399.udid.txt");
                try {
                    CommonUtils.writeFile(file, id);
                } catch (Exception e) {
                    Logger.warn(e.getMessage());
                }
            }

            @Override
            public void clear() {
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File parent = new File(path);
                if (!parent.canWrite()) {
                    return;
                }

                for (int i = 0, len = STORAGE_DIRS.length; i < len; i++) {
                    File dir = new File(parent, STORAGE_DIRS[i]);
                    if (!dir.exists() || !dir.isDirectory()) {
                        continue;
                    }

                    File file = new File(dir, ".sys_idx0");
                    try {
                        file.delete();
                    } catch (Exception e) {
                        Logger.warn(e.getMessage());
                    }
                }
                File file = new File(path, ".cn.m4399.udid.txt");
                try {
                    file.delete();
                } catch (Exception e) {
                    Logger.warn(e.getMessage());
                }
            }
        }

        /**
         * Priority 3 store: a system setting holding the id. Writes happen only below API 23
         * (Android M); from there on save and clear log and return without throwing.
         */
        public class SettingsStrategy extends UdidStrategy {
            public SettingsStrategy() {
                super();
                priority = 3;
            }

            @Override
            public String load() {
                if (context == null) {
                    Logger.error(StringUtil.builder("AppContext == null:\n").append(Thread.getAllStackTraces()).toString());
                }
                String udid = "";
                try {
                    // Settings.System.getString returns null when the setting is absent, so load
                    // can return null, which getUdid treats like empty. A null context is only
                    // logged above; the exception it causes here is caught below, leaving an empty
                    // string.
                    udid = Settings.System.getString(context.getContentResolver(), "cn.m4399.analytics");
                    if (CommonUtils.isEmpty(udid)) {
                        Logger.error("udid from setting is empty" + Thread.getAllStackTraces());
                    }
                } catch (Exception e) {
                    Logger.warn(e.getMessage());
                }
                return udid;
            }

            @Override
            public void save(String udid) throws Exception {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error(StringUtil.builder("the sdk version:(").append(Build.VERSION.SDK_INT)
                            .append(") must less then ").append(
                            Build.VERSION_CODES.M).toString());
                    return;
                }

                if (context == null) {
                    Logger.error(StringUtil.builder("context == null:\n").append(Thread.getAllStackTraces()).toString());
                    throw new Exception("setSettingUDID failed");
                }
                try {
                    Settings.System.putString(context.getContentResolver(), "cn.m4399.analytics", udid);
                } catch (Exception e) {
                    Logger.error("setting save id failed: " + e);
                    throw new Exception("setSettingUDID failed");
                }
            }

            @Override
            public void clear() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error(StringUtil.builder("the sdk version:(").append(Build.VERSION.SDK_INT)
                            .append(") must less then ").append(
                            Build.VERSION_CODES.M).toString());
                    return;
                }

                if (context == null) {
                    Logger.error(StringUtil.builder("mContext == null:\n").append(Thread.getAllStackTraces()).toString());
                    return;
                }
                try {
                    Settings.System.putString(context.getContentResolver(), "cn.m4399.analytics", null);
                } catch (Exception e) {
                    Logger.error("setting save id failed: " + e);
                }
            }
        }

        /**
         * Lowest-priority store (2): the id under one key in a named shared preferences file,
         * opened world-accessible below API 23 and private from API 23 on.
         */
        public class SharedPrefsStrategy extends UdidStrategy {
            public SharedPrefsStrategy() {
                super();
                priority = 2;
            }

            @Override
            public String load() {
                int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE
                        : Context.MODE_PRIVATE;

                // A null context is only logged; the getSharedPreferences call below then throws,
                // which getUdid catches before trying the next strategy.
                if (context == null) {
                    Logger.error(StringUtil.builder("context == null:\n").append(Thread.getAllStackTraces()).toString());
                }
                String udid = context.getSharedPreferences("cn.m4399.analytics", mode).getString(
                        "udid_key", "");
                if (CommonUtils.isEmpty(udid)) {
                    Logger.error(StringUtil.builder("udid from shared preference is empty\n")
                            .append(Thread.getAllStackTraces()).toString());
                }
                return udid;
            }

            @Override
            public void save(String udid) throws Exception {
                int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? Context.MODE_WORLD_WRITEABLE
                        : Context.MODE_PRIVATE;

                if (context == null) {
                    Logger.error(StringUtil.builder("context == null:\n").append(Thread.getAllStackTraces()).toString());
                    throw new Exception("shared preference failed");
                }

                SharedPreferences.Editor editor = context.getSharedPreferences("cn.m4399.analytics",
                        mode).edit();
                editor.putString("udid_key", udid);
                // commit writes synchronously and returns false on failure, which becomes an
                // exception for resetUdid to log.
                if (!editor.commit()) {
                    Logger.error(StringUtil.builder("udid save to sharedpref commit failed\n")
                            .append(Thread.getAllStackTraces()).toString());
                    throw new Exception("shared preference failed");
                }
            }

            @Override
            public void clear() {
                int mode = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? Context.MODE_WORLD_WRITEABLE
                        : Context.MODE_PRIVATE;

                if (context == null) {
                    Logger.error(StringUtil.builder("context == null:\n").append(Thread.getAllStackTraces()).toString());
                    return;
                }

                SharedPreferences.Editor editor = context.getSharedPreferences("cn.m4399.analytics",
                        mode).edit();
                editor.remove("udid_key");
                if (!editor.commit()) {
                    Logger.error(StringUtil.builder("udid delete sharedpref commit failed\n")
                            .append(Thread.getAllStackTraces()).toString());
                }
            }
        }

        /**
         * Base for the storage strategies: load returns the stored id or an empty value, save
         * stores one and may throw, clear removes it. compareTo orders by descending priority, the
         * same order as PriorityComparator.
         */
        public abstract class UdidStrategy implements Comparable {
            public int priority = 0;

            public abstract String load();

            public abstract void save(String id) throws Exception;

            public abstract void clear();

            @Override
            public int compareTo(Object o) {
                UdidStrategy other = (UdidStrategy) o;
                return other.priority - priority;
            }
        }

        public UdidManager(Context context) {
            this.context = context.getApplicationContext();
            strategies.add(new ExternalStorageStrategy());
            strategies.add(new SettingsStrategy());
            strategies.add(new SharedPrefsStrategy());

            // The strategies are added already in priority order 4, 3, 2, and the stable sort
            // keeps that order for getUdid and resetUdid.
            Collections.sort(strategies, new PriorityComparator(this));
        }

        /**
         * Builds the 62-character id: a 14-digit local timestamp, the first 32 characters of the
         * digest of a random UUID, the flag digits 00, then the first 14 characters of the digest
         * of a fixed prefix plus those 48 characters. Before API 26 the UUID is read from the
         * kernel's random uuid file with whitespace stripped, which can throw an IOException;
         * digest must return at least 32 characters or substring throws.
         */
        public final String generateUdid() throws IOException {
            StringBuilder udid = new StringBuilder();
            String uuid = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                    Pattern.compile("\\s*|\t|\r|\n").matcher(
                            CommonUtils.readFile(new File("/proc/sys/kernel/random/uuid")))
                            .replaceAll("") :
                    UUID.randomUUID().toString();

            // yyyyMMddhhmmss
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            // Fixed widths give 4 digits for the year and 2 for each other field, 14 characters
            // for any four-digit year.
            udid.append(String.format(Locale.getDefault(), "%04d%02d%02d%02d%02d%02d", year, month, day,
                    hour, minute, second));

            // uuid digest
            String hash = CommonUtils.digest(uuid);
            udid.append(hash.substring(0, 32));
            // Characters 46 and 47 hold the flag digits; getUdid accepts character 47 only as 0 or
            // 1.
            udid.append("00");

            // check digest
            String assHash = CommonUtils.digest("cn.m4399.uuid" + udid.toString());
            // The check digest covers all 48 preceding characters, so 14 + 32 + 2 + 14 gives the
            // 62 characters getUdid requires.
            udid.append(assHash.substring(0, 14));
            return udid.toString();
        }

        /**
         * Loads the udid from the storages, creating a new one if none is valid.
         *
         * @return the udid, or an empty string without the storage permissions
         */
        public synchronized String getUdid() {
            // Both permissions are required; without them the result is an empty string and
            // nothing is cached or generated.
            PackageManager pm = context.getPackageManager();
            boolean enable = pm.checkPermission("android.permission.READ_EXTERNAL_STORAGE",
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED &&
                    pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                            context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (!enable) {
                return "";
            }

            if (!TextUtils.isEmpty(cachedUdid)) {
                return cachedUdid;
            }

            // Strategies are tried in priority order and the first value that validates wins; a
            // value found in a lower store is not copied back to the higher ones.
            for (UdidStrategy strategy : strategies) {
                try {
                    // get from storage
                    String udid = strategy.load();
                    // Anything other than exactly 62 characters, including null from the settings
                    // store, is skipped.
                    if (TextUtils.isEmpty(udid) || udid.length() != 62) {
                        continue;
                    }

                    // verify check digest
                    String md5 = CommonUtils.digest("cn.m4399.uuid" + udid.substring(0, 48));
                    boolean assVerified = udid.substring(48).equals(md5.substring(0, 14));

                    // verify the flag digit
                    int beijing = -1;
                    if (assVerified) {
                        if (udid.charAt(47) == '0') {
                            beijing = 0;
                        } else if (udid.charAt(47) == '1') {
                            beijing = 1;
                        }
                    }

                    if (beijing == -1) {
                        continue;
                    }

                    cachedUdid = udid;
                    return cachedUdid;
                } catch (Exception e) {
                    // A strategy that throws, such as one with a null context, is logged and the
                    // next one is tried.
                    Logger.error("get udid error:\n" + e);
                }
            }

            // No store held a valid id, so a new one replaces them all; an empty result from a
            // failed reset is cached but, being empty, is retried on the next call.
            cachedUdid = resetUdid();
            return cachedUdid;
        }

        public final synchronized String resetUdid() {
            for (UdidStrategy strategy : strategies) {
                try {
                    // Every store is cleared first, so a stale id cannot win a later load over the
                    // new one in a store whose save fails.
                    strategy.clear();
                } catch (Exception e) {
                    Logger.error("reset udid error:\n" + e);
                }
            }

            // create a new one
            String udid = "";
            try {
                // If generation throws, nothing is saved and the empty string is returned.
                udid = generateUdid();
                for (UdidStrategy strategy : strategies) {
                    try {
                        // Each store saves independently; a failing store is logged and the rest
                        // still get the id.
                        strategy.save(udid);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            } catch (Throwable t) {
                // fall back to the udid created so far
            }
            // An Error thrown during generation leaves the id empty; one thrown while saving
            // returns the generated id though later stores were skipped.
            return udid;
        }
    }
}
