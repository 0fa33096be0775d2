/*
 * Keeps a SQLite record of captured photos and videos (table files) and of per-file cloud upload
 * progress (table filesCloud), through one writable connection shared by the whole process via
 * getInstance. Callers insert rows with insertFile and insertCloudFile, move files through upload
 * states with setUploadCode and the field update helpers, and read them back through cursors or
 * aggregate counts and sums. Returned cursors are never closed here, so the caller closes them.
 * Some are already positioned on their first row and others are not. The browsing queries share
 * buildFilterClause, which turns a filter name into a WHERE fragment.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FileDatabase extends SQLiteOpenHelper {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static FileDatabase instance;
    /**
     * Opened once in the constructor so that every method can use it directly without reopening.
     */
    private SQLiteDatabase database = null;

    private FileDatabase(Context context) {
        // A fresh install runs onCreate. An existing database with a lower stored version runs
        // onUpgrade with that old version.
        super(context, "voyager", null, 7);
        // Opening here runs onCreate or onUpgrade at construction time, so the schema is current
        // before any query.
        database = getWritableDatabase();
    }

    public static synchronized FileDatabase getInstance(Context context) {
        // The application context is used so the long-lived singleton keeps no Activity alive.
        Context acontext = context.getApplicationContext();
        // Once the instance exists, the context argument of later calls is ignored.
        if (instance == null) instance = new FileDatabase(acontext);
        return instance;
    }

    /**
     * Returns true only if a row was removed. A delete that throws is retried once after 500 ms,
     * and a second failure returns false.
     */
    public boolean deleteFile(long fileId) {
        try {
            return database.delete("files", "fileId=" + fileId, null) > 0;
        } catch (Exception e) {
            try {
                // An interruption is swallowed, and the retry still runs.
                Thread.sleep(500);
            } catch (InterruptedException e2) {
            }
            try {
                return database.delete("files", "fileId=" + fileId, null) > 0;
            } catch (Exception e2) {
            }
            return false;
        }
    }

    /**
     * Gives the upload queue, oldest first: rows whose uploadCode is 2, 8 or -1. hasPendingUploads
     * tests the same three codes, so the two lists must change together.
     */
    public Cursor queryUploadQueue() {
        String query = "SELECT fileId, fileType, uploadDest, filePath, fileName FROM files "
                + " WHERE uploadCode=2"
                + " OR uploadCode=8"
                + " OR uploadCode=-1"
                + " ORDER BY timestamp";
        Cursor c = database.rawQuery(query, null);
        // On an empty result moveToFirst fails and the cursor has zero rows, so callers check the
        // count before reading.
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Returns the whole row for one fileId, positioned on it if it exists.
     */
    public Cursor queryFile(long fileId) {
        String query = "SELECT * FROM files WHERE fileId = " + fileId;
        Cursor c = database.rawQuery(query, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Looks up a filesCloud row by its own id. queryCloudFileByFileId below looks one up by the
     * files row it belongs to.
     */
    public Cursor queryCloudFileById(long id) {
        String query = "SELECT * FROM filesCloud WHERE id = " + id;
        Cursor c = database.rawQuery(query, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    public Cursor queryCloudFileByFileId(long fileId) {
        String query = "SELECT * FROM filesCloud WHERE fileId = " + fileId;
        Cursor c = database.rawQuery(query, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the current schema in one step, already holding every column that onUpgrade adds,
        // so no upgrade step runs on a fresh install.
        db.execSQL("create table files (fileId integer primary key autoincrement, fileType integer not null, "
                + "setNr integer not null, size integer not null, res text not null, length integer not null, "
                + "uploadDest text not null, uploadCode integer not null, "
                + "previousUploadCode integer not null, "
                + "gps integer not null, bookmark integer not null, filePath text not null, "
                + "fileName text not null, location text not null, "
                + "title text not null, descr text not null, "
                + "endLat real not null, endLon real not null, "
                + "latSeq text not null, lonSeq text not null, speedSeq text not null, elevSeq text not null, "
                + "accelxSeq text not null, accelySeq text not null, accelzSeq text not null, degreeSeq text not null, "
                + "thumbId integer not null, mediaUri text not null, srtUri text not null, "
                + "timestamp integer not null"
                + " );");

        // Every column has a default, which lets insertCloudFile supply only fileId, statusCode
        // and lastActivityTime.
        db.execSQL("create table filesCloud (id integer primary key autoincrement, fileId integer not null default 0, "
                + "uploadId text not null default '', uploadedBytes integer not null default 0, uploadedParts integer not null default 0, "
                + "statusCode integer not null default 0, statusExtra text not null default '', "
                + "nextUploadTime integer not null default 0, lastActivityTime integer not null default 0"
                + " );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppUtil.log("Upgrading DB from " + oldVersion + " to " + newVersion);
        // cases fall through so every later upgrade step is applied too
        switch (oldVersion) {
            // Example: upgrading from version 4 enters case 4 and adds previousUploadCode. It then
            // falls into case 5, which creates filesCloud, and into case 6, which adds uploadDest.
            case 1:
                // SQLite accepts an added NOT NULL column only with a non-null default, which
                // existing rows then take.
                db.execSQL("alter table files ADD latSeq text not null default '';");
                db.execSQL("alter table files ADD lonSeq text not null default '';");
                db.execSQL("alter table files ADD speedSeq text not null default '';");
                db.execSQL("alter table files ADD elevSeq text not null default '';");
            case 2:
                db.execSQL("alter table files ADD accelxSeq text not null default '';");
                db.execSQL("alter table files ADD accelySeq text not null default '';");
                db.execSQL("alter table files ADD accelzSeq text not null default '';");
                db.execSQL("alter table files ADD degreeSeq text not null default '';");
            case 3:
                db.execSQL("alter table files ADD mediaUri text not null default '';");
                db.execSQL("alter table files ADD srtUri text not null default '';");
            case 4:
                db.execSQL("alter table files ADD previousUploadCode integer not null default 0;");
            case 5:
                // This definition must stay identical to the one in onCreate, or upgraded and
                // fresh installs would differ.
                db.execSQL("create table filesCloud (id integer primary key autoincrement, fileId integer not null default 0, "
                        + "uploadId text not null default '', uploadedBytes integer not null default 0, uploadedParts integer not null default 0, "
                        + "statusCode integer not null default 0, statusExtra text not null default '', "
                        + "nextUploadTime integer not null default 0, lastActivityTime integer not null default 0"
                        + " );");
            case 6:
                db.execSQL("alter table files ADD uploadDest text not null default '';");
            // Version 7 and later need no step.
            default:
                break;
        }
    }

    /**
     * Returns the size of the newest file of the given type in whole megabytes, rounded up, or 0
     * when there is none.
     */
    public int getLastFileSizeMb(int fileType) {
        String query = "SELECT size FROM files WHERE fileType=" + fileType
                + " ORDER BY timestamp DESC LIMIT 1";
        Cursor f = database.rawQuery(query, null);
        if (f == null) return 0;
        if (!f.moveToFirst()) {
            f.close();
            return 0;
        }
        long bytes = f.getLong(0);
        f.close();
        // Example: 1,572,864 bytes is 1.5 MB, which is returned as 2.
        return (int) Math.ceil(bytes / (double) (1024 * 1024));
    }

    /**
     * Fills every NOT NULL column. Fields not passed start empty or zero, and the new fileId is
     * returned, or -1 if the insert fails.
     */
    public long insertFile(int setNr, String res, int lengthSecs, int fileType, long size, String filePath,
                           String fileName, String title, int gps, int uploadCode,
                           String latSeq, String lonSeq, String speedSeq, String elevSeq,
                           String accelxSeq, String accelySeq, String accelzSeq, String degreeSeq,
                           String mediaUri) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("fileType", fileType);
        initialValues.put("setNr", setNr);
        initialValues.put("size", size);
        initialValues.put("res", res);
        initialValues.put("length", lengthSecs);
        initialValues.put("uploadDest", "");
        initialValues.put("uploadCode", uploadCode);
        // previousUploadCode starts equal to uploadCode, so setUploadCode's saved value is defined
        // from the first change.
        initialValues.put("previousUploadCode", uploadCode);
        initialValues.put("gps", gps);
        initialValues.put("bookmark", 0);
        initialValues.put("filePath", filePath);
        initialValues.put("fileName", fileName);
        initialValues.put("location", "");
        initialValues.put("title", title);
        initialValues.put("descr", "");
        initialValues.put("endLat", "");
        initialValues.put("endLon", "");
        initialValues.put("latSeq", latSeq);
        initialValues.put("lonSeq", lonSeq);
        initialValues.put("speedSeq", speedSeq);
        initialValues.put("elevSeq", elevSeq);
        initialValues.put("accelxSeq", accelxSeq);
        initialValues.put("accelySeq", accelySeq);
        initialValues.put("accelzSeq", accelzSeq);
        initialValues.put("degreeSeq", degreeSeq);
        initialValues.put("thumbId", 0);
        initialValues.put("mediaUri", mediaUri);
        initialValues.put("srtUri", "");
        // The creation time in milliseconds is the order key for the upload queue,
        // getLastFileSizeMb, getEstimatedLastMinutes and queryNeighbor.
        initialValues.put("timestamp", System.currentTimeMillis());
        return database.insert("files", null, initialValues);
    }

    /**
     * Empties both tables but keeps their schema.
     */
    public void clearAll() {
        database.delete("files", null, null);
        database.delete("filesCloud", null, null);
    }

    /**
     * Photos (type 1) and videos (types 2 and 3) are numbered separately. The next number is the
     * highest existing one plus one.
     */
    public int nextSetNr(int fileType) {
        int setNr = 0;
        String query = "SELECT MAX(setNr) FROM files WHERE "
                + (fileType == 1 ? "fileType=1"
                : "fileType=2 OR fileType=3");
        Cursor c = database.rawQuery(query, null);
        if (c != null) {
            if (c.moveToFirst()) {
                setNr = c.getInt(0);
                setNr++;
            }
        }
        if (c != null) c.close();
        // set numbers start at 1000000
        if (setNr <= 1) setNr = 1000000;
        return setNr;
    }

    /**
     * The name is bound as a parameter. The cursor is positioned on the first match.
     */
    public Cursor queryByFileName(String fileName) {
        Cursor c = database.rawQuery("SELECT * FROM files WHERE fileName=?",
                new String[]{fileName});
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Gives one row per folder under the storage prefix, with its file count and total bytes,
     * limited by the filter. A % or _ inside storage still acts as a LIKE wildcard.
     */
    public Cursor queryFileGroups(String storage, String filter, long afterTime) {
        String query = "SELECT filePath, COUNT(*), SUM(size) "
                + "FROM files WHERE filePath LIKE ? AND "
                + "(" + buildFilterClause(filter, afterTime) + ") GROUP BY filePath";
        return database.rawQuery(query, new String[]{storage + "%"});
    }

    /**
     * Estimates the megabytes per minute of recording from the newest video. It returns 1 when
     * there is no video or its length is not positive.
     */
    public int getEstimatedLastMinutes() {
        Cursor c = database.rawQuery("SELECT size, length FROM files"
                + " WHERE fileType=2 OR fileType=3"
                + " ORDER BY timestamp DESC LIMIT 1", null);
        if (c == null) return 1;
        if (!c.moveToFirst()) {
            c.close();
            return 1;
        }
        long bytes = c.getLong(0);
        long seconds = c.getLong(1);
        c.close();
        if (seconds <= 0) return 1;
        // The size is rounded up to whole megabytes before dividing, so the rate is rounded up
        // twice. Example: 100,000,000 bytes gives 96 MB, and over 90 s that is 96*60/90 = 64.
        double mb = (int) Math.ceil(bytes / (double) (1024 * 1024));
        return (int) Math.ceil(mb * 60 / (double) seconds);
    }

    /**
     * True if any row has this exact name. The cursor is closed on both paths.
     */
    public boolean existsByFileName(String fileName) {
        Cursor c = database.rawQuery("SELECT fileId FROM files WHERE fileName=?", new String[]{fileName});
        if (c == null) return false;
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Returns -1 if the count cannot be read.
     */
    public int countFiles(int fileType) {
        String filter = "WHERE fileType=" + fileType;
        // 4 counts all videos, 5 counts all files
        if (fileType == 4) filter = "WHERE fileType=2 OR fileType=3";
        else if (fileType == 5) filter = "";
        String query = "SELECT COUNT(*) FROM files " + filter;
        Cursor c = database.rawQuery(query, null);
        if (c == null) return -1;
        if (!c.moveToFirst()) {
            c.close();
            return -1;
        }
        int count = c.getInt(0);
        c.close();
        return count;
    }

    /**
     * Removes every filesCloud row for this fileId, since fileId is not unique there. Returns
     * false if none matched or the delete threw.
     */
    public boolean deleteCloudFile(long fileId) {
        try {
            return 0 < database.delete("filesCloud", "fileId=" + fileId, null);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gives every file under the storage prefix. The cursor is not positioned.
     */
    public Cursor queryByPathPrefix(String storage) {
        String query = "SELECT fileId, filePath, fileName, mediaUri FROM files "
                + "WHERE filePath LIKE ?";
        return database.rawQuery(query, new String[]{storage + "%"});
    }

    /**
     * Gives the files in exactly this folder that pass the filter, ordered by file name
     * descending.
     */
    public Cursor queryByPathAndFilter(String filePath, String filter, long afterTime) {
        String query = "SELECT * FROM files "
                + "WHERE filePath=? AND (" + buildFilterClause(filter, afterTime)
                + ") ORDER BY fileName DESC";
        return database.rawQuery(query, new String[]{filePath});
    }

    /**
     * Finds the one file of the same media kind next to afterTime: "left" gives the latest earlier
     * file, and any other direction the earliest later one. Any mediaType other than "photo"
     * counts as video.
     */
    public Cursor queryNeighbor(String mediaType, String direction, String filter, long afterTime) {
        String typeFilter = "";
        if (mediaType.equals("photo")) typeFilter += "fileType=1 AND ";
        else typeFilter += "(fileType=2 OR fileType=3) AND ";

        String timeFilter;
        String tailSql;
        if (direction.equals("left")) {
            // The comparisons are strict, so a file stamped exactly afterTime is never its own
            // neighbor.
            timeFilter = typeFilter + "timestamp<" + afterTime + " AND ";
            tailSql = "DESC";
        } else {
            timeFilter = typeFilter + "timestamp>" + afterTime + " AND ";
            tailSql = "ASC";
        }
        String query = "SELECT * FROM files WHERE " + timeFilter + "("
                + buildFilterClause(filter, afterTime) + ") "
                + "ORDER BY timestamp " + tailSql + " LIMIT 1 ";
        Cursor c = database.rawQuery(query, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * Gives at most limit files of one type, oldest first.
     */
    public Cursor queryByTypeLimit(int fileType, int limit) {
        String query = "SELECT fileId, filePath, fileName FROM files "
                + "WHERE fileType=" + fileType + " ORDER BY timestamp LIMIT " + limit;
        return database.rawQuery(query, null);
    }

    /**
     * Gives at most two type-3 files of one set, file names descending.
     */
    public Cursor querySetFiles(int setNr) {
        String query = "SELECT fileId, size, filePath, fileName, uploadCode, mediaUri FROM files "
                + " WHERE fileType=3 AND setNr=" + setNr + " ORDER BY fileName DESC LIMIT 2";
        return database.rawQuery(query, null);
    }

    /**
     * Tests the same upload codes as queryUploadQueue, without keeping the cursor.
     */
    public boolean hasPendingUploads() {
        Cursor c = database.rawQuery("SELECT fileId FROM files "
                + " WHERE uploadCode=2"
                + " OR uploadCode=8"
                + " OR uploadCode=-1", null);
        if (c == null) return false;
        if (c.getCount() > 0) {
            c.close();
            return true;
        }
        c.close();
        return false;
    }

    /**
     * Totals file sizes under the storage prefix; type 5 means all types. "KB" and "MB" divide by
     * 1024 and 1024², and any other unit leaves bytes.
     */
    public long sumSize(String storage, int fileType, String unit) {
        String filter = "WHERE filePath LIKE ?";
        String query = "SELECT SUM(size) FROM files " + filter
                + (fileType == 5 ? "" : " AND fileType=" + fileType);
        Cursor c = database.rawQuery(query, new String[]{storage + "%"});
        if (c == null) return 0;
        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }
        long bytes = c.getLong(0);
        c.close();
        long factor = 1;
        if (unit.equals("KB")) factor = 1024;
        else if (unit.equals("MB")) factor = 1024 * 1024;
        // The result is rounded up. Example: 1,500 bytes in KB is 1.46, returned as 2. SUM over no
        // rows is NULL and reads as 0.
        return (long) Math.ceil(bytes / (double) factor);
    }

    public int sumLengthMinutes(String storage, int fileType) {
        String query = "SELECT SUM(length) FROM files WHERE filePath LIKE ? AND fileType=" + fileType;
        Cursor c = database.rawQuery(query, new String[]{storage + "%"});
        if (c == null) return 0;
        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }
        int seconds = c.getInt(0);
        c.close();
        // Seconds are rounded up to whole minutes. Example: 61 s gives 2.
        return (int) Math.ceil(seconds / (double) 60);
    }

    /**
     * Changes type and folder together, for example when a file is moved to another category. True
     * if the row exists.
     */
    public boolean updateFileTypeAndPath(long fileId, int newFileType, String newPath) {
        ContentValues vals = new ContentValues();
        vals.put("fileType", newFileType);
        vals.put("filePath", newPath);
        return 0 < database.update("files", vals, "fileId=" + fileId, null);
    }

    public boolean setUploadCode(long fileId, int uploadCode) {
        // The current code is saved before it is overwritten; reversing the two steps would store
        // the new code in both columns. Example: 2 set to 0 leaves previousUploadCode 2 and
        // uploadCode 0.
        String query = "UPDATE files SET previousUploadCode = uploadCode WHERE fileId = " + fileId;
        database.execSQL(query);
        ContentValues vals = new ContentValues();
        vals.put("uploadCode", uploadCode);
        return 0 < database.update("files", vals, "fileId=" + fileId, null);
    }

    /**
     * Maps a filter name to a WHERE fragment. Any unrecognized name yields "1", which matches
     * every row.
     */
    private String buildFilterClause(String filter, long afterTime) {
        String filterSQL = "1";
        if (filter.equals("files_nearby")) {
            // The start time is timestamp minus length in seconds times 1000. A file matches when
            // its start lies within 600000 ms (ten minutes) of afterTime on either side. A start
            // equal to afterTime fails both strict branches.
            filterSQL = "((timestamp - 1000*length < " + afterTime + " AND timestamp - 1000*length + 600000 > " + afterTime + ") "
                    + "OR (timestamp - 1000*length > " + afterTime + " AND timestamp - 1000*length - 600000 < " + afterTime + "))";
        } else if (filter.equals("files_video")) {
            filterSQL = "(fileType=2 OR fileType=3)";
        } else if (filter.equals("files_video_rescue")) {
            filterSQL = "fileType=2";
        } else if (filter.equals("files_photo")) {
            filterSQL = "fileType=1";
        } else if (filter.equals("files_bm_video")) {
            filterSQL = "bookmark=1 AND (fileType=2 OR fileType=3)";
        } else if (filter.equals("files_bm_photo")) {
            filterSQL = "bookmark=1 AND fileType=1";
        } else if (filter.equals("files_bm_all")) {
            filterSQL = "bookmark=1";
        } else if (filter.equals("files_nobm")) {
            filterSQL = "bookmark=0";
        } else if (filter.equals("files_gps_all")) {
            filterSQL = "gps=1";
        } else if (filter.equals("files_lookup_loc")) {
            filterSQL = "gps=1 AND location=\"\"";
        } else if (filter.equals("files_title")) {
            filterSQL = "title!=\"\"";
        } else if (filter.equals("files_descr")) {
            filterSQL = "descr!=\"\"";
        } else if (filter.equals("files_upload")) {
            filterSQL = "uploadCode=0";
        } else if (filter.equals("files_upload_err")) {
            // Matches any code other than 0, 1 and 2, which includes the queued codes 8 and -1.
            filterSQL = "uploadCode!=2"
                    + " AND uploadCode!=0 AND uploadCode!=1";
        }
        return filterSQL;
    }

    /**
     * Table and column names are placed in the statement as given, so callers pass real names.
     * filesCloud rows also get a fresh lastActivityTime. True if a row changed.
     */
    public boolean updateStringField(String table, String idColumn, long id, String column,
                                     String value) {
        ContentValues vals = new ContentValues();
        // Stored values lose leading and trailing whitespace, so "  " becomes empty.
        vals.put(column, value.trim()); // trim!
        if ("filesCloud".equals(table)) vals.put("lastActivityTime", System.currentTimeMillis());
        return 0 < database.update(table, vals, idColumn + "=" + id, null);
    }

    /**
     * Same as updateStringField for numbers, without trimming.
     */
    public boolean updateLongField(String table, String idColumn, long id, String column,
                                   long value) {
        ContentValues vals = new ContentValues();
        vals.put(column, value);
        if ("filesCloud".equals(table)) vals.put("lastActivityTime", System.currentTimeMillis());
        return 0 < database.update(table, vals, idColumn + "=" + id, null);
    }

    /**
     * Starts a cloud record in status 1 for one file. The other columns take their defaults, and
     * the new id is returned.
     */
    public long insertCloudFile(long fileId) {
        ContentValues vals = new ContentValues();
        vals.put("fileId", fileId);
        vals.put("statusCode", 1);
        vals.put("lastActivityTime", System.currentTimeMillis());
        return database.insert("filesCloud", null, vals);
    }

    /**
     * Overwrites the stored totals rather than adding to them, so callers pass running totals.
     */
    public boolean updateCloudProgress(long id, long totalSentBytes, int sentParts) {
        ContentValues vals = new ContentValues();
        vals.put("uploadedBytes", totalSentBytes);
        vals.put("uploadedParts", sentParts);
        vals.put("lastActivityTime", System.currentTimeMillis());
        return 0 < database.update("filesCloud", vals, "id=" + id, null);
    }

}
