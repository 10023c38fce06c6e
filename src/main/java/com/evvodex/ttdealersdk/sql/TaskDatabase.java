/*
 * Keeps a queue of task rows in a local SQLite table named tasks, each holding a SIM number,
 * username, integer type, a JSON payload and an insert date. Callers add rows with insertTask,
 * read them back oldest first through the shared query helper, and remove a row by id once it has
 * been handled. Every method opens its own database handle and closes it before returning.
 */
package com.evvodex.ttdealersdk.sql;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.*;

import com.evvodex.ttdealersdk.entity.response.sql.TaskEntity;

import java.util.*;

public class TaskDatabase extends SQLiteOpenHelper {

    public TaskDatabase(Context context) {
        super(context, "tasks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tasks (id INTEGER PRIMARY KEY AUTOINCREMENT, sim_no TEXT, username TEXT,"
                + " type INTEGER, json TEXT, insert_date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump drops the table outright, so every queued task is lost rather than
        // carried over.
        db.execSQL("DROP TABLE IF EXISTS tasks");
        onCreate(db);
    }

    public boolean insertTask(TaskEntity task) {
        ContentValues values = new ContentValues();
        values.put("sim_no", task.getSimNo());
        values.put("username", task.getUsername());
        values.put("type", task.getType());
        values.put("json", task.getJSON());
        values.put("insert_date", task.getInsertDate());
        try (SQLiteDatabase db = getWritableDatabase()) {
            long id = db.insert("tasks", null, values);
            // SQLiteDatabase.insert reports a failed insert as -1 instead of throwing, so the
            // entity's id is set only when the row was really written.
            if (id == -1) {
                return false;
            }
            task.setId(id);
            return true;
        }
    }

    public List<TaskEntity> getAllTasks() {
        return query(null, null, null);
    }

    public TaskEntity getTaskBySimNo(String simNo) {
        List<TaskEntity> tasks = query("sim_no = ?", new String[]{simNo}, "1");
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public TaskEntity getFirstTask() {
        List<TaskEntity> tasks = query(null, null, "1");
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public void deleteTask(long id) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.delete("tasks", "id = ?", new String[]{String.valueOf(id)});
        }
    }

    private List<TaskEntity> query(String selection, String[] selectionArgs, String limit) {
        List<TaskEntity> tasks = new ArrayList<>();
        // Ordering by the AUTOINCREMENT id returns rows oldest first, so with limit "1"
        // getFirstTask and getTaskBySimNo give the earliest match; a SIM number may appear in
        // several rows because the table has no unique constraint.
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query("tasks", null, selection, selectionArgs, null, null, "id", limit)) {
            while (cursor.moveToNext()) {
                // Columns are read by position, which matches the CREATE TABLE order only because
                // the projection is null; adding or reordering columns means changing these
                // indexes.
                tasks.add(new TaskEntity().setId(cursor.getLong(0)).setSimNo(cursor.getString(1))
                        .setUsername(cursor.getString(2)).setType(cursor.getInt(3))
                        .setJSON(cursor.getString(4)).setInsertDate(cursor.getString(5)));
            }
        }
        return tasks;
    }
}
