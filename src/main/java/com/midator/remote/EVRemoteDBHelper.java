package com.midator.remote;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * Provides access to the local database.
 */
public final class EVRemoteDBHelper extends SQLiteOpenHelper {
    private final static String TAG = EVRemoteDBHelper.class.getSimpleName();
    private final static int DATABASE_VERSION = 2;
    private final static String DATABASE_NAME = File.separator + "midator_db" + File.separator + "EVService.db";
    private final static String SERVICE_KEY_TABLE = "SERVICE_KEY";
    private final static String APP_ID_COLUMN = "APP_ID";
    private final static String APP_KEY_COLUMN = "APP_KEY";
    private final static String APP_HASH_COLUMN = "APP_HASH";
    private final static String USER_ID_COLUMN = "USER_ID";
    private final static String USER_KEY_COLUMN = "USER_KEY";

    /**
     * Constructor.
     *
     * @param serviceContext Service context.
     * @param dataDirectory  Directory under which the database file is created.
     */
    public EVRemoteDBHelper(Context serviceContext, String dataDirectory) {
        super(serviceContext, dataDirectory + DATABASE_NAME, null, DATABASE_VERSION);

        Log.d(TAG, "Created MidaTor Remote Service DB: path=" + dataDirectory + DATABASE_NAME);
    }

    //private method closes database
    private void close(SQLiteDatabase db) {
        if (db != null) {
            try {
                db.close();
            } catch (Throwable cause) {
                Log.w(TAG, "Failed to close database connection", cause);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ");

        sql.append(SERVICE_KEY_TABLE).append("(");
        sql.append(APP_ID_COLUMN).append(" TEXT NOT NULL");
        sql.append(", ").append(APP_HASH_COLUMN).append(" TEXT NOT NULL");
        sql.append(", ").append(USER_ID_COLUMN).append(" TEXT NOT NULL");
        sql.append(", ").append(APP_KEY_COLUMN).append(" BLOB");
        sql.append(", ").append(USER_KEY_COLUMN).append(" BLOB");
        sql.append(", PRIMARY KEY(").append(APP_ID_COLUMN).append(", ").append(APP_HASH_COLUMN);
        sql.append(",").append(USER_ID_COLUMN).append(")");
        sql.append(");");

        db.execSQL(sql.toString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion
                + ", which will clear all old data.");

        db.execSQL("DROP TABLE IF EXISTS " + SERVICE_KEY_TABLE);

        onCreate(db);
    }

    /**
     * Inserts a new record into the database. Note, when a record already exists with
     * the same app ID, same app hash, and same user ID, the new record will replace
     * the existing one.
     *
     * @param record Record to insert.
     * @throws Exception If the record is invalid.
     */
    public void insert(DBRecord record) throws Exception {
        Log.d(TAG, "Starting DB insert: userId=" + record.getUserId()
                + "; appId=" + record.getAppId() + "; appHash=" + record.getAppHash());

        validate(record);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            //This type of insert is specifically for the case where a new user record will replace the old
            //on conflict
            StringBuilder sql = new StringBuilder("INSERT OR REPLACE INTO " + SERVICE_KEY_TABLE + "(");

            sql.append(" ").append(APP_ID_COLUMN);
            sql.append(", ").append(APP_HASH_COLUMN);
            sql.append(", ").append(USER_ID_COLUMN);
            sql.append(", ").append(APP_KEY_COLUMN);
            sql.append(", ").append(USER_KEY_COLUMN);
            sql.append(") VALUES(?,?,?,?,?)");

            SQLiteStatement stmt = db.compileStatement(sql.toString());
            stmt.clearBindings();
            stmt.bindString(1, record.getAppId());
            stmt.bindString(2, record.getAppHash());
            stmt.bindString(3, record.getUserId().toLowerCase());
            stmt.bindBlob(4, record.getAppKey());
            stmt.bindBlob(5, record.getUserKey());
            stmt.executeInsert();
            stmt.close();

            Log.d(TAG, "Finished DB insert: userId=" + record.getUserId()
                    + "; appId=" + record.getAppId() + "; appHash=" + record.getAppHash());
        } finally {
            close(db);
        }
    }

    /**
     * Gets the list of registered users under the supplied application ID and hash.
     *
     * @param appId   App ID to select.
     * @param appHash App hash to select.
     * @return Set of user IDs applicable to the provided filter criteria.
     */
    public Set<String> select(String appId, String appHash) throws Exception {
        Log.d(TAG, "Starting DB select: appId=" + appId + "; appHash=" + appHash);

        validateAppId(appId, appHash);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            StringBuilder sql = new StringBuilder("SELECT ");

            sql.append(USER_ID_COLUMN);
            sql.append(" FROM ").append(SERVICE_KEY_TABLE);
            sql.append(" WHERE ").append(APP_ID_COLUMN).append("=?");
            sql.append(" AND ").append(APP_HASH_COLUMN).append("=?");

            Cursor cursor = db.rawQuery(sql.toString(), new String[]{appId, appHash});
            Set<String> userIds = new TreeSet<>();

            if (cursor.moveToFirst()) {
                do {
                    String userId = cursor.getString(0);

                    userIds.add(userId);

                    Log.d(TAG, "Selected registered user: userId=" + userId
                            + "; appId=" + appId + "; appHash=" + appHash);
                } while (cursor.moveToNext());
            }

            cursor.close();

            Log.d(TAG, "Finished DB records: appId=" + appId + "; appHash=" + appHash);

            return userIds;
        } finally {
            close(db);
        }
    }

    /**
     * Gets the keys for an existing DB record.
     *
     * @param appId   App ID to select.
     * @param appHash App hash to select.
     * @param userId  User ID to select.
     * @return A DB record for the selected row, if the record exists.
     */
    public DBRecord select(String appId, String appHash, String userId) throws Exception {
        Log.d(TAG, "Starting DB select: userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);

        validate(appId, appHash, userId);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            StringBuilder sql = new StringBuilder("SELECT");

            sql.append(" ").append(APP_KEY_COLUMN);
            sql.append(", ").append(USER_KEY_COLUMN);
            sql.append(" FROM ").append(SERVICE_KEY_TABLE);
            sql.append(" WHERE ").append(APP_ID_COLUMN).append("=?");
            sql.append(" AND ").append(APP_HASH_COLUMN).append("=?");
            sql.append(" AND ").append(USER_ID_COLUMN).append("=?");

            Cursor cursor = db.rawQuery(sql.toString(), new String[]{appId, appHash, userId.toLowerCase()});
            DBRecord result = null;

            if (cursor.moveToFirst()) {
                result = new DBRecord(appId, userId);

                result.setAppKey(cursor.getBlob(0));
                result.setUserKey(cursor.getBlob(1));
            }

            cursor.close();

            Log.d(TAG, "Finished DB select: userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);

            return result;
        } finally {
            close(db);
        }
    }

    /**
     * Counts all the records in the database for the given application ID/hash and given user ID.
     *
     * @param appId   App ID to select.
     * @param appHash App hash to select.
     * @param userId  User ID to select.
     * @return A value of 1 indicates the user is registered, a value of zero infers the
     * opposite.
     */
    public int count(String appId, String appHash, String userId) throws Exception {
        Log.d(TAG, "Starting DB count: userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);

        validate(appId, appHash, userId);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            StringBuilder sql = new StringBuilder("SELECT ");

            sql.append("COUNT(").append(USER_ID_COLUMN).append(")");
            sql.append(" FROM ").append(SERVICE_KEY_TABLE);
            sql.append(" WHERE ").append(APP_ID_COLUMN).append("=?");
            sql.append(" AND ").append(APP_HASH_COLUMN).append("=?");
            sql.append(" AND ").append(USER_ID_COLUMN).append("=?");

            Cursor cursor = db.rawQuery(sql.toString(), new String[]{appId, appHash, userId.toLowerCase()});
            int result = 0;

            if (cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }

            cursor.close();

            Log.d(TAG, "Finished DB count: result=" + result
                    + "; userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);

            return result;
        } finally {
            close(db);
        }
    }

    /**
     * Remove the provided user from the long term storage only.
     *
     * @param userId The user to delete.
     */
    public void delete(String userId) throws Exception {
        Log.d(TAG, "Starting DB delete: userId=" + userId);

        validateUserId(userId);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            int affectedRows = db.delete(SERVICE_KEY_TABLE, USER_ID_COLUMN + "=?",
                    new String[]{userId.toLowerCase()});

            Log.d(TAG, "Finished DB delete: affectedRows=" + affectedRows + "; userId=" + userId);
        } finally {
            close(db);
        }
    }

    /**
     * Remove all records from the service DB.
     */
    public void delete() throws Exception {
        Log.d(TAG, "Starting DB delete.");

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            int affectedRows = db.delete(SERVICE_KEY_TABLE, null, null);

            Log.d(TAG, "Finished DB delete: affectedRows=" + affectedRows);
        } finally {
            close(db);
        }
    }

    /**
     * Removes all records applicable to the application ID/hash and user ID.
     *
     * @param appId   App ID to select.
     * @param appHash App hash to select.
     * @param userId  User ID to select.
     */
    public void delete(String appId, String appHash, String userId) throws Exception {
        Log.d(TAG, "Starting DB delete: userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);

        validate(appId, appHash, userId);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            int affectedRows = db.delete(SERVICE_KEY_TABLE,
                    APP_ID_COLUMN + "=? AND " + APP_HASH_COLUMN + "=? AND " + USER_ID_COLUMN + "=?",
                    new String[]{appId, appHash, userId.toLowerCase()});

            Log.d(TAG, "Finished DB delete: affectedRows=" + affectedRows
                    + "; userId=" + userId + "; appId=" + appId + "; appHash=" + appHash);
        } finally {
            close(db);
        }
    }

    /**
     * Removes all records applicable to the application ID/hash.
     *
     * @param appId   App ID to select.
     * @param appHash App hash to select.
     */
    public void delete(String appId, String appHash) throws Exception {
        Log.d(TAG, "Starting DB delete: appId=" + appId + "; appHash=" + appHash);

        validateAppId(appId, appHash);

        SQLiteDatabase db = null;

        try {
            db = getWritableDatabase();

            int affectedRows = db.delete(SERVICE_KEY_TABLE,
                    APP_ID_COLUMN + "=? AND " + APP_HASH_COLUMN + "=?",
                    new String[]{appId, appHash});

            Log.d(TAG, "Finished DB delete: affectedRows=" + affectedRows
                    + "; appId=" + appId + "; appHash=" + appHash);
        } finally {
            close(db);
        }
    }

    //Helper to validate appId and appHash, since there validation steps are the same
    private static void validateAppId(String appId, String appHash) {
        if (appId == null || appId.length() == 0) {
            throw new IllegalArgumentException("App ID is required.");
        }

        if (appHash == null || appHash.length() == 0) {
            throw new IllegalArgumentException("App Hash is required.");
        }
    }

    //helper to validate userId, since the validation steps are the same
    private static void validateUserId(String userId) {
        if (userId == null || userId.length() == 0) {
            throw new IllegalArgumentException("User ID is required.");
        }
    }

    //validates that appId, appHash, and userId are all present and not empty
    private static void validate(String appId, String appHash, String userId) {
        validateUserId(userId);
        validateAppId(appId, appHash);
    }

    //validates that the record is present and that its IDs and keys are all set
    private void validate(DBRecord record) {
        if (record == null) {
            throw new IllegalArgumentException("DB Record is required.");
        }

        validate(record.getAppId(), record.getAppHash(), record.getUserId());

        if (record.getAppKey() == null || record.getAppKey().length == 0) {
            throw new IllegalArgumentException("App Key is required.");
        }

        if (record.getUserKey() == null || record.getUserKey().length == 0) {
            throw new IllegalArgumentException("User Key is required.");
        }
    }

    /**
     * Model class for database record.
     */
    public static class DBRecord {
        private String appId;
        private String appHash;
        private String userId;
        private byte[] appKey;
        private byte[] userKey;

        public DBRecord(String appId, String userId) {
            this.appId = appId;
            this.userId = userId;
        }

        /**
         * Recommended constructor for database field class, to ensure that all fields
         * are supplied.
         *
         * @param appId   App ID to select.
         * @param appHash App hash to select.
         * @param userId  User ID to select.
         * @param appKey  The application part of the end to end encryption scheme.
         * @param userKey The user part of the end to end encryption scheme.
         */
        public DBRecord(String appId, String appHash, String userId, byte[] appKey, byte[] userKey) {
            this.appId = appId;
            this.appHash = appHash;
            this.userId = userId;
            this.appKey = appKey;
            this.userKey = userKey;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getAppHash() {
            return appHash;
        }

        public void setAppHash(String appHash) {
            this.appHash = appHash;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public byte[] getAppKey() {
            return appKey;
        }

        public void setAppKey(byte[] appKey) {
            this.appKey = appKey;
        }

        public byte[] getUserKey() {
            return userKey;
        }

        public void setUserKey(byte[] userKey) {
            this.userKey = userKey;
        }
    }
}
