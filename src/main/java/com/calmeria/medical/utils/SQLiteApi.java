/*
 * Gives read access to a SQLite database shipped in the raw resources. openDatabase copies the
 * bundled file into the app's data directory the first time, opens it and caches the handle in a
 * static field. Each query helper opens the database lazily through it, then reads one column from
 * the rows it selects. Table and column names are joined into the SQL text, while the matched
 * value is bound as a ? argument.
 */
package com.calmeria.medical.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.calmeria.medical.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class SQLiteApi
{
    public static final String PACKAGE_NAME = "com.calmeria.medical";
    /**
     * Environment.getDataDirectory() is /data on Android, so this evaluates to
     * /data/data/com.calmeria.medical.
     */
    public static final String DATABASE_PATH = "/data" + Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME;
    public static final String DATABASE_FILENAME = "localdatabase.db";
    /**
     * This handle is shared by all three query methods and is set only in openDatabase.
     */
    private static SQLiteDatabase database;

    public static SQLiteDatabase openDatabase(Context context)
    {
    	SQLiteDatabase database = null;
        try
        {
            String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
            File dir = new File(DATABASE_PATH);
            // mkdir creates only this last folder, not any missing parents.
            if (!dir.exists()) dir.mkdir();
         
            // copy the bundled database out of the raw resources on first use
            if (!(new File(databaseFilename)).exists())
            {
                InputStream is = context.getResources().openRawResource(R.raw.localdatabase);
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                
                byte[] buffer = new byte[8192];
                int count = 0;
                // Copies in 8192-byte chunks until read returns -1 at end of stream. An existing
                // file is never overwritten, so a changed bundled database does not replace it.
                while ((count = is.read(buffer)) > 0)
                {
                    fos.write(buffer, 0, count);
                }
                
                fos.close();
                is.close();
            }
            
            SQLiteApi.database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            database = SQLiteApi.database;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Returns null if any step throws, after printing the stack trace.
        return database;
    }
    
    /**
     * The loop walks every match and overwrites searchvalue each time. With rows "a" then "b" it
     * returns "b", and with no match it returns the empty string.
     */
    public static String SQLSearchOneRecord(String tablename, String markname, String markvalue, String searchkey, Context context){
    	if (database == null) database = openDatabase(context);
    	
        String sql = "select * from " + tablename + " where " + markname + "=?";
        Cursor c = database.rawQuery(sql, new String[] { String.valueOf(markvalue) });
        String searchvalue = "";
        
        c.moveToFirst();
        while (!c.isAfterLast())
        {
            searchvalue = c.getString(c.getColumnIndex(searchkey));
        	c.moveToNext();
        }
        c.close();
        return searchvalue;
    }
    
    public static ArrayList<String> SQLSearchArrayLike(String tablename, String markname, String markvalue, String searchkey, Context context){
    	ArrayList<String> result = null;
    	if (database == null) database = openDatabase(context);
    	
    	String sql = null;
    	String[] args = null;
    	// If either markname or markvalue is empty, the filter is dropped and every row is read.
    	// Otherwise markvalue is wrapped as %value% for a substring match, so "ab" matches "xaby".
    	if (!markname.equals("") && !markvalue.equals("")) {
    		sql = "select * from " + tablename + " where " + markname + "  like ?";
    		args = new String[] { "%" + markvalue + "%" };
    	}
    	else sql = "select * from " + tablename;
    	Cursor c = database.rawQuery(sql, args);
    	
    	c.moveToFirst();
    	while (!c.isAfterLast()){
    		String searchvalue = c.getString(c.getColumnIndex(searchkey));
    		// Null and empty column values are skipped. result stays null when nothing qualifies,
    		// so callers get null rather than an empty list.
    		if (searchvalue!=null && !searchvalue.equals("")){
    			if (result==null) result = new ArrayList<String>();
    			result.add(searchvalue);
    		}
    		c.moveToNext();
    	}
    	c.close();
    	return result;	
    }
    
    /**
     * Works like SQLSearchArrayLike but matches markvalue exactly with =.
     */
    public static ArrayList<String> SQLSearchArray(String tablename, String markname, String markvalue, String searchkey, Context context){
    	ArrayList<String> result = null;
    	if (database == null) database = openDatabase(context);
    	
    	String sql = null;
    	String[] args = null;
    	if (!markname.equals("") && !markvalue.equals("")) {
    		sql = "select * from " + tablename + " where " + markname + "=?";
    		args = new String[] { markvalue };
    	}
    	else sql = "select * from " + tablename;
    	Cursor c = database.rawQuery(sql, args);
    	
    	c.moveToFirst();
    	while (!c.isAfterLast()){
    		String searchvalue = c.getString(c.getColumnIndex(searchkey));
    		if (searchvalue!=null && !searchvalue.equals("")){
    			if (result==null) result = new ArrayList<String>();
    			result.add(searchvalue);
    		}
    		c.moveToNext();
    	}
    	c.close();
    	return result;	
    }
    
}
