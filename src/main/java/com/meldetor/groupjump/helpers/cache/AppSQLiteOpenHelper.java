/*
 * Creates and versions the app's local SQLite cache of four tables, each with an id column and one
 * text column. Three tables pair a unique integer id with a full name, and the fourth pairs a
 * unique text id with a stored response string. The cache classes build their queries from the
 * public table and column constants here, so renaming one changes the schema and those queries
 * together. Any version change wipes the cache by dropping and recreating all four tables.
 */
package com.meldetor.groupjump.helpers.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppSQLiteOpenHelper extends SQLiteOpenHelper  
{
      public static final String TABLE_CONTACT_CARD = "contactCard";
      public static final String TABLE_FAVORITE_CONTACT_CARD = "favoriteContactCard";
      public static final String TABLE_URL_REQUEST_RESULTS = "urlRequestResults";
      public static final String TABLE_PREMIUM_CARD = "premiumCard";

      /**
       * Shared by all four tables, though it holds integers in the card tables and text in the
       * results table.
       */
      public static final String COLUMN_ID = "_id";
      public static final String COLUMN_FULLNAME = "fullName";
      public static final String COLUMN_RESPONSE_STRING = "responseString";

      private static final String DATABASE_NAME = "groupjump.db";
      /**
       * Raising this makes SQLiteOpenHelper call onUpgrade on the next open, which deletes every
       * cached row.
       */
      private static final int DATABASE_VERSION = 1;

      // Database creation SQL statement
      private static final String DATABASE_CREATE_CONTACT_CARD = "create table "
          + TABLE_CONTACT_CARD
          + "(" + COLUMN_ID + " integer not null unique, "
          + COLUMN_FULLNAME + " text not null);";

      private static final String DATABASE_CREATE_FAVORITE_CONTACT_CARD = "create table "
          + TABLE_FAVORITE_CONTACT_CARD
          + "(" + COLUMN_ID + " integer  not null unique, "
          + COLUMN_FULLNAME + " text not null);";

      private static final String DATABASE_CREATE_PREMIUM_CARD = "create table "
          + TABLE_PREMIUM_CARD
          + "(" + COLUMN_ID + " integer not null unique, "
          + COLUMN_FULLNAME + " text not null);";
      
      /**
       * Unlike the card tables, the id here is text and unique, so each key string owns at most
       * one response row.
       */
      private static final String DATABASE_CREATE_URL_REQUEST_RESULTS = "create table "
          + TABLE_URL_REQUEST_RESULTS
          + " (" + COLUMN_ID + " text not null unique, "
          + COLUMN_RESPONSE_STRING + " text not null);";

      public AppSQLiteOpenHelper(Context context) 
      {
          super(context, DATABASE_NAME, null, DATABASE_VERSION);
      }

      @Override
      public void onCreate(SQLiteDatabase database) 
      {
    	  database.execSQL(DATABASE_CREATE_CONTACT_CARD);
    	  database.execSQL(DATABASE_CREATE_FAVORITE_CONTACT_CARD);
    	  database.execSQL(DATABASE_CREATE_PREMIUM_CARD);
    	  database.execSQL(DATABASE_CREATE_URL_REQUEST_RESULTS);
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
      {
          Log.w(AppSQLiteOpenHelper.class.getName(),
              "Upgrading database from version " + oldVersion + " to "
              + newVersion + ", which will destroy all old data");
          // IF EXISTS keeps a drop from failing when a table is absent; recreating afterwards
          // leaves empty tables in the current schema.
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACT_CARD);
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVORITE_CONTACT_CARD);
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_PREMIUM_CARD);
          db.execSQL("DROP TABLE IF EXISTS " + TABLE_URL_REQUEST_RESULTS);
          onCreate(db);
      }
}
