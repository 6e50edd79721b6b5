/*
 * Base for the cache classes: each instance owns one open helper, and subclasses use the database
 * field, which is null until openPersistentStore runs and unusable after closePersistentStore.
 */
package com.meldetor.groupjump.helpers.cache;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class CacheAccess 
{
	// Database fields
    protected SQLiteDatabase database;
    protected AppSQLiteOpenHelper dbHelper;
    
    public CacheAccess(Context context) 
    {
        dbHelper = new AppSQLiteOpenHelper(context);
    }

    public void openPersistentStore() throws SQLException 
    {
        database = dbHelper.getWritableDatabase();
    }
    
    public void closePersistentStore() 
    {
        dbHelper.close();
    }
}
