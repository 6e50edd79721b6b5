/*
 * Stores one response string per id string in the results table and reads it back, with one call
 * that clears them all. Each method opens the store, runs its statements and closes the store in
 * finally. Exceptions are printed, not rethrown, so a failed save is silent and a failed read
 * yields null.
 */
package com.meldetor.groupjump.helpers.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class URLRequestResultsCache extends CacheAccess 
{
	public URLRequestResultsCache(Context context) 
	{
		super(context);
	}
	
	public void cacheURLRequestResult(String idString, String responseString) 
	{
		// Both columns are not null, so a null id or response is ignored rather than attempted.
		if(idString == null || responseString == null)
			return;
		
		try
		{
			openPersistentStore();
			
			String selectRowString = "SELECT " + AppSQLiteOpenHelper.COLUMN_RESPONSE_STRING + " "
					+ "FROM "+ AppSQLiteOpenHelper.TABLE_URL_REQUEST_RESULTS+ " "
					+ "WHERE " + AppSQLiteOpenHelper.COLUMN_ID + " = ?";
			
			Cursor cursor = database.rawQuery(selectRowString, new String[] { idString });
		
			if(cursor != null)
			{
				// An existing row for the id is overwritten, otherwise a new one is inserted;
				// calling twice with id "a" leaves one row holding the second response.
				if(cursor.getCount() > 0)
				{
					ContentValues values = new ContentValues();
					
					values.put(AppSQLiteOpenHelper.COLUMN_RESPONSE_STRING, responseString);
					database.update(AppSQLiteOpenHelper.TABLE_URL_REQUEST_RESULTS, 
							values, 
							AppSQLiteOpenHelper.COLUMN_ID + " = ?", 
							new String[] { idString });
				}
				else
				{
					ContentValues values = new ContentValues();
					
					values.put(AppSQLiteOpenHelper.COLUMN_ID, idString);
					values.put(AppSQLiteOpenHelper.COLUMN_RESPONSE_STRING, responseString);
					
					database.insert(AppSQLiteOpenHelper.TABLE_URL_REQUEST_RESULTS, null, values);
				}
				cursor.close();
			}
		
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			// After a failed open the field keeps its previous value, either null or an already
			// closed handle, and both cases skip the close.
			if(database != null && database.isOpen())
			{
				closePersistentStore();
			}
		}
	}//end cacheURLRequestResult
	
	public void removeAllCachedResponseStrings() 
	{
		try
		{
			openPersistentStore();
			
			database.delete(AppSQLiteOpenHelper.TABLE_URL_REQUEST_RESULTS, null, null);
		
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			if(database != null && database.isOpen())
			{
				closePersistentStore();
			}
		}
	}//end removeAllCachedResponseStrings
	
	public String getCachedResponseString(String idString) 
	{
		if(idString == null)
			return null;
		
		String responseString = null;
		
		try
		{
			openPersistentStore();
			
			String selectRowString = "SELECT " + AppSQLiteOpenHelper.COLUMN_RESPONSE_STRING + " "
					+ "FROM "+ AppSQLiteOpenHelper.TABLE_URL_REQUEST_RESULTS+ " "
					+ "WHERE " + AppSQLiteOpenHelper.COLUMN_ID + " = ?";
			
			Cursor cursor = database.rawQuery(selectRowString, new String[] { idString });
		
			if(cursor != null)
			{
				// moveToFirst is false when no row matches, which leaves responseString null.
				if(cursor.moveToFirst() && cursor.getColumnCount() > 0)
				{
					responseString = cursor.getString(0);
				}
				cursor.close();
			}
		
		}
		catch(Exception exp)
		{
			exp.printStackTrace();
		}
		finally
		{
			if(database != null && database.isOpen())
			{
				closePersistentStore();
			}
		}
		
		return responseString;
	}//end getCachedResponseString
}
