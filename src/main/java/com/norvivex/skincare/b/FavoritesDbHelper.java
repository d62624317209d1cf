/*
 * Keeps favorite posts in a local SQLite table named favorites. Each row holds one post id, the
 * post serialized to JSON bytes, and a last_update number used for ordering. The constructor opens
 * one writable connection that every query method shares. Raising the schema version in the super
 * call makes onUpgrade drop and recreate the table, which discards saved favorites.
 */
package com.norvivex.skincare.b;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norvivex.skincare.d.Post;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FavoritesDbHelper extends SQLiteOpenHelper {

    // TODO Maybe we need to close this db somewhere
    private SQLiteDatabase database;



    public FavoritesDbHelper(Context context) {
        super(context, "post", null, 5);
        // Opening here runs onCreate or onUpgrade on first access, so the table exists before any
        // other method runs.
        database = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    private void createTable(SQLiteDatabase db) {
        String CREATE_POSTS_TABLE = "CREATE TABLE favorites(" +
                "post_id INTEGER PRIMARY KEY, " +
                "json BLOB, " +
                "last_update NUMERIC )";
        db.execSQL(CREATE_POSTS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("DB ", "onUpgrade " + oldVersion + " to " + newVersion);
        if (oldVersion < newVersion) {
            dropAndRecreate(sqLiteDatabase);

        }
    }

    private void dropAndRecreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS favorites");
        onCreate(sqLiteDatabase);
    }


    public List<Post> getFavoritesPage(int page, int postsPerPage) {
        List<Post> items = new ArrayList<>();
        // Pages are 1-based: page 2 with 10 per page skips 10 rows and returns rows 11 to 20,
        // newest last_update first.
        String select = " SELECT * FROM favorites"
                + " ORDER BY " + "last_update DESC  "
                + "LIMIT " + postsPerPage + " "
                + "OFFSET " + (page - 1) * postsPerPage + " ";

        Cursor c = database.rawQuery(select, null);
        try {
            // An empty result returns the empty list, and the finally block closes the cursor on
            // both paths.
            if (c.moveToFirst()) {
                return readAllPosts(c);
            } else return items;
        } finally {
            c.close();
        }
    }

    private List<Post> readAllPosts(Cursor c) {
        List<Post> postList = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                Post post = readPost(c);
                postList.add(post);
            } while (c.moveToNext()); // Move Cursor to the next row.
        }
        return postList;
    }

    private Post readPost(Cursor c) {
        // The bytes are decoded with the platform default charset, which matches how saveFavorite
        // encoded them.
        byte[] bytes = c.getBlob(c.getColumnIndex("json"));
        String json = new String(bytes);
        return new Gson().fromJson(json, Post.class);
    }

    public void saveFavorite(int id, Post post, long lastUpdate) {
        Gson gson = new Gson();
        final ContentValues values = new ContentValues();
        values.put("post_id", id);
        values.put("json", gson.toJson(post).getBytes());
        values.put("last_update", lastUpdate);
        // insert does not replace rows: saving an id that is already present fails the primary
        // key, insert returns -1, and the stored row stays as it was.
        database.insert("favorites", null, values);
    }

    public void removeFavorite(int id) {
        if (isFavorite(id)) {
            database.delete("favorites", "post_id = ?", new String[]{id + ""});
        }
    }

    public boolean isFavorite(int id) {
        boolean favorite = false;
        Cursor c = database.rawQuery("SELECT * FROM favorites WHERE post_id = ?",
        new String[]{id + ""});
        // Any matching row counts, and because post_id is the primary key at most one can exist.
        if (c.getCount() > 0)
        {
            favorite = true;
        }
        c.close();

        return favorite;
        
    }

    public int getFavoriteCount() {
        return (int) DatabaseUtils.queryNumEntries(database, "favorites");
    }

    public void updateFavorite(int id, Post post) {
        Gson gson = new Gson();
        final ContentValues values = new ContentValues();
        values.put("json", gson.toJson(post).getBytes());
        // Only the JSON is replaced; last_update stays the same, so the post keeps its place in
        // page order.
        database.update("favorites", values, "post_id=?", new String[]{String.valueOf(id)});
    }

}
