/*
 * Stores in-app purchase records in a local SQLite database with two tables: orderHistory, keyed
 * by order ID, and jsonHistory, which holds a JSON payload and a signature under an
 * auto-incremented jsonId. An order row points at its payload through its jsonId column, and
 * queryJSONRow follows that link with two queries. The constructor opens a writable connection at
 * once and every public method is synchronized on the instance, so callers create a
 * PurchaseDatabase, make their calls and then close it. Order rows are read through cursors
 * projected with ORDER_HISTORY_COLUMNS, which is what makes the index constants valid.
 */
package net.talveren.asdk.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

import net.talveren.asdk.core.GLog;
import net.talveren.asdk.core.RR;

public class PurchaseDatabase {
    private static final String TAG = "PurchaseDatabase";

    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASE_ORDER_HISTORY_TABLE_NAME = "orderHistory";
    private static final String PURCHASE_JSON_HISTORY_TABLE_NAME = "jsonHistory";

    /**
     * Column names for orderHistory, where "_id" holds the order ID. This array's order sets the
     * cursor column positions for queries that project it, while the CREATE TABLE statement lists
     * the columns in a different order.
     */
    public static final String[] ORDER_HISTORY_COLUMNS =
            {"_id", "productId", "productName", "state", "purchaseTime", "jsonId"};
    public static final String[] JSON_HISTORY_COLUMNS = {"jsonId", "json", "signature"};

    /**
     * Positions within ORDER_HISTORY_COLUMNS, and so within cursors from queryAllOrderHistoryItem
     * and queryAllOrderHistoryItemOrderByTimeStamp; for example getString(STATE_INDEX) reads
     * column 3, "state".
     */
    public static final int ORDER_ID_INDEX = 0;
    public static final int PRODUCT_ID_INDEX = 1;
    public static final int PRODUCT_NAME_INDEX = 2;
    public static final int STATE_INDEX = 3;
    public static final int PURCHASE_TIME_INDEX = 4;
    public static final int ORDER_JSON_ID_INDEX = 5;

    /**
     * Positions within JSON_HISTORY_COLUMNS, matching the column order of the cursor that
     * queryJSONRow returns.
     */
    public static final int JSON_ID_INDEX = 0;
    public static final int JSON_INDEX = 1;
    public static final int SIGNATURE_INDEX = 2;

    /**
     * Used to resolve the localized order-state strings that hasUncompletedOrder compares against.
     */
    private Context mContext;

    private DatabaseHelper mDatabaseHelper;
    private SQLiteDatabase mDb;


    /**
     * Builds the schema the first time the database file is opened; onCreate and onUpgrade both
     * create the two tables through createPurchaseTable.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        private void createPurchaseTable(SQLiteDatabase db) {
            // The order ID is a TEXT primary key, so a replace with an existing ID overwrites that
            // order's row instead of adding a second one.
            db.execSQL("CREATE TABLE " + PURCHASE_ORDER_HISTORY_TABLE_NAME + "("
                    + ORDER_HISTORY_COLUMNS[ORDER_ID_INDEX] + " TEXT PRIMARY KEY, "
                    + ORDER_HISTORY_COLUMNS[STATE_INDEX] + " TEXT, "
                    + ORDER_HISTORY_COLUMNS[PRODUCT_ID_INDEX] + " TEXT, "
                    + ORDER_HISTORY_COLUMNS[PRODUCT_NAME_INDEX] + " TEXT, "
                    + ORDER_HISTORY_COLUMNS[PURCHASE_TIME_INDEX] + " INTEGER,"
                    + ORDER_HISTORY_COLUMNS[ORDER_JSON_ID_INDEX] + " INTEGER)");
            // INTEGER PRIMARY KEY AUTOINCREMENT makes jsonId the SQLite row ID, so the value
            // insertJSON returns is the new row's jsonId.
            db.execSQL("CREATE TABLE " + PURCHASE_JSON_HISTORY_TABLE_NAME + "("
                    + JSON_HISTORY_COLUMNS[JSON_ID_INDEX] + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + JSON_HISTORY_COLUMNS[JSON_INDEX] + " TEXT, "
                    + JSON_HISTORY_COLUMNS[SIGNATURE_INDEX] + " TEXT)");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createPurchaseTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int old_, int new_) {
            // Drops and rebuilds both tables, discarding all stored orders and payloads, only when
            // the target version differs from DATABASE_VERSION.
            if (new_ != DATABASE_VERSION) {
                GLog.w(TAG, "Database upgrade from old: " + old_ + " to: " + new_);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_ORDER_HISTORY_TABLE_NAME);
                db.execSQL("DROP TABLE IF EXISTS " + PURCHASE_JSON_HISTORY_TABLE_NAME);
                createPurchaseTable(db);
            }
        }
    }

    public PurchaseDatabase(Context context) {
        mContext = context;
        mDatabaseHelper = new DatabaseHelper(context);
        // Opening here runs DatabaseHelper.onCreate on first use, so the tables exist before any
        // other method runs; SQLiteOpenHelper throws if the database cannot be opened.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * Joins column names with commas for a SELECT list, e.g. {"jsonId","json","signature"} gives
     * "jsonId,json,signature"; an empty array gives an empty string.
     */
    private String columnStringOf(String[] columns) {
        String resultString = "";
        for (String column : columns) {
            resultString += column + ",";
        }
        if (resultString.endsWith(",")) {
            resultString = resultString.substring(0, resultString.length() - 1);
        }
        return resultString;
    }

    /**
     * Shared query path for both order-history reads. It always projects ORDER_HISTORY_COLUMNS and
     * returns null instead of throwing when SQLite reports an error, so callers must null-check
     * the cursor and close it.
     */
    private Cursor queryOrderHitoryItem(String selection, String[] selectionArgs, String groupBy,
                                        String having, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = mDb.query(PURCHASE_ORDER_HISTORY_TABLE_NAME, PurchaseDatabase.ORDER_HISTORY_COLUMNS,
                    selection, selectionArgs, groupBy, having, orderBy);
        } catch (SQLiteException e) {
            GLog.printStackTrace(TAG, e);
        }
        return cursor;
    }


    /**
     * Closes the helper and the connection it opened in the constructor; no method here reopens
     * it.
     */
    public synchronized void close() {
        mDatabaseHelper.close();
    }

    // Check whether an order is still sending or failed with a connection error.
    public synchronized boolean hasUncompletedOrder() {
        boolean hasUncompletedOrder = false;
        Cursor orderHistory = queryAllOrderHistoryItem();
        if (orderHistory != null) {
            while (orderHistory.moveToNext()) {
                // The stored state is compared with the current values of the "sending" and
                // "connection error" string resources. The first match ends the scan, and a null
                // state never counts.
                String state = orderHistory.getString(PurchaseDatabase.STATE_INDEX);
                if (state != null && (state.
                        equals(mContext.getString(RR.string("gree_order_state_sending"))) ||
                        state.
                                equals(mContext.getString(RR.string("gree_order_state_connection_error"))))) {
                    hasUncompletedOrder = true;
                    break;
                }
            }
            orderHistory.close();
        }
        return hasUncompletedOrder;
    }

    /**
     * Each call adds a new jsonHistory row because jsonId is left to autoincrement; the result is
     * that row's jsonId, or -1 if the write fails.
     */
    public synchronized long insertJSON(String json, String signature) {
        ContentValues values = new ContentValues();
        values.put(JSON_HISTORY_COLUMNS[JSON_INDEX], json);
        values.put(JSON_HISTORY_COLUMNS[SIGNATURE_INDEX], signature);
        return mDb.replace(PURCHASE_JSON_HISTORY_TABLE_NAME, null, values);
    }

    /**
     * Writes with replace, so a second call with the same orderId replaces every column of that
     * order. purchaseDataRowId goes into the jsonId column that queryJSONRow uses to find the
     * payload. A failed write is only logged.
     */
    public synchronized void insertOrder(String orderId, String productId, String productName,
                                         String state, long timestamp, long purchaseDataRowId) {
        ContentValues values = new ContentValues();
        values.put(ORDER_HISTORY_COLUMNS[ORDER_ID_INDEX], orderId);
        values.put(ORDER_HISTORY_COLUMNS[PRODUCT_ID_INDEX], productId);
        values.put(ORDER_HISTORY_COLUMNS[PRODUCT_NAME_INDEX], productName);
        values.put(ORDER_HISTORY_COLUMNS[STATE_INDEX], state);
        values.put(ORDER_HISTORY_COLUMNS[PURCHASE_TIME_INDEX], timestamp);
        values.put(ORDER_HISTORY_COLUMNS[ORDER_JSON_ID_INDEX], purchaseDataRowId);
        if (mDb.replace(PURCHASE_ORDER_HISTORY_TABLE_NAME, null, values) == -1) {
            GLog.w(TAG, "order insertion failed.");
        }
    }

    public synchronized Cursor queryAllOrderHistoryItem() {
        return queryOrderHitoryItem(null, null, null, null, null);
    }

    /**
     * Newest purchases first, by descending purchaseTime.
     */
    public synchronized Cursor queryAllOrderHistoryItemOrderByTimeStamp() {
        return queryOrderHitoryItem(null, null, null, null,
                ORDER_HISTORY_COLUMNS[PURCHASE_TIME_INDEX] + " Desc");
    }

    /**
     * Two steps: read the order's jsonId, then select the matching jsonHistory row. Returns null
     * when the order is unknown, has no jsonId or a query throws SQLiteException; otherwise the
     * caller closes the cursor.
     */
    public synchronized Cursor queryJSONRow(String orderId) {
        Cursor cursor = null;
        try {

            String orderJsonId = null;
            Cursor orderCursor = mDb.rawQuery("SELECT " + ORDER_HISTORY_COLUMNS[ORDER_JSON_ID_INDEX]
                    + " FROM " + PURCHASE_ORDER_HISTORY_TABLE_NAME
                    + " WHERE " + ORDER_HISTORY_COLUMNS[PurchaseDatabase.ORDER_ID_INDEX]
                    + "=?", new String[] {String.valueOf(orderId)});
            if (orderCursor.moveToFirst()) {
                // The jsonId is read as text and reused as the selection argument of the second
                // query.
                orderJsonId = orderCursor.getString(0);
            }
            orderCursor.close();

            if (orderJsonId != null) {
                String columnsString = "";
                for (String column : JSON_HISTORY_COLUMNS) {
                    columnsString += column + ",";
                }
                if (columnsString.endsWith(",")) {
                    columnsString = columnsString.substring(0, columnsString.length() - 1);
                }

                // Selects all JSON_HISTORY_COLUMNS for the row whose jsonId matches; this cursor
                // is returned still open.
                cursor = mDb.rawQuery("SELECT " + columnStringOf(JSON_HISTORY_COLUMNS)
                        + " FROM " + PURCHASE_JSON_HISTORY_TABLE_NAME
                        + " WHERE " + JSON_HISTORY_COLUMNS[JSON_ID_INDEX]
                        + "=?", new String[] {orderJsonId});
            }
        } catch (SQLiteException e) {
            GLog.printStackTrace(TAG, e);
        }
        return cursor;
    }

    /**
     * Fills in product names for orders stored without one, using ProductList.getName on each
     * order's product ID. Names are collected into a map keyed by order ID and written only after
     * the cursor is closed, so the updates never run while it is being read. Orders that already
     * have a name are left unchanged.
     */
    public synchronized void updateProductNames() {
        Cursor orderHistory = queryAllOrderHistoryItem();
        if (orderHistory != null) {
            Map<String, String> orderIdToProductNameMap = new HashMap<>();
            while (orderHistory.moveToNext()) {
                if (orderHistory.getString(PRODUCT_NAME_INDEX) == null) {
                    orderIdToProductNameMap.put(
                            orderHistory.getString(PurchaseDatabase.ORDER_ID_INDEX),
                            ProductList.getName(orderHistory.getString(PurchaseDatabase.PRODUCT_ID_INDEX)));
                }
            }
            orderHistory.close();

            // Save addition to the Database
            for (Map.Entry<String, String> entry : orderIdToProductNameMap.entrySet()) {
                updateProductName(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sets the name on the row whose _id equals orderId; an unknown orderId updates no rows and
     * reports nothing.
     */
    private synchronized void updateProductName(String orderId, String productName) {
        ContentValues values = new ContentValues();
        values.put(ORDER_HISTORY_COLUMNS[PRODUCT_NAME_INDEX], productName);
        String[] whereArgs = {orderId};
        mDb.update(PURCHASE_ORDER_HISTORY_TABLE_NAME, values,
                ORDER_HISTORY_COLUMNS[ORDER_ID_INDEX] + "=?", whereArgs);
    }

    /**
     * Changes only the state column of the matching order, which is the value hasUncompletedOrder
     * reads; an unknown orderId updates no rows.
     */
    public synchronized void updatePurchaseState(String orderId, String state) {
        ContentValues values = new ContentValues();
        values.put(ORDER_HISTORY_COLUMNS[STATE_INDEX], state);
        String[] whereArgs = {orderId};
        mDb.update(PURCHASE_ORDER_HISTORY_TABLE_NAME, values,
                ORDER_HISTORY_COLUMNS[ORDER_ID_INDEX] + "=?", whereArgs);
    }
}
