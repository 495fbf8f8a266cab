/*
 * Keeps bookmarked supplier ids in one SQLite table in bookmark.db, schema version 1. Each row
 * holds an autoincrement id and a text sup_id. insertBookmark does not check for an existing row,
 * so one id can be stored more than once. deleteBookmark removes every row with that id, and
 * isBookmarked is true while any row remains. getAllSupIds returns all ids as one comma-terminated
 * string.
 */
package dorrirel.httpbeautyonclick.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {

    public static String TABLE_NAME = "MyBookMark";
    private static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
            + "(" + "id" + " " + "integer primary key autoincrement" + ", "
            + "sup_id" + " " + "text" + ");";

    SQLiteDatabase database;
    Context context;

    public BookmarkDbHelper(Context context) {
        super(context, "bookmark.db", null, 1);
        this.context = context;
    }

    /**
     * Reads column index 1, which is sup_id because SELECT * returns columns in table order. Rows
     * "12" and "40" give "12,40,", and an empty table gives "".
     */
    public String getAllSupIds() {
        String supplierIds = "";

        database = this.getWritableDatabase();

        String query = "SELECT * FROM " + TABLE_NAME + ";";
        Cursor cursor = database.rawQuery(query, null);

        // On an empty table the cursor is already after the last row, so the loop body never runs.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            supplierIds += (cursor.getString(1)+",");
            cursor.moveToNext();
        }
        cursor.close();

        return supplierIds;
    }

     public void insertBookmark(String supId){
        database = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put("sup_id", supId);
            // Duplicate ids are accepted because no lookup is done first.
            database.insert(TABLE_NAME, null, values);
            values.clear();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only this method closes the database. The other methods leave their handle open.
        database.close();
    }

    public void deleteBookmark(String supid) {
        String query = "DELETE FROM " + TABLE_NAME + " WHERE sup_id = ?;";
        database = this.getWritableDatabase();
        // The id is a bound argument, and every row carrying it is deleted.
        database.execSQL(query, new Object[]{supid});

    }

    public boolean isBookmarked(String supId) {
        boolean status = false;
        // A null id never matches a stored bookmark
        if (supId == null) {
            return false;
        }
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE sup_id = ?;";
        database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(query, new String[]{supId});
        // Any count above zero means bookmarked, so duplicate rows still give true.
        if (cursor.getCount() <= 0) {
            cursor.close();
            status = false;
        } else {
            cursor.close();
            status = true;
        }
        return status;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored bookmark is lost when the version changes, because the table is dropped and
        // recreated empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }
}
