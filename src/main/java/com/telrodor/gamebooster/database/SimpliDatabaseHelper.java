/*
 * Stores four kinds of app data in one SQLite database, one table per DataRequestType, and
 * converts rows to and from model objects. Writes go through toContentValues, or
 * toContentValuesList for batches, which turn an object into column values. Reads go through
 * readObject, which turns a cursor row back into an object and puts the table's autoincrement key
 * on it so later update and delete calls can find that row. The synchronized public methods each
 * open the database, do one operation and close it; on failure they close, wait through
 * DeviceUtils.waitWhileAlive and call themselves again with one fewer retry. Tables are created by
 * onCreate for a new file or on demand by ensureTable, and a version change drops and rebuilds
 * every table.
 */
package com.telrodor.gamebooster.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrodor.gamebooster.CPU.CpuStats;
import com.telrodor.gamebooster.CPU.ProcessEntry;
import com.telrodor.gamebooster.NewsItem;
import com.telrodor.gamebooster.NewsStatus;
import com.telrodor.gamebooster.ProcessRecord;
import com.telrodor.gamebooster.Tiles.AndroidSystemBooster.ProcessSummary;
import com.telrodor.gamebooster.eventbus.EventPoster;

import java.util.ArrayList;

/**
 * All stored state lives in the database file. The helper has no fields beyond what
 * SQLiteOpenHelper holds, and its synchronized methods take turns on the one handle that class
 * caches.
 */
public class SimpliDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Opens the database named "simpliDatabase" at schema version 2. Raising that number makes the
     * framework call onUpgrade on the next open, which drops every table, so stored rows do not
     * survive the change.
     */
    public SimpliDatabaseHelper(Context paramContext) {
        super(paramContext, "simpliDatabase", null, 2);
    }

    /**
     * Never throws. A null or already closed handle is skipped, so callers can call this on every
     * exit path, even when opening failed.
     */
    // Each public call opens the helper's one database handle and closes it again, so the calls
    // are synchronized: tasks on several threads share a helper, and one closing the handle would
    // end another's query.
    private void closeDatabase(SQLiteDatabase paramSQLiteDatabase) {
        try {
            if ((paramSQLiteDatabase != null) && (paramSQLiteDatabase.isOpen())) {
                paramSQLiteDatabase.close();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Looks the name up in sqlite_master, where SQLite lists every table it holds; any matching
     * row means the table exists and an empty name matches none. The name is spliced into the SQL
     * text, so it has to be one of the fixed table names used in this class.
     */
    private boolean tableExists(SQLiteDatabase paramSQLiteDatabase, String tableName) {
        Cursor localCursor = paramSQLiteDatabase.rawQuery("SELECT * FROM sqlite_master WHERE type = 'table' AND name = '" + tableName + "'", null);
        if (localCursor != null) {
            if (localCursor.getCount() > 0) {
                localCursor.close();
                return true;
            }
            localCursor.close();
        }
        return false;
    }

    /**
     * Each statement uses CREATE TABLE IF NOT EXISTS, so the schema is untouched when the table is
     * already there. The MAINTABLE insert, though, runs on every call, so this is only reached for
     * a new table: from onCreate, or from ensureTable after tableExists said no. A type with no
     * branch creates nothing.
     */
    private void createTable(SQLiteDatabase paramSQLiteDatabase, DataRequestType paramDataRequestType) {
        if (paramDataRequestType == DataRequestType.CPUDATA) {
            // These column names must match the names readObject, toContentValues and
            // toContentValuesList use. Cursor.getColumnIndex returns -1 for a name the table
            // lacks.
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS cpu_service_data (dataId INTEGER PRIMARY KEY AUTOINCREMENT, appName TEXT, cpuTime LONG, systemCpuTime LONG, lastCpuTime LONG, cpuAdaptTime LONG, averageInstallationCpuTime FLOAT, averageInstallationCounter LONG, averageRestartCpuTime FLOAT, averageRestartCounter LONG, chargingCpuTime LONG, chargingTotalCpuTime LONG, activeCpuTime FLOAT, lastMinuteActiveCpuTime FLOAT, lastMinuteActiveSystemCpuTime FLOAT, lastTimestamp LONG, timestamp LONG, chargingBatteryLevel FLOAT, chargingTimestamp LONG);");
            return;
        }
        if (paramDataRequestType == DataRequestType.PROCESSRESTARTLIST) {
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS process_restart_list (processRestartId INTEGER PRIMARY KEY AUTOINCREMENT, packageName TEXT, maxValue INTEGER);");
            return;
        }
        if (paramDataRequestType == DataRequestType.NEWSFEED) {
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS newsfeeds (newsfeedId INTEGER PRIMARY KEY AUTOINCREMENT, newsfeedHash TEXT, title TEXT, nId INTEGER, text TEXT, btnText TEXT, btnTextColor INTEGER, btnColor INTEGER, url TEXT, imageUrl TEXT, image BLOB, endDate TEXT, actionDate LONG, actionState INTEGER);");
            return;
        }
        if (paramDataRequestType == DataRequestType.MAINTABLE) {
            // The insert that follows passes retry count 5 and goes through toContentValues, so
            // the default row holds whatever a fresh ProcessRecord reports from its getters.
            paramSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS main_table (mainId INTEGER PRIMARY KEY AUTOINCREMENT, boostCount INTEGER, crashCount LONG, isRatingShown BOOLEAN, lastAppVersion TEXT, lastNewsfeedCheck LONG, lastAppUsage LONG, reportAnalyticsData BOOLEAN, campaign TEXT, isAutoBoost BOOLEAN);");
            // the main table always starts with one default row
            insertRow(paramSQLiteDatabase, new ProcessRecord(), DataRequestType.MAINTABLE, 5);
        }
    }

    /**
     * Builds the values before inserting, so an object of the wrong class for the type fails with
     * a ClassCastException and lands in the catch. The second argument to insert names the column
     * that gets NULL when the values are empty; each is the table's INTEGER PRIMARY KEY, for which
     * NULL makes SQLite assign the next id.
     */
    private void insertRow(SQLiteDatabase paramSQLiteDatabase, Object paramObject, DataRequestType paramDataRequestType, int retryCount) {
        try {
            ContentValues localContentValues = toContentValues(paramObject, paramDataRequestType);
            switch (paramDataRequestType) {
                case CPUDATA:
                    paramSQLiteDatabase.insert("cpu_service_data", "dataId", localContentValues);
                    break;
                case PROCESSRESTARTLIST:
                    paramSQLiteDatabase.insert("process_restart_list", "processRestartId", localContentValues);
                    break;
                case NEWSFEED:
                    paramSQLiteDatabase.insert("newsfeeds", "newsfeedId", localContentValues);
                    break;
                case MAINTABLE:
                    paramSQLiteDatabase.insert("main_table", "mainId", localContentValues);
                    break;
                default:
                    break;
            }
        } catch (Exception localException) {
            // SQLiteDatabase.insert reports SQL errors by returning -1 rather than throwing, so
            // this catch mainly sees failures while building the values. With retryCount 1,
            // remaining is 0 and nothing is inserted. Java monitors are reentrant, so calling the
            // synchronized saveObject from a thread already holding this helper's lock does not
            // block.
            int remaining = retryCount - 1;
            if ((remaining > 0) && (DeviceUtils.waitWhileAlive(500, 125))) {
                saveObject(paramObject, paramDataRequestType, remaining);
            }
        }
    }

    /**
     * Fills a fresh model object from the cursor's current row, finding columns by name so the
     * SELECT * column order does not matter. The autoincrement key lands in setPid, setPriority,
     * setId or setProcessCount. deleteObject, updateObject and updateObjects read it back from the
     * matching getter to build their WHERE clause, so an object needs that key before it can be
     * updated or deleted. Returns null for a type with no branch.
     */
    private Object readObject(Cursor paramCursor, DataRequestType paramDataRequestType) {
        Object localObject;
        if (paramDataRequestType == DataRequestType.CPUDATA) {
            ProcessEntry localProcessEntry = new ProcessEntry();
            localObject = localProcessEntry;
            localProcessEntry.setPid(paramCursor.getInt(paramCursor.getColumnIndex("dataId")));
            localProcessEntry.setName(paramCursor.getString(paramCursor.getColumnIndex("appName")));
            // Several columns feed setters with other names, such as chargingBatteryLevel into
            // setCpuPercent and chargingTimestamp into setLastTime. toContentValues writes the
            // same pairs back the other way, so the two mappings have to change together.
            localProcessEntry.setCpuPercent(paramCursor.getFloat(paramCursor.getColumnIndex("chargingBatteryLevel")));
            localProcessEntry.setLastTime(paramCursor.getLong(paramCursor.getColumnIndex("chargingTimestamp")));
            CpuStats localCpuStats = new CpuStats();
            localCpuStats.setTotalTicks(paramCursor.getLong(paramCursor.getColumnIndex("cpuTime")));
            localCpuStats.setPrevIdleTicks(paramCursor.getLong(paramCursor.getColumnIndex("systemCpuTime")));
            localCpuStats.setPrevTotalTicks(paramCursor.getLong(paramCursor.getColumnIndex("lastCpuTime")));
            localCpuStats.setIdleTicks(paramCursor.getLong(paramCursor.getColumnIndex("cpuAdaptTime")));
            localCpuStats.setSmoothedUsage(paramCursor.getFloat(paramCursor.getColumnIndex("averageInstallationCpuTime")));
            localCpuStats.setSampleCount(paramCursor.getLong(paramCursor.getColumnIndex("averageInstallationCounter")));
            localCpuStats.setAvgUsage(paramCursor.getFloat(paramCursor.getColumnIndex("averageRestartCpuTime")));
            localCpuStats.setAvgSampleCount(paramCursor.getLong(paramCursor.getColumnIndex("averageRestartCounter")));
            localCpuStats.setSnapshotTicks(paramCursor.getLong(paramCursor.getColumnIndex("chargingCpuTime")));
            localCpuStats.setAccumulatedTicks(paramCursor.getLong(paramCursor.getColumnIndex("chargingTotalCpuTime")));
            localCpuStats.setUsageDelta(paramCursor.getFloat(paramCursor.getColumnIndex("activeCpuTime")));
            localCpuStats.setUsagePercent(paramCursor.getFloat(paramCursor.getColumnIndex("lastMinuteActiveCpuTime")));
            localCpuStats.setUsagePerMinute(paramCursor.getFloat(paramCursor.getColumnIndex("lastMinuteActiveSystemCpuTime")));
            localCpuStats.setCurrentTime(paramCursor.getLong(paramCursor.getColumnIndex("timestamp")));
            localCpuStats.setPreviousTime(paramCursor.getLong(paramCursor.getColumnIndex("lastTimestamp")));
            localProcessEntry.setStats(localCpuStats);
        } else if (paramDataRequestType == DataRequestType.PROCESSRESTARTLIST) {
            ProcessSummary localProcessSummary = new ProcessSummary();
            localObject = localProcessSummary;
            // processRestartId, the row key, is kept through setPriority, and getPriority supplies
            // it again for updates and deletes.
            localProcessSummary.setPriority(paramCursor.getInt(paramCursor.getColumnIndex("processRestartId")));
            localProcessSummary.setLabel(paramCursor.getString(paramCursor.getColumnIndex("packageName")));
            localProcessSummary.setCount(paramCursor.getInt(paramCursor.getColumnIndex("maxValue")));
        } else if (paramDataRequestType == DataRequestType.NEWSFEED) {
            NewsItem localNewsItem = new NewsItem();
            localObject = localNewsItem;
            localNewsItem.setId(paramCursor.getInt(paramCursor.getColumnIndex("newsfeedId")));
            localNewsItem.setNid(paramCursor.getString(paramCursor.getColumnIndex("newsfeedHash")));
            localNewsItem.setTitle(paramCursor.getString(paramCursor.getColumnIndex("title")));
            localNewsItem.setNidValue(paramCursor.getInt(paramCursor.getColumnIndex("nId")));
            localNewsItem.setText(paramCursor.getString(paramCursor.getColumnIndex("text")));
            localNewsItem.setButtonText(paramCursor.getString(paramCursor.getColumnIndex("btnText")));
            localNewsItem.setColorFg(paramCursor.getInt(paramCursor.getColumnIndex("btnTextColor")));
            localNewsItem.setColorBg(paramCursor.getInt(paramCursor.getColumnIndex("btnColor")));
            localNewsItem.setUrl(paramCursor.getString(paramCursor.getColumnIndex("url")));
            localNewsItem.setImageUrl(paramCursor.getString(paramCursor.getColumnIndex("imageUrl")));
            localNewsItem.setImageBytes(paramCursor.getBlob(paramCursor.getColumnIndex("image")));
            localNewsItem.setEndDate(paramCursor.getString(paramCursor.getColumnIndex("endDate")));
            localNewsItem.setTimestamp(paramCursor.getLong(paramCursor.getColumnIndex("actionDate")));
            // actionState holds the enum's ordinal as written by toContentValues. For example, a
            // status with ordinal 2 is stored as 2 and read back as NewsStatus.values()[2].
            // Reordering or removing NewsStatus constants changes what stored rows mean, and a
            // stored number past the end throws ArrayIndexOutOfBoundsException.
            localNewsItem.setStatus(NewsStatus.values()[paramCursor.getInt(paramCursor.getColumnIndex("actionState"))]);
        } else if (paramDataRequestType == DataRequestType.MAINTABLE) {
            ProcessRecord localProcessRecord = new ProcessRecord();
            // mainId, the row key, goes into setProcessCount; updateObject and deleteObject read
            // it back through getProcessCount.
            localProcessRecord.setProcessCount(paramCursor.getInt(paramCursor.getColumnIndex("mainId")));
            localProcessRecord.setBoostCount(paramCursor.getInt(paramCursor.getColumnIndex("boostCount")));
            localProcessRecord.setTimestamp(paramCursor.getLong(paramCursor.getColumnIndex("crashCount")));
            // ContentValues stores a Boolean as the integer 1 or 0, so any value above zero reads
            // as true. A flag written as true comes back as 1, and 1 > 0 gives true.
            localProcessRecord.setFlagged(paramCursor.getInt(paramCursor.getColumnIndex("isRatingShown")) > 0);
            localProcessRecord.setLabel(paramCursor.getString(paramCursor.getColumnIndex("lastAppVersion")));
            localProcessRecord.setLastSeen(paramCursor.getLong(paramCursor.getColumnIndex("lastNewsfeedCheck")));
            localProcessRecord.setFirstSeen(paramCursor.getLong(paramCursor.getColumnIndex("lastAppUsage")));
            localProcessRecord.setEnabled(paramCursor.getInt(paramCursor.getColumnIndex("reportAnalyticsData")) > 0);
            localProcessRecord.setTitle(paramCursor.getString(paramCursor.getColumnIndex("campaign")));
            localProcessRecord.setPinned(paramCursor.getInt(paramCursor.getColumnIndex("isAutoBoost")) > 0);
            localObject = localProcessRecord;
        } else {
            localObject = null;
        }
        return localObject;
    }

    /**
     * Leaves out each table's id column, so an insert gets a new autoincrement key and an update
     * never rewrites the key it matched on. The object must be of the class the type expects, or
     * the cast throws; a NewsItem passed with CPUDATA, for instance, throws ClassCastException.
     * Returns null for a type with no branch.
     */
    private ContentValues toContentValues(Object paramObject, DataRequestType paramDataRequestType) {
        ContentValues values = null;
        if (paramDataRequestType == DataRequestType.CPUDATA) {
            values = new ContentValues();
            ProcessEntry localProcessEntry = (ProcessEntry) paramObject;
            values.put("appName", localProcessEntry.getName());
            CpuStats cpuStats = localProcessEntry.getStats();
            // A ProcessEntry without stats still writes every CPU column, using the values a new
            // CpuStats reports.
            if (cpuStats == null) {
                cpuStats = new CpuStats();
            }
            values.put("cpuTime", cpuStats.getTotalTicks());
            values.put("systemCpuTime", cpuStats.getPrevIdleTicks());
            values.put("lastCpuTime", cpuStats.getPrevTotalTicks());
            values.put("cpuAdaptTime", cpuStats.getIdleTicks());
            values.put("averageInstallationCpuTime", cpuStats.getSmoothedUsage());
            values.put("averageInstallationCounter", cpuStats.getSampleCount());
            values.put("averageRestartCpuTime", cpuStats.getAvgUsage());
            values.put("averageRestartCounter", cpuStats.getAvgSampleCount());
            values.put("chargingCpuTime", cpuStats.getSnapshotTicks());
            values.put("chargingTotalCpuTime", cpuStats.getAccumulatedTicks());
            values.put("activeCpuTime", cpuStats.getUsageDelta());
            values.put("lastMinuteActiveCpuTime", cpuStats.getUsagePercent());
            values.put("lastMinuteActiveSystemCpuTime", cpuStats.getUsagePerMinute());
            values.put("lastTimestamp", cpuStats.getPreviousTime());
            values.put("timestamp", cpuStats.getCurrentTime());
            values.put("chargingBatteryLevel", localProcessEntry.getCpuPercent());
            values.put("chargingTimestamp", localProcessEntry.getLastTime());
        } else if (paramDataRequestType == DataRequestType.PROCESSRESTARTLIST) {
            values = new ContentValues();
            ProcessSummary localProcessSummary = (ProcessSummary) paramObject;
            values.put("packageName", localProcessSummary.getLabel());
            values.put("maxValue", localProcessSummary.getCount());
        } else if (paramDataRequestType == DataRequestType.NEWSFEED) {
            values = new ContentValues();
            NewsItem localNewsItem = (NewsItem) paramObject;
            values.put("newsfeedHash", localNewsItem.getNid());
            values.put("title", localNewsItem.getTitle());
            values.put("nId", localNewsItem.getNidValue());
            values.put("text", localNewsItem.getText());
            values.put("btnText", localNewsItem.getButtonText());
            values.put("btnTextColor", localNewsItem.getColorFg());
            values.put("btnColor", localNewsItem.getColorBg());
            values.put("url", localNewsItem.getUrl());
            values.put("imageUrl", localNewsItem.getImageUrl());
            values.put("image", localNewsItem.getImageBytes());
            values.put("endDate", localNewsItem.getEndDate());
            values.put("actionDate", Long.valueOf(localNewsItem.getTimestamp()));
            // Stored as the ordinal for readObject to index back into NewsStatus.values();
            // getStatus() has to return non-null here or this line throws.
            values.put("actionState", Integer.valueOf(localNewsItem.getStatus().ordinal()));
        } else if (paramDataRequestType == DataRequestType.MAINTABLE) {
            values = new ContentValues();
            ProcessRecord localProcessRecord = (ProcessRecord) paramObject;
            values.put("boostCount", Integer.valueOf(localProcessRecord.getBoostCount()));
            values.put("crashCount", Long.valueOf(localProcessRecord.getTimestamp()));
            values.put("isRatingShown", Boolean.valueOf(localProcessRecord.isFlagged()));
            values.put("lastAppVersion", localProcessRecord.getLabel());
            values.put("lastNewsfeedCheck", Long.valueOf(localProcessRecord.getLastSeen()));
            values.put("lastAppUsage", Long.valueOf(localProcessRecord.getFirstSeen()));
            values.put("reportAnalyticsData", Boolean.valueOf(localProcessRecord.isEnabled()));
            values.put("campaign", localProcessRecord.getTitle());
            values.put("isAutoBoost", Boolean.valueOf(localProcessRecord.isPinned()));
        }
        return values;
    }

    /**
     * Uses the same column mapping as toContentValues and makes one ContentValues per input
     * element, in input order. Index k of the result therefore belongs to element k of the input,
     * which is how updateObjects pairs them. An empty input or a type with no branch gives an
     * empty list, not null.
     */
    private ArrayList toContentValuesList(ArrayList paramArrayList, DataRequestType paramDataRequestType) {
        ArrayList localArrayList = new ArrayList();

        if (paramDataRequestType == DataRequestType.CPUDATA) {
            for (Object object : paramArrayList) {
                ContentValues value = new ContentValues();
                ProcessEntry item = (ProcessEntry) object;
                value.put("appName", item.getName());
                CpuStats cpuStats = item.getStats();
                if (cpuStats == null) {
                    cpuStats = new CpuStats();
                }
                value.put("cpuTime", cpuStats.getTotalTicks());
                value.put("systemCpuTime", cpuStats.getPrevIdleTicks());
                value.put("lastCpuTime", cpuStats.getPrevTotalTicks());
                value.put("cpuAdaptTime", cpuStats.getIdleTicks());
                value.put("averageInstallationCpuTime", cpuStats.getSmoothedUsage());
                value.put("averageInstallationCounter", cpuStats.getSampleCount());
                value.put("averageRestartCpuTime", cpuStats.getAvgUsage());
                value.put("averageRestartCounter", cpuStats.getAvgSampleCount());
                value.put("chargingCpuTime", cpuStats.getSnapshotTicks());
                value.put("chargingTotalCpuTime", cpuStats.getAccumulatedTicks());
                value.put("activeCpuTime", cpuStats.getUsageDelta());
                value.put("lastMinuteActiveCpuTime", cpuStats.getUsagePercent());
                value.put("lastMinuteActiveSystemCpuTime", cpuStats.getUsagePerMinute());
                value.put("lastTimestamp", cpuStats.getPreviousTime());
                value.put("timestamp", cpuStats.getCurrentTime());
                value.put("chargingBatteryLevel", item.getCpuPercent());
                value.put("chargingTimestamp", item.getLastTime());
                localArrayList.add(value);
            }
        } else if (paramDataRequestType == DataRequestType.PROCESSRESTARTLIST) {
            for (Object object : paramArrayList) {
                ContentValues value = new ContentValues();
                ProcessSummary item = (ProcessSummary) object;
                value.put("packageName", item.getLabel());
                value.put("maxValue", item.getCount());
                localArrayList.add(value);
            }
        } else if (paramDataRequestType == DataRequestType.NEWSFEED) {
            for (Object object : paramArrayList) {
                ContentValues value = new ContentValues();
                NewsItem item = (NewsItem) object;
                value.put("newsfeedHash", item.getNid());
                value.put("title", item.getTitle());
                value.put("nId", Integer.valueOf(item.getNidValue()));
                value.put("text", item.getText());
                value.put("btnText", item.getButtonText());
                value.put("btnTextColor", Integer.valueOf(item.getColorFg()));
                value.put("btnColor", Integer.valueOf(item.getColorBg()));
                value.put("url", item.getUrl());
                value.put("imageUrl", item.getImageUrl());
                value.put("image", item.getImageBytes());
                value.put("endDate", item.getEndDate());
                value.put("actionDate", Long.valueOf(item.getTimestamp()));
                value.put("actionState", Integer.valueOf(item.getStatus().ordinal()));
                localArrayList.add(value);
            }
        } else if (paramDataRequestType == DataRequestType.MAINTABLE) {
            for (Object object : paramArrayList) {
                ContentValues value = new ContentValues();
                ProcessRecord item = (ProcessRecord) object;
                value.put("boostCount", Integer.valueOf(item.getBoostCount()));
                value.put("crashCount", Long.valueOf(item.getTimestamp()));
                value.put("isRatingShown", Boolean.valueOf(item.isFlagged()));
                value.put("lastAppVersion", item.getLabel());
                value.put("lastNewsfeedCheck", Long.valueOf(item.getLastSeen()));
                value.put("lastAppUsage", Long.valueOf(item.getFirstSeen()));
                value.put("reportAnalyticsData", Boolean.valueOf(item.isEnabled()));
                value.put("campaign", item.getTitle());
                value.put("isAutoBoost", Boolean.valueOf(item.isPinned()));
                localArrayList.add(value);
            }
        }
        return localArrayList;
    }

    /**
     * Creates the table for the given type if it is missing. Returns false only after the retries
     * are used up or when the wait before a retry is cut short.
     */
    public synchronized boolean ensureTable(DataRequestType paramDataRequestType, int retryCount) {
        SQLiteDatabase localSQLiteDatabase = null;
        try {
            // getReadableDatabase normally returns the same writable handle as
            // getWritableDatabase, which the CREATE TABLE below needs. Opening a new database file
            // here also runs onCreate, after which all four tables already exist.
            localSQLiteDatabase = getReadableDatabase();
            // A type with no case leaves the name empty. tableExists then finds nothing,
            // createTable creates nothing, and the method still returns true.
            String tableName = "";
            switch (paramDataRequestType) {
                case CPUDATA:
                    tableName = "cpu_service_data";
                    break;
                case PROCESSRESTARTLIST:
                    tableName = "process_restart_list";
                    break;
                case NEWSFEED:
                    tableName = "newsfeeds";
                    break;
                case MAINTABLE:
                    tableName = "main_table";
                    break;
                default:
                    break;
            }
            if (!tableExists(localSQLiteDatabase, tableName)) {
                createTable(localSQLiteDatabase, paramDataRequestType);
                closeDatabase(localSQLiteDatabase);
                return true;
            }
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            // retryCount counts attempts. With 3, failures pass 2 and then 1 to the recursive
            // calls, and the third failure leaves remaining at 0 and returns false; a count of 1
            // or less allows a single attempt. The lock stays held during the wait, so other
            // threads calling this helper block until the retry finishes.
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return false;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                return ensureTable(paramDataRequestType, remaining);
            }
            return false;
        }
        closeDatabase(localSQLiteDatabase);
        return true;
    }

    /**
     * Deletes by the row key the object carries, the value readObject filled. An object whose key
     * matches no row deletes nothing and returns 0. It also returns 0 when every attempt fails,
     * when the wait before a retry returns false, or when the type has no case.
     */
    public synchronized int deleteObject(Object paramObject, DataRequestType paramDataRequestType, int retryCount) {
        SQLiteDatabase localSQLiteDatabase = null;
        int deletedRows = 0;
        try {
            localSQLiteDatabase = getWritableDatabase();
            switch (paramDataRequestType) {
                case CPUDATA:
                    deletedRows = localSQLiteDatabase.delete("cpu_service_data", "dataId=?", new String[]{String.valueOf(((ProcessEntry) paramObject).getPid())});
                    break;
                case PROCESSRESTARTLIST:
                    deletedRows = localSQLiteDatabase.delete("process_restart_list", "processRestartId=?", new String[]{String.valueOf(((ProcessSummary) paramObject).getPriority())});
                    break;
                case NEWSFEED:
                    deletedRows = localSQLiteDatabase.delete("newsfeeds", "newsfeedId=?", new String[]{String.valueOf(((NewsItem) paramObject).getId())});
                    break;
                case MAINTABLE:
                    deletedRows = localSQLiteDatabase.delete("main_table", "mainId=?", new String[]{String.valueOf(((ProcessRecord) paramObject).getProcessCount())});
                    break;
                default:
                    deletedRows = 0;
                    break;
            }
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return deletedRows;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                // A successful retry's count replaces the 0 left by the failed attempt.
                deletedRows = deleteObject(paramObject, paramDataRequestType, remaining);
            }
        }
        closeDatabase(localSQLiteDatabase);
        return deletedRows;
    }

    @Override
    public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
        // Runs only when the framework opens a database file with no schema version yet, and runs
        // inside the framework's transaction, so an exception here leaves no partial schema
        // behind. Tables are created in this fixed order.
        createTable(paramSQLiteDatabase, DataRequestType.CPUDATA);
        createTable(paramSQLiteDatabase, DataRequestType.PROCESSRESTARTLIST);
        createTable(paramSQLiteDatabase, DataRequestType.NEWSFEED);
        createTable(paramSQLiteDatabase, DataRequestType.MAINTABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int oldVersion, int newVersion) {
        // Ignores both version numbers. Every table is dropped and rebuilt empty, apart from the
        // main table's default row, so all stored CPU data, restart entries and news items are
        // lost on any upgrade.
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS cpu_service_data");
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS process_restart_list");
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS newsfeeds");
        paramSQLiteDatabase.execSQL("DROP TABLE IF EXISTS main_table");
        onCreate(paramSQLiteDatabase);
    }

    /**
     * Only opening is retried; a failing query is printed and ends with null. Null also comes back
     * for an empty table, so callers cannot tell an empty table from an error, while a non-null
     * list always holds at least one object. A type with no case leaves the table name empty, the
     * SELECT fails and the result is null.
     */
    public synchronized ArrayList loadAll(DataRequestType paramDataRequestType, int retryCount) {
        SQLiteDatabase localSQLiteDatabase;
        try {
            localSQLiteDatabase = getReadableDatabase();
        } catch (Exception localException) {
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return null;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                return loadAll(paramDataRequestType, remaining);
            }
            return null;
        }
        try {
            String tableName = "";
            switch (paramDataRequestType) {
                case CPUDATA:
                    tableName = "cpu_service_data";
                    break;
                case PROCESSRESTARTLIST:
                    tableName = "process_restart_list";
                    break;
                case NEWSFEED:
                    tableName = "newsfeeds";
                    break;
                case MAINTABLE:
                    tableName = "main_table";
                    break;
                default:
                    break;
            }
            // The table name comes from the switch above, never from the caller, so splicing it
            // into the SQL only ever names one of the four tables or nothing.
            Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM " + tableName, null);
            if (localCursor != null) {
                if (localCursor.getCount() > 0) {
                    ArrayList localArrayList = new ArrayList();
                    // A new cursor sits before the first row, so moveToNext visits every row
                    // starting from the first.
                    while (localCursor.moveToNext()) {
                        localArrayList.add(readObject(localCursor, paramDataRequestType));
                    }
                    localCursor.close();
                    closeDatabase(localSQLiteDatabase);
                    return localArrayList;
                }
                localCursor.close();
            }
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            localException.printStackTrace();
        }
        closeDatabase(localSQLiteDatabase);
        return null;
    }

    /**
     * Binds the name as a query argument instead of splicing it into the SQL. String.valueOf turns
     * a null name into the text "null", which is then searched for literally. When several rows
     * share the name, only the first row the query returns is read, and no match gives null.
     */
    public synchronized ProcessEntry loadCpuDataByName(String appName, int retryCount) {
        SQLiteDatabase localSQLiteDatabase;
        try {
            localSQLiteDatabase = getReadableDatabase();
        } catch (Exception localException) {
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return null;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                return loadCpuDataByName(appName, remaining);
            }
            return null;
        }
        try {
            Cursor localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM cpu_service_data WHERE appName = ?", new String[]{String.valueOf(appName)});
            if (localCursor != null) {
                if (localCursor.getCount() > 0) {
                    localCursor.moveToNext();
                    ProcessEntry localProcessEntry = (ProcessEntry) readObject(localCursor, DataRequestType.CPUDATA);
                    localCursor.close();
                    closeDatabase(localSQLiteDatabase);
                    return localProcessEntry;
                }
                localCursor.close();
            }
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            localException.printStackTrace();
        }
        closeDatabase(localSQLiteDatabase);
        return null;
    }

    /**
     * Not synchronized, and opens no database itself. It hands this helper, the
     * GETALLOBJECTSFROMTABLE request, the data type and the retry count to a new TableQueryTask
     * and starts it with the poster. It returns nothing, so it yields no rows to its caller
     * directly.
     */
    public void queryAll(EventPoster paramEventPoster, DataRequestType paramDataRequestType, int retryCount) {
        new TableQueryTask(this, TableRequestType.GETALLOBJECTSFROMTABLE, paramDataRequestType, retryCount).start(paramEventPoster);
    }

    /**
     * insertRow catches its own failures and does its own retrying, so the catch here only sees a
     * failure to open the database. The insert's outcome, including a -1 row id, is not reported
     * back to the caller.
     */
    public synchronized void saveObject(Object paramObject, DataRequestType paramDataRequestType, int retryCount) {
        SQLiteDatabase localSQLiteDatabase = null;
        try {
            localSQLiteDatabase = getWritableDatabase();
            insertRow(localSQLiteDatabase, paramObject, paramDataRequestType, retryCount);
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                saveObject(paramObject, paramDataRequestType, remaining);
            }
        }
        closeDatabase(localSQLiteDatabase);
    }

    /**
     * Applies all updates in one transaction, committed only if every update runs without an
     * exception. An exception inside the loop is printed and no retry happens. Only failures while
     * opening, starting the transaction or converting the list reach the outer catch and its
     * retries. An object whose key matches no row is passed over, because update then changes
     * nothing.
     */
    public synchronized void updateObjects(ArrayList paramArrayList, DataRequestType paramDataRequestType, int retryCount) {
        SQLiteDatabase localSQLiteDatabase = null;
        try {
            localSQLiteDatabase = getWritableDatabase();
            localSQLiteDatabase.beginTransaction();
            ArrayList localArrayList = toContentValuesList(paramArrayList, paramDataRequestType);
            try {
                switch (paramDataRequestType) {
                    case CPUDATA:
                        for (int k = 0; k < paramArrayList.size(); k++) {
                            ProcessEntry localProcessEntry = (ProcessEntry) paramArrayList.get(k);
                            // Element k and converted values k describe the same object; with
                            // NewsItems keyed 4, 7 and 9, for example, three updates match
                            // newsfeedId 4, 7 and 9 and commit together.
                            localSQLiteDatabase.update("cpu_service_data", (ContentValues) localArrayList.get(k), "dataId=?", new String[]{String.valueOf(localProcessEntry.getPid())});
                        }
                        break;
                    case PROCESSRESTARTLIST:
                        for (int j = 0; j < paramArrayList.size(); j++) {
                            ProcessSummary localProcessSummary = (ProcessSummary) paramArrayList.get(j);
                            localSQLiteDatabase.update("process_restart_list", (ContentValues) localArrayList.get(j), "processRestartId=?", new String[]{String.valueOf(localProcessSummary.getPriority())});
                        }
                        break;
                    case NEWSFEED:
                        for (int i = 0; i < paramArrayList.size(); i++) {
                            NewsItem localNewsItem = (NewsItem) paramArrayList.get(i);
                            localSQLiteDatabase.update("newsfeeds", (ContentValues) localArrayList.get(i), "newsfeedId=?", new String[]{String.valueOf(localNewsItem.getId())});
                        }
                        break;
                    case MAINTABLE:
                        for (int m = 0; m < paramArrayList.size(); m++) {
                            ProcessRecord localProcessRecord = (ProcessRecord) paramArrayList.get(m);
                            localSQLiteDatabase.update("main_table", (ContentValues) localArrayList.get(m), "mainId=?", new String[]{String.valueOf(localProcessRecord.getProcessCount())});
                        }
                        break;
                    default:
                        break;
                }
                // Reached only after the whole loop, so one failing update leaves the batch
                // unmarked and endTransaction rolls back every update in it.
                localSQLiteDatabase.setTransactionSuccessful();
            } catch (Exception updateException) {
                updateException.printStackTrace();
            } finally {
                // The finally block ends the transaction even when an update threw, before the
                // handle is closed below.
                localSQLiteDatabase.endTransaction();
            }
            // Only the converted list is cleared; the caller's list is left as it was.
            localArrayList.clear();
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                updateObjects(paramArrayList, paramDataRequestType, remaining);
            }
        }
        closeDatabase(localSQLiteDatabase);
    }

    /**
     * Writes every non-key column of the object over the row whose key it carries and returns how
     * many rows changed. The key is the primary key, so that is 1 when the row exists and 0 when
     * the key matches nothing; no row is inserted then. It is also 0 when every attempt fails or
     * the type has no case.
     */
    public synchronized int updateObject(Object paramObject, DataRequestType paramDataRequestType, int retryCount) {
        int changedRows = 0;
        SQLiteDatabase localSQLiteDatabase = null;
        try {
            localSQLiteDatabase = getWritableDatabase();
            ContentValues localContentValues = toContentValues(paramObject, paramDataRequestType);
            switch (paramDataRequestType) {
                case CPUDATA:
                    changedRows = localSQLiteDatabase.update("cpu_service_data", localContentValues, "dataId=?", new String[]{String.valueOf(((ProcessEntry) paramObject).getPid())});
                    break;
                case PROCESSRESTARTLIST:
                    changedRows = localSQLiteDatabase.update("process_restart_list", localContentValues, "processRestartId=?", new String[]{String.valueOf(((ProcessSummary) paramObject).getPriority())});
                    break;
                case NEWSFEED:
                    changedRows = localSQLiteDatabase.update("newsfeeds", localContentValues, "newsfeedId=?", new String[]{String.valueOf(((NewsItem) paramObject).getId())});
                    break;
                case MAINTABLE:
                    changedRows = localSQLiteDatabase.update("main_table", localContentValues, "mainId=?", new String[]{String.valueOf(((ProcessRecord) paramObject).getProcessCount())});
                    break;
                default:
                    changedRows = 0;
                    break;
            }
        } catch (Exception localException) {
            closeDatabase(localSQLiteDatabase);
            int remaining = retryCount - 1;
            if (remaining <= 0) {
                return changedRows;
            }
            if (DeviceUtils.waitWhileAlive(500, 125)) {
                // The retry's count replaces the 0 left by the failed attempt; if the wait returns
                // false, the method gives up and returns 0.
                changedRows = updateObject(paramObject, paramDataRequestType, remaining);
            }
        }
        closeDatabase(localSQLiteDatabase);
        return changedRows;
    }
}
