/*
 * Stores payment order records in one SQLite table inside a single database file. The file is
 * taken from external storage if it already exists there, and otherwise from the app's private
 * "databases" directory. Construction resolves the file, then either creates the table or deletes
 * orders whose ptime is older than the configured lifetime. Each public operation opens its own
 * connection through openForWrite or openForRead, does its work, closes the connection and runs
 * writes inside a transaction. When the database is unavailable, the write operations return
 * without effect and the queries return null.
 */
package cn.m4399.recharge.order.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.config.SdkEnv;
import cn.m4399.recharge.model.order.OrderRecord;
import cn.m4399.recharge.model.order.PayState;
import cn.m4399.recharge.util.FileUtils;
import cn.m4399.recharge.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 管理订单的数据库
 */
public class OrderDatabase {

    // 订单有效期（毫秒）
    private final long expiryMillis =
            RechargeSettings.getInstance().getPorderLifetime()
                    * 1000L;


    /**
     * Twelve columns in a fixed order. porder is the primary key, so at most one row exists per
     * order ID, and ptime is stored as text.
     */
    private final String createTableSql = "CREATE TABLE "
            + OrderContract.tableName
            + " ("
            + "uid VARCHAR(32), "
            + "uname VARCHAR(64), "
            + "gname VARCHAR, "
            + "gunion VARCHAR(16), "
            + "server VARCHAR(8), "
            + "ctype VARCHAR(8), "
            + "mark VARCHAR(32), "
            + "pmoney VARCHAR(8), "
            + "subject VARCHAR, "
            + "ptime VARCHAR(64), "
            + "porder VARCHAR(32) PRIMARY KEY, "
            + "state INTEGER)";

    /**
     * The twelve positional parameters bind in table column order, so OrderRecord.toArray() must
     * return values in exactly that order. A row whose porder already exists is skipped without
     * error, and the old row is kept.
     */
    private final String insertSql = "INSERT OR IGNORE INTO "
            + OrderContract.tableName
            + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private final String selectAllSql = "SELECT * FROM " + OrderContract.tableName;

    /**
     * A fair lock, but it is held only while a connection is being opened; the work that follows
     * runs on the returned connection outside the lock.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();
    private final File dbFile;
    /**
     * False when the first open in initTables failed; every operation then checks this through
     * isAvailable.
     */
    private final boolean available;

    /**
     * Throws SQLException when no file can be found or created; a failure to open the file only
     * leaves the instance unavailable.
     */
    OrderDatabase(String dbName) {
        dbFile = resolveDbFile(dbName);
        if (dbFile == null) {
            throw new SQLException("Create order database failed!");
        }
        available = initTables();
    }

    /**
     * Resolve the database file:
     * <p/>
     * 1. Get it from sdcard.
     * 2. Create it in the internal application storage area.
     *
     * @param dbName The name of the database.
     * @return If successful, return an File's instance to handle IO, otherwise
     * return null.
     */
    private File resolveDbFile(final String dbName) {
        File sdcardFile = FileUtils.getSdCardFile(dbName);
        File internalFile;

        // The external-storage copy is used only if it already exists; this method never creates a
        // file there.
        if (sdcardFile != null && sdcardFile.exists()) {
            internalFile = sdcardFile;

        } else {
            String folder = SdkEnv.getContext().getDir("databases", Context.MODE_PRIVATE)
                    .getAbsoluteFile() + File.separator + dbName;
            internalFile = new File(folder);

            if (!internalFile.exists()) {
                try {
                    // An empty file is created up front, and SQLite treats it as a new database on
                    // first open. createNewFile returning false or throwing makes the method
                    // return null.
                    if (!internalFile.createNewFile()) return null;
                } catch (IOException e) {
                    Logger.logDebugObject(e.getMessage());
                    return null;
                }
            }

        }
        return internalFile;
    }

    private SQLiteDatabase openForWrite() {
        SQLiteDatabase rwSQLiteDatabase = null;
        // The lock is released before the connection is returned, so callers use the connection
        // without holding it.
        writeLock.lock();
        try {
            rwSQLiteDatabase =
                    SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception e) {
            // Any open failure yields null, which isAvailable then turns into an early return for
            // the caller.
            e.printStackTrace();
        } finally {
            writeLock.unlock();
        }
        return rwSQLiteDatabase;
    }

    /**
     * 初始化订单表，并删除过期订单
     */
    private boolean initTables() {
        final SQLiteDatabase sqLiteDatabase = openForWrite();
        boolean available = false;

        if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
            available = true;

            final String arg = OrderContract.tableName;
            // Asks sqlite_master whether the table exists. The table name, built from the game
            // channel, is spliced into the SQL literal rather than bound.
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT DISTINCT tbl_name from " +
                    "sqlite_master WHERE tbl_name = '" + arg + "'", null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The lifetime setting is in seconds and is multiplied by 1000. For example,
                    // 86400 gives 86,400,000 ms, so rows whose ptime is below now minus one day
                    // are deleted. The cutoff is bound as a string.
                    long expiredMillis = System.currentTimeMillis() - expiryMillis;
                    String[] whereArgs = {String.valueOf(expiredMillis)};

                    int removeCount = sqLiteDatabase.delete(arg, "ptime<?", whereArgs);

                    Logger.logDebugObject("Remove" + removeCount + " expired order: ");
                } else {
                    // The table is missing, so create it; a new table has nothing to expire.
                    sqLiteDatabase.execSQL(createTableSql);
                }
                cursor.close();

            } else {
                // Without a cursor the table's existence is unknown, so creation is attempted
                // directly.
                sqLiteDatabase.execSQL(createTableSql);
            }

            // This connection serves only setup; later operations open their own.
            sqLiteDatabase.close();
        }

        Logger.logDebugObject("m4399SDK.db is ready?: " + available);
        return available;
    }

    public void insert(OrderRecord orderRecord) {
        SQLiteDatabase database = openForWrite();

        if (!isAvailable(database)) {
            return;
        }

        database.beginTransaction();

        try {

            // If this throws SQLException, setTransactionSuccessful is skipped, so endTransaction
            // rolls back and the order is not stored.
            database.execSQL(insertSql, orderRecord.toArray());

            Logger.infoObject("Add a new order: " + orderRecord);

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        // Closed only after endTransaction so the commit or rollback completes first.
        database.close();
    }

    private SQLiteDatabase openForRead() {
        SQLiteDatabase roSQLiteDatabase = null;
        readLock.lock();
        try {
            roSQLiteDatabase =
                    SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            readLock.unlock();
        }
        return roSQLiteDatabase;
    }

    /**
     * Delete an order.
     *
     * @param porder The order ID.
     */
    public void deleteOrder(String porder) {
        SQLiteDatabase database = openForWrite();

        if (!isAvailable(database)) {
            return;
        }

        database.beginTransaction();

        try {

            Logger.logDebugObject("Delete an order: " + porder);
            // A porder with no matching row deletes nothing and raises no error.
            database.delete(OrderContract.tableName, "porder=?", new String[]{porder});

            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        database.close();
    }

    /**
     * where is appended verbatim after SELECT *, so it must be empty or start with WHERE; args
     * bind any ? placeholders in it. Returns null when the database is unavailable or the cursor
     * is null. Returns an empty array when nothing matches, otherwise records sorted by ptime
     * descending, compared as text.
     */
    private OrderRecord[] queryOrders(String where, String[] args) {
        SQLiteDatabase database = openForRead();
        OrderRecord[] orderRecordList = null;

        if (!isAvailable(database)) {
            return null;
        }

        Cursor cursor =
                database.rawQuery(selectAllSql + " " + where + " ORDER BY ptime DESC", args);

        if (cursor != null) {
            // The array is sized from the row count and filled in cursor order.
            orderRecordList = new OrderRecord[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so this mapping does not depend on table column
                // order.
                orderRecordList[i] = new OrderRecord(cursor.getString(cursor.getColumnIndex("uid")),
                        cursor.getString(cursor.getColumnIndex("uname")),
                        cursor.getString(cursor.getColumnIndex("gname")),
                        cursor.getString(cursor.getColumnIndex("gunion")),
                        cursor.getString(cursor.getColumnIndex("server")),
                        cursor.getString(cursor.getColumnIndex("ctype")),
                        cursor.getString(cursor.getColumnIndex("mark")),
                        cursor.getString(cursor.getColumnIndex("pmoney")),
                        cursor.getString(cursor.getColumnIndex("subject")),
                        cursor.getString(cursor.getColumnIndex("ptime")),
                        cursor.getString(cursor.getColumnIndex("porder")),
                        cursor.getInt(cursor.getColumnIndex("state"))
                );
                i++;
            }
            cursor.close();
        }

        database.close();

        return orderRecordList;
    }

    /**
     * 查询状态为3或2的订单
     *
     * @return The orders whose state is 3 or 2.
     */
    public OrderRecord[] getPendingOrders() {
        // Selects states 3 and 2 together, newest ptime first.
        String where = new StringBuilder()
                .append("WHERE ")
                .append("state=3 OR state=2")
                .toString();

        return queryOrders(where, null);
    }

    public OrderRecord[] getOrdersByState(PayState state) {
        // The state's numeric ID is spliced into the SQL, so no bind arguments are passed.
        String where = "WHERE " + "state=" + String.valueOf(state.getId());
        return queryOrders(where, null);
    }

    public void updateState(String porder, int state) {
        SQLiteDatabase database = openForWrite();

        if (!isAvailable(database)) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put("state", state);

        database.beginTransaction();

        try {
            // Only the state column changes; an unknown porder updates no row.
            database.update(OrderContract.tableName, values, "porder=?", new String[]{porder});
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        database.close();
    }

    private boolean isAvailable(SQLiteDatabase sqLiteDatabase) {
        // True only after a successful init and while this particular handle is open.
        return available && sqLiteDatabase != null && sqLiteDatabase.isOpen();
    }
}
