/*
 * Keeps news items in a single SQLite table so each item's read state persists between runs. Items
 * are inserted with addNews, read back with the highest id first, looked up by id, updated,
 * deleted and counted while unread. The isRead column starts at 0 on insert and changes only
 * through updateNews. Each method opens a database handle from the helper for that call.
 */
package com.galrorel.tarppro.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrorel.tarppro.model.NewsInfo;

import java.util.ArrayList;

public class NewsSQLiteDBHelper extends SQLiteOpenHelper {

    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "NewsInformation.db";

    // Column names
    public static final String TABLE_NAME = "News";
    /**
     * news_id is the INTEGER PRIMARY KEY, so it doubles as the SQLite rowid and no two rows can
     * share an id.
     */
    public static final String KEY_NEWS_ID = "news_id";      //This record id
    public static final String KEY_NEWS_TITLE = "title";      //News title
    public static final String KEY_RELEASE_AT = "released_at";     //Release date
    public static final String KEY_RELEASE_AT_JP = "released_at_jp";       //Release date, Japanese format
    public static final String KEY_URL_DETAILS = "url_detail";      //Detail page url
    public static final String KEY_ISREAD = "isRead";      //Has the news been read

    /**
     * The table is created as "news" while the other statements say "News"; SQLite table names are
     * case-insensitive, so both name the same table. The column order here fixes the positional
     * indexes 0 to 5 that getAllNews reads.
     */
    private static final String SQL_CREATE_NEWS =
            "CREATE TABLE news (" +
                    KEY_NEWS_ID + "  INTEGER PRIMARY KEY, " +
                    KEY_NEWS_TITLE + " TEXT, " +
                    KEY_RELEASE_AT + "  TEXT, " +
                    KEY_RELEASE_AT_JP + "  TEXT, " +
                    KEY_URL_DETAILS + "  TEXT, " +
                    KEY_ISREAD +"  INTEGER DEFAULT 0 " +
                    ");";

    private static final String SQL_DELETE_NEWS =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public NewsSQLiteDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_NEWS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop and create tables again
        db.execSQL(SQL_DELETE_NEWS);
        // Dropping the table discards every stored item together with its read flag.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // drop and create tables again
        onUpgrade(db, oldVersion, newVersion);
    }


    // Adding a news item
    public long addNews(NewsInfo news) {
        SQLiteDatabase db = this.getWritableDatabase();

        //key-value pairs
        ContentValues values = new ContentValues();
        // isRead is left out, so the column default of 0 marks each new item unread.
        values.put(KEY_NEWS_ID, news.getNewsId());
        values.put(KEY_NEWS_TITLE, news.getTitle());
        values.put(KEY_RELEASE_AT, news.getReleased_at());
        values.put(KEY_RELEASE_AT_JP, news.getReleased_at_jp());
        values.put(KEY_URL_DETAILS, news.getUrl_detail());

        // insert row in News table
        long id = db.insert(TABLE_NAME, null, values);

        db.close(); // Closing database connection

        // insert returns the new rowid, which here equals the news id, or -1 when the insert
        // fails, such as for an id already stored.
        return id;
    }

    // Getting All News
    public ArrayList<NewsInfo> getAllNews() {
        // Rows come back ordered by news_id descending; an empty table gives an empty list.
        ArrayList<NewsInfo> newsList = new ArrayList<>();

        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME+" ORDER BY news_id DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                NewsInfo news = new NewsInfo();
                // Columns are read by position in SQL_CREATE_NEWS order, so reordering that
                // statement would shift every field.
                news.setNewsId(cursor.getInt(0));
                news.setTitle(cursor.getString(1));
                news.setReleased_at(cursor.getString(2));
                news.setReleased_at_jp(cursor.getString(3));
                news.setUrl_detail(cursor.getString(4));
                news.setRead(cursor.getInt(5));

                // Adding news to list
                newsList.add(news);
            } while (cursor.moveToNext());
        }

        // return news list
        cursor.close();
        db.close(); // Closing database connection
        return newsList;
    }

    public String getNewsTitle(long id) {

        SQLiteDatabase db = this.getWritableDatabase();
        // just give the table name
        Cursor cursor = db.query(TABLE_NAME, null, KEY_NEWS_ID + "=?", new String[]{String.valueOf(id)},
                null, null, null);

        // When no row matches, the literal "not found" is returned instead of null.
        String title = "not found";
        if (cursor.moveToFirst()) {
            title = cursor.getString(cursor.getColumnIndex(KEY_NEWS_TITLE));
        }
        cursor.close();
        db.close();

        return title;
    }

    // Returns true when no row with the given news id exists
    public boolean CheckIsDataAlreadyInDBorNot(String newsId){
        SQLiteDatabase db = this.getWritableDatabase();
        // The text id is bound as an argument and compared with the integer column, so "42"
        // matches the row whose news_id is 42.
        Cursor cursor = db.rawQuery("Select * from News where news_id = ?", new String[]{String.valueOf(newsId)});
        if(cursor.getCount() <= 0){
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    public void updateNews(NewsInfo news) {
        SQLiteDatabase db = this.getWritableDatabase();

        String whereClause = KEY_NEWS_ID + " = ?";
        // All five non-key columns are overwritten from the object, so a field unset there
        // replaces the stored value; an id with no row changes nothing.
        String newsID = String.valueOf(news.getNewsId());
        String[] whereArgs = new String[] {
                newsID
        };

        ContentValues values = new ContentValues();
        values.put(KEY_NEWS_TITLE, news.getTitle());
        values.put(KEY_RELEASE_AT, news.getReleased_at());
        values.put(KEY_RELEASE_AT_JP, news.getReleased_at_jp());
        values.put(KEY_URL_DETAILS, news.getUrl_detail());
        values.put(KEY_ISREAD, news.getRead());

        // updating row
        db.update(TABLE_NAME, values, whereClause,
                whereArgs);

        db.close();
    }

    /**
     * An id with no matching row removes nothing and raises no error.
     */
    public void deleteNews(int newsID) {
        String whereClause = NewsSQLiteDBHelper.KEY_NEWS_ID + " = ?";
        String[] whereArgs = new String[] {
                String.valueOf(newsID)
        };

        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(NewsSQLiteDBHelper.TABLE_NAME,
                whereClause,
                whereArgs);
        db.close();
    }

    public int totalUnViewedNews(){
        int totalUnviewedItems =0;
        SQLiteDatabase db = this.getWritableDatabase();
        // count the news items that have not been read yet
        Cursor cur = db.rawQuery("select count(*) from News where isRead=0",null);
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and the count is then 0.
        cur.moveToFirst();
        totalUnviewedItems = cur.getInt(0);
        cur.close();
        db.close();
        return totalUnviewedItems;
    }

}
