package com.evvodex.ttdealersdk.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of tasks waiting to be uploaded. Rows come back in insertion order (by id).
 */
public class TaskDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tasks.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_TASKS = "tasks";
    private static final String KEY_ID = "id";
    private static final String KEY_SIM_NO = "sim_no";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_TYPE = "type";
    private static final String KEY_JSON = "json";
    private static final String KEY_INSERT_DATE = "insert_date";

    private static final String[] COLUMNS = {KEY_ID, KEY_SIM_NO, KEY_USERNAME, KEY_TYPE, KEY_JSON, KEY_INSERT_DATE};

    public TaskDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TASKS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_SIM_NO + " TEXT, "
                + KEY_USERNAME + " TEXT, "
                + KEY_TYPE + " INTEGER, "
                + KEY_JSON + " TEXT, "
                + KEY_INSERT_DATE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        onCreate(db);
    }

    /**
     * Stores the task and sets its id to the new row's id. Returns false when the row was not
     * written.
     */
    public boolean insertTask(TaskEntity task) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_SIM_NO, task.getSimNo());
            values.put(KEY_USERNAME, task.getUsername());
            values.put(KEY_TYPE, task.getType());
            values.put(KEY_JSON, task.getJSON());
            values.put(KEY_INSERT_DATE, task.getInsertDate());

            long id = db.insert(TABLE_TASKS, null, values);
            if (id == -1) {
                return false;
            }
            task.setId(id);
            return true;
        } finally {
            db.close();
        }
    }

    public List<TaskEntity> getAllTasks() {
        List<TaskEntity> tasks = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_TASKS, COLUMNS, null, null, null, null, KEY_ID + " ASC")) {
            while (cursor.moveToNext()) {
                tasks.add(readTask(cursor));
            }
        } finally {
            db.close();
        }
        return tasks;
    }

    /** The oldest task with this SIM number, or null when there is none. */
    public TaskEntity getTaskBySimNo(String simNo) {
        return queryFirst(KEY_SIM_NO + " = ?", new String[]{simNo});
    }

    /** The oldest task (lowest id), or null when there is none. */
    public TaskEntity getFirstTask() {
        return queryFirst(null, null);
    }

    public void deleteTask(long id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(TABLE_TASKS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    private TaskEntity queryFirst(String selection, String[] selectionArgs) {
        SQLiteDatabase db = getReadableDatabase();
        try (Cursor cursor = db.query(TABLE_TASKS, COLUMNS, selection, selectionArgs, null, null, KEY_ID + " ASC", "1")) {
            if (cursor.moveToFirst()) {
                return readTask(cursor);
            }
            return null;
        } finally {
            db.close();
        }
    }

    /** A row read with COLUMNS, in their order. */
    private TaskEntity readTask(Cursor cursor) {
        return new TaskEntity().setId(cursor.getLong(0)).setSimNo(cursor.getString(1))
                .setUsername(cursor.getString(2)).setType(cursor.getInt(3))
                .setJSON(cursor.getString(4)).setInsertDate(cursor.getString(5));
    }
}
