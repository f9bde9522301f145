package jsf.driving.drivingtutor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

/**
 * SQLite store of attempted and successful counts per theory question.
 */
public class StatisticsDatabase {

    private SQLiteDatabase databaseElement;
    private DbHelper helperElement;
    private final Context contextForHelper;

    private static final String DATABASE_NAME = "DrivingStatisticsDB";
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_TABLE = "QuestionTable";

    public static final String KEY_QUESTION = "question_number";
    public static final String KEY_ATTEMPTED = "_attempted";
    public static final String KEY_SUCCESSFUL = "_successful";

    /**
     * getAttempted and getSuccessful read columns 1 and 2 by position, so this order must stay
     * question, attempted, successful.
     */
    private String[] columns = new String[]{
            KEY_QUESTION,
            KEY_ATTEMPTED,
            KEY_SUCCESSFUL
    };

    /**
     * Private method stored as a subclass of SQLite, IE a database extension.
     * Creates an instance of the database, assigns a blank table with name.
     */
    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            // question_number is neither a key nor unique. Repeated inserts create duplicate rows,
            // reads use the first match, and updates change every match.
            sqLiteDatabase.execSQL("CREATE TABLE " + DATABASE_TABLE +
                    " (" +
                    KEY_QUESTION+ " INTEGER, " +
                    KEY_ATTEMPTED + " INTEGER, " +
                    KEY_SUCCESSFUL + " INTEGER);"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Any version change drops all stored statistics and recreates an empty table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(sqLiteDatabase);
        }
    }

    public StatisticsDatabase(Context c) {
        contextForHelper = c;
    }

    /**
     * Open everything. Required at the beginning of every access.
     */
    public StatisticsDatabase open() {
        // A new helper is made on each call. getWritableDatabase creates or upgrades the database
        // file on first use.
        helperElement = new DbHelper(contextForHelper);
        databaseElement = helperElement.getWritableDatabase();
        return this;
    }

    /**
     * Close everything, very important, do at the end of every access.
     */
    public void close() {
        // Closes only the database handle. Each open() needs a matching close().
        databaseElement.close();
    }


    /**
     * Create helper method.
     */
    public long createEntry(int questionNumber, int attempted, int successful){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_QUESTION, questionNumber);
        contentValues.put(KEY_ATTEMPTED, attempted);
        contentValues.put(KEY_SUCCESSFUL, successful);
        // Returns the new row ID, or -1 if the insert fails.
        return databaseElement.insert(DATABASE_TABLE, null, contentValues);
    }

    /**
     * Return an integer of the number of times a question has been attempted.
     */
    public int getAttempted(int questionNumber){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_QUESTION + "=" + questionNumber, null, null, null,null);
        int returner = -1;
        if(c != null){
            // The first matching row is the one read. Without a row for the question, -1 stays.
            if (c.moveToFirst())
                //Return the value of the respective place in the query.
                returner = c.getInt(1);
            c.close();
        } else {
            c.close();
        }
        return returner;
    }

    /**
     * Returns how many times the question has been answered successfully.
     */
    public int getSuccessful(int questionNumber){
        Cursor c = databaseElement.query(DATABASE_TABLE, columns, KEY_QUESTION + "=" + questionNumber, null, null, null,null);
        int returner = -1;
        if(c != null){
            if (c.moveToFirst())
                //Return the value of the respective place in the query.
                returner = c.getInt(2);
            c.close();
        } else {
            c.close();
        }
        return returner;
    }

    /**
     * Update the successfuls count
     */
    public void updateSuccessful(int questionNumber, int newValue){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_SUCCESSFUL, newValue);
        // Changes every row with this question number. If there is no such row, nothing changes
        // and nothing is inserted.
        databaseElement.update(DATABASE_TABLE, contentValues, KEY_QUESTION + "=" + questionNumber, null);
    }

    /**
     * Update the attempted stat.
     */
    public void updateAttempted(int questionNumber, int newValue){
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ATTEMPTED, newValue);
        databaseElement.update(DATABASE_TABLE, contentValues, KEY_QUESTION + "=" + questionNumber, null);
    }

    /**
     * Deletes the entry in the database with this question number identifier.
     */
    public void deleteEntry(int questionNumber){
        databaseElement.delete(DATABASE_TABLE, KEY_QUESTION + "=" + questionNumber, null);
    }

    /**
     * Returns the number of rows in the question table.
     */
    public int fetchPlacesCount(){
        String sql = "SELECT COUNT(*) FROM " + DATABASE_TABLE;
        SQLiteStatement statement = databaseElement.compileStatement(sql);
        // COUNT(*) returns a long, which is narrowed to int here.
        long count = statement.simpleQueryForLong();
        statement.close();
        return (int) count;
    }


}
