/*
 * Keeps orders in one SQLite table keyed by porder. The constructor picks the database file: an
 * existing external copy, or else a file in the app's private databases directory. initTable then
 * creates the table or purges expired rows once, and records success in available. Every operation
 * opens its own handle through openReadDb or openWriteDb, checks isReady, does its work and closes
 * the handle; writes run in a transaction and log SQLException instead of throwing it.
 * OrderManager serialises calls under its own lock.
 */
package cn.m4399.recharge.provider.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.Order;
import cn.m4399.recharge.model.order.OrderState;
import cn.m4399.recharge.provider.AppEnv;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class OrderStore {
    /**
     * Order lifetime setting, treated as hours and converted to milliseconds; the 60L makes the
     * product long, so 24 hours gives 86,400,000 ms without int overflow.
     */
    private final long expireTime = RechargeSettings.getSettings()
            .getPorderLifeTime() * 60L * 60 * 1000; // ms

    /**
     * Column order is positional: insertSql binds twelve unnamed values, so order.toArray() must
     * yield them in exactly this order, ending with porder and state.
     */
    private final String createSql = "CREATE TABLE " + OrderTable.TABLE_NAME +
            " (" +
            "uid VARCHAR(32), " + "uname VARCHAR(64), " +
            "gname VARCHAR, " +
            "gunion VARCHAR(16), " +
            "server VARCHAR(8), " +
            "ctype VARCHAR(8), " +
            "mark VARCHAR(32), " +
            "pmoney VARCHAR(8), " +
            "subject VARCHAR, " +
            "ptime VARCHAR(64), " +
            "porder VARCHAR(32) PRIMARY KEY, " +
            "state INTEGER" +
            ")";
    /**
     * OR IGNORE makes inserting an existing porder a silent no-op, leaving the stored row and its
     * state untouched.
     */
    private final String insertSql = "INSERT OR IGNORE INTO " +
            OrderTable.TABLE_NAME +
            " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    private final String selectSql = "SELECT * FROM " + OrderTable.TABLE_NAME;
    private final String orderBySql = "ORDER BY ptime DESC";

    /**
     * Fair read/write lock, but openReadDb and openWriteDb hold it only while opening a handle,
     * not while the handle is used.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();

    private final File dbFile;
    /**
     * Set once by initTable; when false, isReady rejects every handle, so writes do nothing and
     * query returns null.
     */
    private final boolean available;

    /**
     * android.database.SQLException is unchecked, so a missing file surfaces as a runtime failure
     * of OrderManager's constructor.
     */
    OrderStore(String filename) {
        super();

        dbFile = obtainFile(filename);
        if (dbFile == null)
            throw new SQLException("Create order database failed!");

        available = initTable();
    }

    /**
     * Obtain payment database file.
     *
     * @param filename the filename of payment database.
     * @return the database file.
     */
    private File obtainFile(String filename) {
        // first try to store file on the extension storage.
        File file = FtnnIOUtils.getExternalFile(filename);
        // An external file is used only when it already exists; otherwise the path falls back to
        // the app-private databases directory.
        if (file == null || !file.exists()) {
            // if failed, store file as private file of app.
            File appDir =
                    AppEnv.getAppContext().getDir("databases", Context.MODE_PRIVATE);
            file = new File(appDir.getAbsoluteFile()
                    + File.separator + filename);

            // create it if missing; on failure return null.
            if (!file.exists()) {
                try {

                    // createNewFile returning false or throwing yields null, which the constructor
                    // turns into an SQLException.
                    if (!file.createNewFile())
                        file = null;
                } catch (IOException e) {
                    FtnnLog.v(e.getMessage());
                    file = null;
                }
            }
        }

        return file;
    }

    private boolean isReady(SQLiteDatabase db) {
        return available && db != null && db.isOpen();
    }

    /**
     * Splices condition between the base select and the ordering, binding paramArray to any ? in
     * it; "WHERE state=2" yields SELECT * FROM the table WHERE state=2 ORDER BY ptime DESC, and an
     * empty condition selects all rows. Returns null when the database is unavailable or the
     * cursor is null, and an empty array when no row matches.
     */
    Order[] query(String condition, String[] paramArray) {
        Order[] orders = null;
        final SQLiteDatabase database = openReadDb();

        if (isReady(database)) {
            // read the order from sqlite.
            final String whereSql = " " + condition + " ";
            final Cursor cursor = database.rawQuery(selectSql + whereSql +
                    orderBySql, paramArray);

            if (cursor != null) {
                orders = new Order[cursor.getCount()];
                int i = 0;
                while (cursor.moveToNext()) {
                    orders[i++] = new Order(
                            cursor.getString(cursor.getColumnIndex("uid")), // uid
                            cursor.getString(cursor.getColumnIndex("uname")), // uname
                            cursor.getString(cursor.getColumnIndex("gname")), // gname
                            cursor.getString(cursor.getColumnIndex("gunion")), // gunion
                            cursor.getString(cursor.getColumnIndex("server")), // server
                            cursor.getString(cursor.getColumnIndex("ctype")), // ctype
                            cursor.getString(cursor.getColumnIndex("mark")), // mark
                            cursor.getString(cursor.getColumnIndex("pmoney")), // pmoney
                            cursor.getString(cursor.getColumnIndex("subject")), // subject
                            cursor.getString(cursor.getColumnIndex("ptime")), // ptime
                            cursor.getString(cursor.getColumnIndex("porder")), // porder
                            cursor.getInt(cursor.getColumnIndex("state"))); // state
                }
                cursor.close();
            }
            // Orders are built from the cursor before the handle closes, so the returned array
            // does not depend on it.
            database.close();
        }

        return orders;
    }

    /**
     * Looks up the table in sqlite_master; if it exists, rows whose ptime is below now minus
     * expireTime are deleted, otherwise the table is created. With a 24-hour lifetime and now at
     * 100,000,000 ms, the cutoff string is "13600000". Returns false only when the database cannot
     * be opened.
     */
    private boolean initTable() {
        boolean ready = true;
        SQLiteDatabase database = openWriteDb();
        if (database == null || !database.isOpen()) {
            ready = false;
        } else {
            final String str = "SELECT DISTINCT tbl_name from sqlite_master" +
                    " WHERE tbl_name = '" + OrderTable.TABLE_NAME + "'";
            final Cursor cursor = database.rawQuery(str, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    final String timeStr = String.valueOf(System.currentTimeMillis()
                            - expireTime);
                    final int count = database.delete(OrderTable.TABLE_NAME, "ptime<?",
                            new String[]{timeStr});
                    FtnnLog.v("Remove" + count + " expired order: ");
                } else {
                    // first create the PORDER table
                    database.execSQL(createSql);
                }
                cursor.close();
            } else {
                // Also create the PORDER table
                database.execSQL(createSql);
            }
            database.close();
        }

        FtnnLog.v("rechargeSDK.db is ready?: " + ready);
        return ready;
    }

    /**
     * Opens the file read-write just as openWriteDb does, differing only in taking the shared
     * lock; any exception is logged and becomes null, which isReady rejects.
     */
    private SQLiteDatabase openReadDb() {
        SQLiteDatabase db;
        readLock.lock();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
        } finally {
            readLock.unlock();
        }

        return db;
    }

    private SQLiteDatabase openWriteDb() {
        SQLiteDatabase db;
        writeLock.lock();
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception e) {
            e.printStackTrace();
            db = null;
        } finally {
            writeLock.unlock();
        }

        return db;
    }

    /**
     * Delete an order by orderId.
     *
     * @param orderId the order id.
     */
    public void deleteOrder(String orderId) {
        final SQLiteDatabase database = openWriteDb();
        if (isReady(database)) {
            // setTransactionSuccessful is reached only when delete does not throw, so
            // endTransaction commits on success and rolls back otherwise; callers cannot tell a
            // failure from an unknown orderId.
            database.beginTransaction();
            try {
                FtnnLog.v("Delete an order: " + orderId);
                database.delete(OrderTable.TABLE_NAME, "porder=?",
                        new String[]{orderId});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Update order state by orderId.
     *
     * @param orderId the orderId of order.
     * @param state   the state of order.
     * @see cn.m4399.recharge.model.order.OrderState
     */
    public void updateState(String orderId, int state) {
        // An orderId with no row updates zero rows and leaves the table unchanged; failures roll
        // back as in deleteOrder.
        final SQLiteDatabase database = openWriteDb();
        if (isReady(database)) {
            final ContentValues cv = new ContentValues();
            cv.put("state", state);

            database.beginTransaction();
            try {
                database.update(OrderTable.TABLE_NAME, cv, "porder=?",
                        new String[]{orderId});
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }

    /**
     * Query all pending orders which have not been notified.
     *
     * @return the pending orders.
     */
    public Order[] queryPending() {
        // Pending here means stored state 3 or 2; rows in any other state are left out.
        final String whereSql = "WHERE " +
                "state=3 OR state=2";
        return query(whereSql, null);
    }

    /**
     * Query order by state.
     *
     * @param state The state of order.
     * @return Orders.
     */
    public Order[] queryByState(OrderState state) {
        // The state's numeric id is inlined into the SQL, so query gets no bind parameters.
        final String whereSql = "WHERE state=" + state.getId();
        return query(whereSql, null);
    }

    /**
     * Insert an order.
     *
     * @param order the order which will be insert.
     */
    public void insertOrder(Order order) {
        final SQLiteDatabase database = openWriteDb();
        if (isReady(database)) {
            database.beginTransaction();
            try {
                // order.toArray() must supply twelve values, one per placeholder, in column order.
                database.execSQL(insertSql, order.toArray());
                FtnnLog.d("Add a new order: " + order);
                database.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                database.endTransaction();
            }
            database.close();
        }
    }
}
