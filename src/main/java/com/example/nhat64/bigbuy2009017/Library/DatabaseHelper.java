/*
 * Static helpers around an SQLite database. openDatabase copies a bundled database file from the
 * app's assets into the app's databases folder on first use, then opens it. The other methods read
 * and write rows through the shared frag_login_code.database handle, which must be open before any
 * of them is called. Single settings live in a configs table with key, number and string columns.
 * Footers and the licence record are replaced by delete-then-insert, and version counters are
 * raised in place. Two of the clear methods also raise the matching version.
 */
package com.example.nhat64.bigbuy2009017.Library;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.nhat64.bigbuy2009017.frag.frag_login_code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseHelper {

    /**
     * Returns an opened database whether or not the copy worked. After an IOException the file is
     * deleted, so openOrCreateDatabase makes a new empty database under the same name.
     */
    public static SQLiteDatabase openDatabase(Activity activity,String name){
        SQLiteDatabase db=null;
        try {
            String outFileName = activity.getApplicationInfo().dataDir + "/databases/"+name;

            File f = new File(outFileName);
            if(!f.exists())
            {
                // copy the bundled database from the assets on first use
                InputStream myInput = activity.getAssets().open(name);
                File folder = new File(activity.getApplicationInfo().dataDir + "/databases/");

                // The folder must exist before FileOutputStream is created, or the file cannot be
                // opened for writing. mkdir makes only this one level under dataDir.
                if(!folder.exists()){
                    folder.mkdir();
                }

                FileOutputStream myOutput = new FileOutputStream(outFileName);
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks. read returns -1 at the end of the asset, which ends
                // the loop.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                myOutput.close();
                myInput.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // a partial copy is removed, so the next start copies the database again
            new File(activity.getApplicationInfo().dataDir + "/databases/" + name).delete();
        }
        db=activity.openOrCreateDatabase(name, Activity.MODE_PRIVATE, null);
        return db;
    }

    /**
     * Index 1 reads key footer1 and index 2 reads footer2. Any other index, or a missing row,
     * leaves the default text. Only the string column of the first matching row is used.
     */
    public static String getFooterText(int index){
        String result="không xác định";
        if(index == 1){
            Cursor cursor = frag_login_code.database.rawQuery("SELECT string from configs where key='footer1'", null);
            if(cursor.getCount()>0){
                if(cursor.getCount() > 0){
                    cursor.moveToPosition(0);
                    result=cursor.getString(0);
                }
            }
            cursor.close();
        }
        if(index == 2){
            Cursor cursor = frag_login_code.database.rawQuery("SELECT string from configs where key='footer2'", null);
            if(cursor.getCount()>0){
                if(cursor.getCount() > 0){
                    cursor.moveToPosition(0);
                    result=cursor.getString(0);
                }
            }
            cursor.close();

        }

        return result;
    }

    /**
     * Overwrites the user row whose code is 1 with fixed values. If no such row exists, nothing
     * changes.
     */
    public static void resetAdminUser(){
        frag_login_code.database.execSQL("update users set user = 'admin',pass = 'admin', name = 'Admin', type = 123450   where code=1");
    }

    /**
     * Deleting first keeps a single banquyen row after the call. The whole raw record is bound
     * into the string column, with number 1. Returns true whenever execSQL does not throw.
     */
    public static boolean saveLicense(String registrationData){
        frag_login_code.database.execSQL("delete from configs where key='banquyen'");

        String sql="insert into configs values('banquyen',1,?)";
        frag_login_code.database.execSQL(sql, new Object[]{registrationData});
        return true;
    }

    /**
     * Uses the same delete-then-insert as saveLicense for footer1 or footer2. For any other index
     * it writes nothing and returns false.
     */
    public static boolean saveFooter(String message, int index) {
        if(index==1){
            frag_login_code.database.execSQL("delete from configs where key='footer1'");
            String sql="insert into configs values('footer1',1,?)";
            frag_login_code.database.execSQL(sql, new Object[]{message});
            return true;
        }else if(index==2){
            frag_login_code.database.execSQL("delete from configs where key='footer2'");
            String sql="insert into configs values('footer2',1,?)";
            frag_login_code.database.execSQL(sql, new Object[]{message});
            return true;
        }else{
            return false;
        }

    }

    //region INCREMENT VERSIONS
    public static void  incrementAreaVersion(){
        // Each version counter is a configs row whose number column is raised by one. Without that
        // row the update matches nothing and no counter is created.
        frag_login_code.database.execSQL("update configs set number = number+1  where key='areaversion'");
    }

    public static void  incrementMenuVersion(){
        frag_login_code.database.execSQL("update configs set number = number+1  where key='menuversion'");
    }

    public static void  incrementCategoryVersion(){
        frag_login_code.database.execSQL("update configs set number = number+1  where key='categoryversion'");
    }
    public static void  incrementTableVersion(){
        frag_login_code.database.execSQL("update configs set number = number+1  where key='tableversion'");
    }
    //endregion

    //region CLEAR TABLES OR AREAS
    public static void  clearTables(){
        frag_login_code.database.execSQL("delete from tables");
    }

    public static void  clearAreas(){
        frag_login_code.database.execSQL("delete from areas");
        incrementAreaVersion();
    }

    public static void  clearMenuItems(){
        frag_login_code.database.execSQL("delete from menuitems");
        incrementMenuVersion();
    }

    /**
     * menu_group rows are removed without any version change.
     */
    public static void  clearMenuGroups(){
        frag_login_code.database.execSQL("delete from menu_group");
    }

    //endregion
}
