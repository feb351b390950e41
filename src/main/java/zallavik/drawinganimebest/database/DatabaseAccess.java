/*
 * Stores favourites in a single SQLite table: id, category id, category name and image URL.
 * getInstance returns one shared object per application context. Each operation runs on the
 * database field, which exists only between open() and close(), so callers wrap every read or
 * write in that pair. Rows are read back in id order, which is insertion order.
 */
package zallavik.drawinganimebest.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import zallavik.drawinganimebest.model.FavModel;

/**
 * The favourites (category id, category name, full image URL) in a local SQLite table. Callers
 * open() before and close() after each operation.
 */
public class DatabaseAccess {

    private static final String DB_NAME = "favourites.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "favourite";
    private static final String COL_CATEGORY_ID = "category_id";
    private static final String COL_CATEGORY_NAME = "category_name";
    private static final String COL_IMAGE_URL = "image_url";

    /**
     * Shared instance, replaced only when getInstance sees a different application context.
     */
    private static DatabaseAccess instance;
    private final Context context;
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        this.context = context;
        // The helper creates the file and runs onCreate only when a database is first requested
        // through getWritableDatabase.
        openHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // An AUTOINCREMENT id gives each row a rising number, and queries sort by it to
                // return favourites in the order they were added.
                db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COL_CATEGORY_ID + " TEXT, " + COL_CATEGORY_NAME + " TEXT, " + COL_IMAGE_URL + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * synchronized so that two threads cannot build two instances at once. It always stores the
     * application context, which lives as long as the process.
     */
    public static synchronized DatabaseAccess getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new DatabaseAccess(app);
        }
        return instance;
    }

    /**
     * Must run before any query, insert or delete; without it the database field is null and those
     * calls throw.
     */
    public void open() {
        database = openHelper.getWritableDatabase();
    }

    /**
     * The null check makes a second close() harmless. Resetting the field means a query made after
     * close() fails instead of using a closed database.
     */
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    // The full image URLs of all favourites.
    public List<String> getFavData() {
        List<String> list = new ArrayList<>();
        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = database.query(TABLE, new String[]{COL_IMAGE_URL}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(0));
            }
        }
        return list;
    }

    // All favourites with their category, oldest first.
    public List<FavModel> getFavModels() {
        List<FavModel> list = new ArrayList<>();
        try (Cursor cursor = database.query(TABLE, new String[]{COL_CATEGORY_ID, COL_CATEGORY_NAME, COL_IMAGE_URL},
                null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                FavModel model = new FavModel();
                model.categoryId = cursor.getString(0);
                model.categoryName = cursor.getString(1);
                model.image_url = cursor.getString(2);
                list.add(model);
            }
        }
        return list;
    }

    /**
     * No uniqueness check: inserting the same URL twice stores two rows.
     */
    public void insertFavData(FavModel favModel) {
        ContentValues values = new ContentValues();
        values.put(COL_CATEGORY_ID, favModel.categoryId);
        values.put(COL_CATEGORY_NAME, favModel.categoryName);
        values.put(COL_IMAGE_URL, favModel.image_url);
        database.insert(TABLE, null, values);
    }

    /**
     * Removes every row with this URL, so duplicates go in one call; an unknown URL deletes
     * nothing.
     */
    public void deleteFavData(String url) {
        database.delete(TABLE, COL_IMAGE_URL + " = ?", new String[]{url});
    }
}
