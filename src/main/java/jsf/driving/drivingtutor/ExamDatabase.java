package jsf.driving.drivingtutor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.sql.SQLException;

/**
 * Exam records, one row per attempt. Getters look rows up by the _id column, not by SQLite's own
 * rowid.
 */
public class ExamDatabase {
    /*
    Column names of the exam table. '_id' is not a primary key; it is assigned one past the highest _id stored
    when an entry is created.
     */
    public static final String KEY_ID           =   "_id", KEY_DATETIME         =   "_datetime",
            KEY_TOTALQUESTIONS  =   "_total_questions", KEY_INCORRECT = "_incorrect",
            KEY_CORRECTINDEXES  =    "_correct_indexes", KEY_INCORRECTINDEXES = "_incorrect_indexes";
    private static final String DATABASE_NAME      =   "ExamRecordsDB";
    private static final String DATABASE_TABLE     =   "ExamInstanceTable";
    private static final int DATABASE_VERSION      =   1;
    private static final String CREATE_TABLE =
            "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ID + " INTEGER, " + KEY_DATETIME + " TEXT NOT NULL, " +
                    KEY_TOTALQUESTIONS + " INTEGER, " + KEY_INCORRECT + " INTEGER, " + KEY_CORRECTINDEXES + " TEXT NOT NULL, "
                    + KEY_INCORRECTINDEXES + " TEXT NOT NULL);";

    //The helper opens the database on the device; databaseElement is the writable connection it provides
    private final Context contextForHelper;
    private DbHelper helperElement;
    private SQLiteDatabase databaseElement;
    /**
     * The getters read by index, so this order is fixed: 1 datetime, 2 total, 3 incorrect, 4
     * correct indexes, 5 incorrect indexes. Reordering it breaks every getter.
     */
    private String[] columns = {KEY_ID, KEY_DATETIME, KEY_TOTALQUESTIONS, KEY_INCORRECT, KEY_CORRECTINDEXES, KEY_INCORRECTINDEXES};
    //On construction, the device will need to know the context on which the database should be made. This must be passed in when ExamDatabase instance is made
    public ExamDatabase(Context context){
        this.contextForHelper = context;
    }
    //Opens a connection to the database with the dbhelper and creates a writable access to it
    public ExamDatabase open(){
        // A new helper is made on each open, so close() must be called before opening again on the
        // same instance.
        helperElement = new DbHelper(contextForHelper);
        databaseElement = helperElement.getWritableDatabase();
        return this;
    }
    //Closes connection
    public void close(){
        databaseElement.close();
    }

    /**
     * The _id is one past the highest stored _id, so with _ids 1, 2 and 4 stored the new entry gets
     * _id 5, and with no rows it gets 1.
     */
    public long createEntry(int rowPos, String datetime, int noOfQuestions, int incorrectQuestions, String correctIndexes, String incorrectIndexes){
        ContentValues columnValues = new ContentValues();
        columnValues.put(KEY_ID, DatabaseUtils.longForQuery(databaseElement, "SELECT IFNULL(MAX(" + KEY_ID + "), 0) + 1 FROM " + DATABASE_TABLE, null));
        columnValues.put(KEY_DATETIME, datetime);
        columnValues.put(KEY_TOTALQUESTIONS, noOfQuestions);
        columnValues.put(KEY_INCORRECT, incorrectQuestions);
        columnValues.put(KEY_CORRECTINDEXES, correctIndexes);
        columnValues.put(KEY_INCORRECTINDEXES, incorrectIndexes);


        // The returned value is SQLite's rowid, which is separate from the _id written above.
        return databaseElement.insert(DATABASE_TABLE, null, columnValues);     //Row ID of the new row, or -1 on error
    }

    /**
     * Counts every row in the table.
     */
    public int fetchPlacesCount() {
        int count =0;
        String SQL_CALL = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
        SQLiteStatement statement = databaseElement.compileStatement(SQL_CALL);
        count = (int)statement.simpleQueryForLong();
        statement.close();
        return count;
    }

    /**
     * Returns column 1 (_datetime) of the row whose _id equals row. updateViewed may have replaced
     * this value with "viewed".
     */
    public String getDateTime(int row){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_ID + "=" + row, null, null, null, null);
        String date = null;
        if (c != null){
            if (c.moveToFirst())
                date = (c.getString(1));
            c.close();
        }
        else{
            c.close();
        }

        return date;

    }

    /**
     * Returns column 2 (_total_questions) of the row whose _id equals row. Stays -1 when no row
     * has that _id.
     */
    public int getTotal(int row){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_ID + "=" + row, null, null, null, null);
        int total = -1;
        if (c != null){
            if (c.moveToFirst())
                total = (c.getInt(2));
            c.close();
        }
        else{
            c.close();
        }
        return total;
    }

    /**
     * Returns column 3 (_incorrect), the number of wrong answers for that attempt.
     */
    public int getIncorrect(int row){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_ID + "=" + row, null, null, null, null);
        int incorrect = -1;
        if (c != null){
            if (c.moveToFirst())
                incorrect = (c.getInt(3));
            c.close();
        }
        else{
            c.close();
        }
        return incorrect;
    }

    /**
     * Returns column 4, the stored text of the correct indexes, exactly as it was given to
     * createEntry.
     */
    public String getCorrectIndexesString(int row){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_ID + "=" + row, null, null, null, null);
        String correctIndexesString = null;
        if (c != null){
            if (c.moveToFirst())
                correctIndexesString = (c.getString(4));
            c.close();
        }
        else{
            c.close();
        }
        return correctIndexesString;
    }


    /**
     * Returns column 5, the stored text of the incorrect indexes.
     */
    public String getIncorrectIndexesString(int row){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_ID + "=" + row, null, null, null, null);
        String incorrectIndexesString = null;
        if (c != null){
            if (c.moveToFirst())
                incorrectIndexesString = (c.getString(5));
            c.close();
        }
        else{
            c.close();
        }
        return incorrectIndexesString;
    }

    /**
     * A null where clause deletes every row in the table, not a single entry.
     */
    public void deleteEntry(){
        databaseElement.delete(DATABASE_TABLE, null, null);
    }

    public void deleteRow(int rowno) throws SQLException {
        databaseElement.delete(DATABASE_TABLE, KEY_ID + "=" + rowno, null);
    }

    /**
     * Overwrites the date/time text with the marker "viewed". The date of that attempt is not
     * kept.
     */
    public void updateViewed(int rowNo){
        ContentValues columnValues = new ContentValues();
        columnValues.put(KEY_DATETIME, "viewed");
        databaseElement.update(DATABASE_TABLE, columnValues, KEY_ID + "=" + rowNo, null);
    }

    private static class DbHelper extends SQLiteOpenHelper{
        public DbHelper(Context context){
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        //creates the table
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_TABLE);
        }

        //On a version upgrade, drop the existing table and create it again
        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Any version change discards all saved exam records before the table is rebuilt.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(sqLiteDatabase);
        }
    }
}
