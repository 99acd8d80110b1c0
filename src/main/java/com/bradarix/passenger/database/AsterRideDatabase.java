/*
 * Creates and fills the passenger app's local SQLite store. onCreate builds seven tables: vehicle,
 * sync, recent address and four slide-content tables. It seeds every table except recent address,
 * the sync table with one fixed row and the rest from bundled JSON assets. onUpgrade rebuilds the
 * same tables for any database older than version 2. Each seeding method takes a compiled insert
 * statement, reads one asset through ALTJSONParser using the static context kept by the
 * constructor, binds each JSON entry by position and inserts one row per entry. Read and parse
 * errors are logged and swallowed, so a bad asset leaves its table partly or wholly empty instead
 * of failing table creation.
 */
package com.bradarix.passenger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.draronor.altlib.ALTJSONParser;
import com.draronor.altlib.ALTLog;
import com.draronor.altlib.ALTLogFile;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom SQLite database implementation class.
 *
 */
@SuppressWarnings("WeakerAccess")

public class AsterRideDatabase extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "bradarixLivePassenger";

    // Recent Address table name
    public static final String RECENT_ADDRESS_TABLE = "RECENT_ADDRESS";

    /**
     * Columns of the recent-address table; ID is an autoincrement primary key, so callers insert
     * only the three text columns.
     */
    public static final String RECENT_ADDRESS_NAME = "NAME";
    public static final String RECENT_ADDRESS_SUB_CONTENT = "SUB_CONTENT";
    public static final String RECENT_ADDRESS_ADDRESS= "ADDRESS";
    public static final String RECENT_ADDRESS_ID = "ID";

    // Vehicle table name
    public static final String VEHICLE_TABLE = "VEHICLE";
    // Vehicle Table Columns names
    public static final String VEHICLE_TYPE = "TYPE";
    /**
     * Vehicle columns in the order they are declared in the CREATE statements; the vehicle insert
     * uses ten positional placeholders, so this order, the CREATE order and the bind indexes 1 to
     * 10 in vehicleStatement must stay in step.
     */
    public static final String VEHICLE_NAME = "NAME";
    public static final String VEHICLE_TAB_IMAGE= "TAB_IMAGE";
    public static final String VEHICLE_SELECTION_IMAGE = "SELECTED_IMAGE";
    public static final String VEHICLE_SELECTION_ACTIVE_IMAGE = "ACTIVE_IMAGE";
    public static final String VEHICLE_NORMAL_IMAGE = "NORMAL_IMAGE";
    public static final String VEHICLE_MASK_IMAGE = "MASK_IMAGE";
    public static final String VEHICLE_CAPACITY = "CAPACITY";
    public static final String VEHICLE_MODE = "MODE";
    public static final String VEHICLE_MESSAGE = "MESSAGE";

    // Vehicle Table Content
    public static final String VEHICLE_PREF_CONTENT_TABLE = "VEHICLE_PREF_CONTENT";
    /**
     * The slide-content tables reuse the column names SEQUENCE, IMAGE and MESSAGE; SEQUENCE is
     * stored as TEXT even when the asset holds a number.
     */
    public static final String VEHICLE_PREF_SEQUENCE = "SEQUENCE";
    public static final String VEHICLE_PREF_IMAGE = "IMAGE";
    public static final String VEHICLE_PREF_CONTENT_MESSAGE = "MESSAGE";


    // Instant Alert Table Content
    public static final String INSTA_ALERT_CONTENT_TABLE = "INSTA_ALERT_CONTENT";
    /**
     * Same three-column shape as the vehicle preference content table, seeded by
     * instaAlertContent.
     */
    public static final String INSTA_ALERT_SEQUENCE = "SEQUENCE";
    public static final String INSTA_ALERT_CONTENT_IMAGE = "IMAGE";
    public static final String INSTA_ALERT_CONTENT_MESSAGE = "MESSAGE";

    // Searching For Driver Table Content
    public static final String SEARCHING_FOR_DRIVER_CONTENT_TABLE = "SEARCHING_FOR_DRIVER";
    /**
     * The only content table with a fourth column, TITLE, which sits third in the insert order
     * between IMAGE and MESSAGE.
     */
    public static final String SEARCHING_FOR_DRIVER_SEQUENCE = "SEQUENCE";
    public static final String SEARCHING_FOR_DRIVER_CONTENT_IMAGE = "IMAGE";
    public static final String SEARCHING_FOR_DRIVER_CONTENT_TITLE = "TITLE";
    public static final String SEARCHING_FOR_DRIVER_CONTENT_MESSAGE = "MESSAGE";

    // Driver tip Table Content
    public static final String DRIVER_TIP_CONTENT_TABLE = "DRIVER_TIP_CONTENT";
    /**
     * Same three-column shape as the other content tables, seeded by driverTipContent.
     */
    public static final String DRIVER_TIP_SEQUENCE = "SEQUENCE";
    public static final String DRIVER_TIP_IMAGE = "IMAGE";
    public static final String DRIVER_TIP_CONTENT_MESSAGE = "MESSAGE";

    // Sync Table
    public static final String SYNC_TABLE = "SYNC";
    /**
     * Version counters held in the single sync row; the id column name is lowercase, unlike the
     * other column names.
     */
    public static final String SYNC_VEHICLE_VERSION = "VEHICLE_VERSION";
    public static final String SYNC_CONTENT_VERSION = "CONTENT_VERSION";
    public static final String SYNC_ID = "id";

    /**
     * Static, so every instance shares it and each construction overwrites it with the latest
     * context; the seeding methods read assets through it.
     */
    private static Context mContext;

    /**
     * constructor
     *
     * @param context context
     */
    public AsterRideDatabase(Context context) {
        // A null cursor factory selects the default cursors; DATABASE_VERSION decides whether
        // SQLiteOpenHelper later calls onCreate or onUpgrade when the database is first opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // SQLiteOpenHelper does not open the database inside its constructor, so the context is
        // stored before onCreate or onUpgrade can run the seeding methods.
        mContext=context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Vehicle Table
        String CREATE_VEHICLE_TABLE = "CREATE TABLE " + VEHICLE_TABLE + "(" + VEHICLE_TYPE + " TEXT NOT NULL, "
                + VEHICLE_NAME + " TEXT NOT NULL, "
                + VEHICLE_TAB_IMAGE + " TEXT NOT NULL, " + VEHICLE_SELECTION_IMAGE + " TEXT NOT NULL, "
                + VEHICLE_SELECTION_ACTIVE_IMAGE + " TEXT NOT NULL, "
                + VEHICLE_NORMAL_IMAGE + " TEXT NOT NULL, "
                + VEHICLE_MASK_IMAGE + " TEXT NOT NULL, "
                + VEHICLE_CAPACITY + " TEXT NOT NULL, "
                + VEHICLE_MODE + " TEXT NOT NULL, "
                + VEHICLE_MESSAGE + " TEXT);";
        // Every vehicle column except MESSAGE is NOT NULL, which is why vehicleStatement binds all
        // ten values from required JSON keys.
        db.execSQL(CREATE_VEHICLE_TABLE);
        // Creation steps are written to the app log file as well as executed.
        ALTLogFile.WriteToLog("Create DataBASE", ALTLogFile.TYPE_INFO, "Vehicle table created...");


        // Sync Table
        String CREATE_SYNC_TABLE = "CREATE TABLE " + SYNC_TABLE + "(" + SYNC_ID + " INTEGER NOT NULL, "
                + SYNC_CONTENT_VERSION +  " TEXT NOT NULL, "
                + SYNC_VEHICLE_VERSION  + " TEXT NOT NULL);";
        // The sync table has no primary key; it is kept at one row by the fixed insert below.
        db.execSQL(CREATE_SYNC_TABLE);

        // Recent Address Table
        String CREATE_RECENT_ADDRESS_TABLE = "CREATE TABLE " + RECENT_ADDRESS_TABLE + "(" + RECENT_ADDRESS_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RECENT_ADDRESS_NAME +  " TEXT NOT NULL, "
                + RECENT_ADDRESS_SUB_CONTENT + " TEXT NOT NULL, "
                + RECENT_ADDRESS_ADDRESS + " TEXT NOT NULL);";
        // Created empty; no asset seeds recent addresses.
        db.execSQL(CREATE_RECENT_ADDRESS_TABLE);

        // Vehicle Content Table
        String CREATE_VEHICLE_PREF_CONTENT_TABLE = "CREATE TABLE " + VEHICLE_PREF_CONTENT_TABLE + "("
                + VEHICLE_PREF_SEQUENCE + " TEXT NOT NULL, "
                + VEHICLE_PREF_IMAGE + " TEXT, " +
                VEHICLE_PREF_CONTENT_MESSAGE + " TEXT);";
        // Only SEQUENCE is NOT NULL here; IMAGE and MESSAGE may hold NULL, although the seeding
        // code binds empty strings rather than NULL.
        db.execSQL(CREATE_VEHICLE_PREF_CONTENT_TABLE);

        // Instant Alert Content Table
        String CREATE_INSTA_ALERT_CONTENT_TABLE = "CREATE TABLE " + INSTA_ALERT_CONTENT_TABLE + "("
                + INSTA_ALERT_SEQUENCE + " TEXT NOT NULL, "
                + INSTA_ALERT_CONTENT_IMAGE + " TEXT, " +
                INSTA_ALERT_CONTENT_MESSAGE + " TEXT);";
        // Same schema as the vehicle preference content table.
        db.execSQL(CREATE_INSTA_ALERT_CONTENT_TABLE);

        // Continue Search Content Table
        String CREATE_CONTINUE_SEARCH_CONTENT_TABLE = "CREATE TABLE " + SEARCHING_FOR_DRIVER_CONTENT_TABLE + "("
                + SEARCHING_FOR_DRIVER_SEQUENCE + " TEXT NOT NULL, "
                + SEARCHING_FOR_DRIVER_CONTENT_IMAGE + " TEXT, " +
                SEARCHING_FOR_DRIVER_CONTENT_TITLE + " TEXT, " +
                SEARCHING_FOR_DRIVER_CONTENT_MESSAGE + " TEXT);";
        // Four columns, matching the four placeholders used to seed it.
        db.execSQL(CREATE_CONTINUE_SEARCH_CONTENT_TABLE);

        // Driver Tip Content Table
        String CREATE_DRIVER_TIP_CONTENT_TABLE = "CREATE TABLE " + DRIVER_TIP_CONTENT_TABLE + "("
                + DRIVER_TIP_SEQUENCE + " TEXT NOT NULL, "
                + DRIVER_TIP_IMAGE + " TEXT, " +
                DRIVER_TIP_CONTENT_MESSAGE + " TEXT);";
        // Same three-column schema as the other content tables.
        db.execSQL(CREATE_DRIVER_TIP_CONTENT_TABLE);


        // Positional values map to the columns in declared order: id 1, CONTENT_VERSION 1,
        // VEHICLE_VERSION 0; the TEXT affinity stores the two version numbers as text.
        String Insert_Sync_Data = "INSERT INTO " + SYNC_TABLE + " VALUES(1,1,0)";
        db.execSQL(Insert_Sync_Data);

        // Three placeholders match the three content columns; the statement is compiled once and
        // reused for every asset row.
        String Insert_Vehicle_pref_slide_content = "INSERT INTO " + VEHICLE_PREF_CONTENT_TABLE + " VALUES(?,?,?)";
        SQLiteStatement vehiclePrefContentStmt = db.compileStatement(Insert_Vehicle_pref_slide_content);
        // Each seeding helper clears bindings and runs its own inserts; exceptions are caught
        // inside, so a failed asset does not stop the steps that follow.
        vehicleContent(vehiclePrefContentStmt);

        String Insert_Driver_Tip_slide_content = "INSERT INTO " + DRIVER_TIP_CONTENT_TABLE + " VALUES(?,?,?)";
        SQLiteStatement driverTipContentStmt = db.compileStatement(Insert_Driver_Tip_slide_content);
        driverTipContent(driverTipContentStmt);

        String Insert_InstaAlert_slide_content = "INSERT INTO " + INSTA_ALERT_CONTENT_TABLE + " VALUES(?,?,?)";
        SQLiteStatement instaAlertContentStmt = db.compileStatement(Insert_InstaAlert_slide_content);
        instaAlertContent(instaAlertContentStmt);

        // Four placeholders, one more than the other content inserts, for the TITLE column.
        String Insert_InstaRide_pre_booking_slide_content = "INSERT INTO " + SEARCHING_FOR_DRIVER_CONTENT_TABLE + " VALUES(?,?,?,?)";
        SQLiteStatement instaRidePreBookingContentStmt = db.compileStatement(Insert_InstaRide_pre_booking_slide_content);
        continueSearchContent(instaRidePreBookingContentStmt);

        // Logged after all four content tables are seeded, whether or not their assets loaded.
        ALTLogFile.WriteToLog("Create DataBASE", ALTLogFile.TYPE_INFO, "Airport table created...");

        // Ten placeholders, one per vehicle column.
        String Insert_vehicle_Data = "INSERT INTO " + VEHICLE_TABLE + " VALUES(?,?,?,?,?,?,?,?,?,?)";
        SQLiteStatement vehicleStatement = db.compileStatement(Insert_vehicle_Data);
        // Vehicle rows are seeded last, from two asset files in turn.
        vehicleStatement(vehicleStatement);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION,
        // so this guard matches that call condition.
        if (oldVersion < newVersion) {

            // Everything below runs for any database older than version 2 and expects the
            // recent-address and content tables not to exist yet, since their CREATE statements
            // would throw if they did.
            if (oldVersion < 2) {
                // SQLite requires a default when adding a NOT NULL column to a table that may hold
                // rows, hence DEFAULT 0.
                final String ADD_SYNC_CONTENT_VERSION = "ALTER TABLE " + SYNC_TABLE + " ADD COLUMN " + SYNC_CONTENT_VERSION + " TEXT NOT NULL DEFAULT 0";
                db.execSQL(ADD_SYNC_CONTENT_VERSION);

                // Clearing the table first keeps the sync table at exactly one row after the fixed
                // insert that follows.
                db.delete(SYNC_TABLE, null, null);

                String Insert_Sync_Data = "INSERT INTO " + SYNC_TABLE + " VALUES(1,1,0)";
                // Same fixed values that onCreate inserts.
                db.execSQL(Insert_Sync_Data);

                // Drop older table if existed
                db.execSQL("DROP TABLE IF EXISTS " + VEHICLE_TABLE);

                // CReate vehicle table again
                final String CREATE_VEHICLE_TABLE = "CREATE TABLE " + VEHICLE_TABLE + "(" + VEHICLE_TYPE + " TEXT NOT NULL, "
                        + VEHICLE_NAME + " BLOB NOT NULL, "
                        + VEHICLE_TAB_IMAGE + " TEXT NOT NULL, " + VEHICLE_SELECTION_IMAGE + " TEXT NOT NULL, "
                        + VEHICLE_SELECTION_ACTIVE_IMAGE + " TEXT NOT NULL, "
                        + VEHICLE_NORMAL_IMAGE + " TEXT NOT NULL, "
                        + VEHICLE_MASK_IMAGE + " TEXT NOT NULL, "
                        + VEHICLE_CAPACITY + " TEXT NOT NULL, "
                        + VEHICLE_MODE + " TEXT NOT NULL, "
                        + VEHICLE_MESSAGE + " TEXT);";
                // Recreated with the same ten columns in the same order as onCreate, so the shared
                // ten-placeholder insert binds identically.
                db.execSQL(CREATE_VEHICLE_TABLE);

                String Insert_vehicle_Data = "INSERT INTO " + VEHICLE_TABLE + " VALUES(?,?,?,?,?,?,?,?,?,?)";
                SQLiteStatement vehicleStatement = db.compileStatement(Insert_vehicle_Data);
                // Dropping the table discarded its old rows, so it is filled again from the
                // vehicle assets.
                this.vehicleStatement(vehicleStatement);

                // Create Recent Address again
                final String CREATE_RECENT_ADDRESS_TABLE = "CREATE TABLE " + RECENT_ADDRESS_TABLE + "(" + RECENT_ADDRESS_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + RECENT_ADDRESS_NAME +  " TEXT NOT NULL, "
                        + RECENT_ADDRESS_SUB_CONTENT + " TEXT NOT NULL, "
                        + RECENT_ADDRESS_ADDRESS + " TEXT NOT NULL);";
                // Created empty, as in onCreate.
                db.execSQL(CREATE_RECENT_ADDRESS_TABLE);

                // Create Vehicle Content Table
                final String CREATE_VEHICLE_PREF_CONTENT_TABLE = "CREATE TABLE " + VEHICLE_PREF_CONTENT_TABLE + "("
                        + VEHICLE_PREF_SEQUENCE + " TEXT NOT NULL, "
                        + VEHICLE_PREF_IMAGE  + " TEXT, " +
                        VEHICLE_PREF_CONTENT_MESSAGE + " TEXT);";
                // Each content table is created and immediately filled from its asset with the
                // same helper onCreate uses.
                db.execSQL(CREATE_VEHICLE_PREF_CONTENT_TABLE);
                // Add Data in Vehicle Content Table
                String Insert_Vehicle_pref_slide_content = "INSERT INTO " + VEHICLE_PREF_CONTENT_TABLE + " VALUES(?,?,?)";
                SQLiteStatement vehiclePrefContentStmt = db.compileStatement(Insert_Vehicle_pref_slide_content);
                // The helper clears the statement's bindings first, so a freshly compiled
                // statement can be passed straight in.
                this.vehicleContent(vehiclePrefContentStmt);


                // Create InstaAlert Content Table
                final String CREATE_INSTA_ALERT_CONTENT_TABLE = "CREATE TABLE " + INSTA_ALERT_CONTENT_TABLE + "("
                        + INSTA_ALERT_SEQUENCE + " TEXT NOT NULL, "
                        + INSTA_ALERT_CONTENT_IMAGE  + " TEXT, " +
                        INSTA_ALERT_CONTENT_MESSAGE + " TEXT);";
                db.execSQL(CREATE_INSTA_ALERT_CONTENT_TABLE);
                // Add Data in Instant Alert Content Table
                String Insert_InstaAlert_slide_content = "INSERT INTO " + INSTA_ALERT_CONTENT_TABLE + " VALUES(?,?,?)";
                SQLiteStatement instaAlertContentStmt = db.compileStatement(Insert_InstaAlert_slide_content);
                // Filled from the insta alert slide asset.
                this.instaAlertContent(instaAlertContentStmt);


                // Create Continue Search Content Table
                final String CREATE_CONTINUE_SEARCH_CONTENT_TABLE = "CREATE TABLE " + SEARCHING_FOR_DRIVER_CONTENT_TABLE + "("
                        + SEARCHING_FOR_DRIVER_SEQUENCE + " TEXT NOT NULL, "
                        + SEARCHING_FOR_DRIVER_CONTENT_IMAGE  + " TEXT, " +
                        SEARCHING_FOR_DRIVER_CONTENT_TITLE + " TEXT, " +
                        SEARCHING_FOR_DRIVER_CONTENT_MESSAGE + " TEXT);";
                db.execSQL(CREATE_CONTINUE_SEARCH_CONTENT_TABLE);
                // Add Data in Continue Search Content Table
                String Insert_InstaRide_pre_booking_slide_content = "INSERT INTO " + SEARCHING_FOR_DRIVER_CONTENT_TABLE + " VALUES(?,?,?,?)";
                SQLiteStatement instaRidePreBookingContentStmt = db.compileStatement(Insert_InstaRide_pre_booking_slide_content);
                // The four-placeholder statement matches the four-column table created just above.
                this.continueSearchContent(instaRidePreBookingContentStmt);


                // Create Driver Tip Content Table
                final String CREATE_VEHICLE_DRIVER_TABLE = "CREATE TABLE " + DRIVER_TIP_CONTENT_TABLE + "("
                        + DRIVER_TIP_SEQUENCE + " TEXT NOT NULL, "
                        + DRIVER_TIP_IMAGE + " TEXT, " +
                        DRIVER_TIP_CONTENT_MESSAGE + " TEXT);";
                // Created last here, whereas onCreate creates it before the sync table.
                db.execSQL(CREATE_VEHICLE_DRIVER_TABLE);

                // Add Data in Driver Tip Content Table
                String Insert_Driver_tip_slide_content = "INSERT INTO " + DRIVER_TIP_CONTENT_TABLE + " VALUES(?,?,?)";
                SQLiteStatement driverTipContentStmt = db.compileStatement(Insert_Driver_tip_slide_content);
                // Seeded from the same driver tip asset that onCreate uses.
                this.driverTipContent(driverTipContentStmt);
            }

        }
    }

    /**
     * Reads vehicle.json and then clove_vehicle.json, each shaped as an object with a data object
     * holding a vehicle array, and inserts one row per array element. Every element must carry all
     * ten string keys: getString throws JSONException on a missing key, which ends the whole
     * method. Rows already inserted stay, and a failure in the first file also skips the second
     * file.
     */
    public void vehicleStatement(SQLiteStatement vehicleStatement) {
        // Cleared once; every loop pass rebinds all ten indexes, so no value from an earlier row
        // carries over.
        vehicleStatement.clearBindings();

        try {
            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, "Start to add Normal Vehicle in table from JSON");


            // An IOException reading the asset jumps to the catch below and skips both files.
            String jsonString = ALTJSONParser.assetJSONFile("vehicle.json", mContext);
            JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
            // A null parse result is skipped silently, leaving the file's vehicles out.
            if (jsonObj != null) {
                if(jsonObj.has("data")) {
                    JSONObject dataObj = jsonObj.optJSONObject("data");
                    JSONArray vehicleArray = dataObj.optJSONArray("vehicle");
                    if (vehicleArray != null) {
                        // An empty or missing vehicle array inserts nothing for this file.
                        for (int i = 0; i < vehicleArray.length(); i++) {
                            JSONObject vehicleObj = vehicleArray.getJSONObject(i);

                            // Bind indexes follow the column declaration order: 1 TYPE, 2 NAME, 3
                            // TAB_IMAGE and so on up to 10 MESSAGE.
                            vehicleStatement.bindString(1, vehicleObj.getString("type"));
                            vehicleStatement.bindString(2, vehicleObj.getString("name"));
                            vehicleStatement.bindString(3, vehicleObj.getString("tabImage"));
                            vehicleStatement.bindString(4, vehicleObj.getString("selectionImage"));
                            vehicleStatement.bindString(5, vehicleObj.getString("activeImage"));
                            vehicleStatement.bindString(6, vehicleObj.getString("normalImage"));
                            vehicleStatement.bindString(7, vehicleObj.getString("maskImage"));
                            vehicleStatement.bindString(8, vehicleObj.getString("capacity"));
                            vehicleStatement.bindString(9, vehicleObj.getString("mode"));
                            vehicleStatement.bindString(10, vehicleObj.getString("message"));

                            // One row per element; a vehicle array of 3 entries adds 3 rows.
                            vehicleStatement.executeInsert();
                        }
                    }
                }
            }

            // Written even when the file yielded no rows, because nothing above counts inserts.
            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, "Normal Sucessfully added");

            // The second file goes into the same table through the same statement, so both sets of
            // vehicles end up side by side.
            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, "Start to add Clove Vehicle in table from JSON");

            // Clove Vehicle
            String jsonStringClove = ALTJSONParser.assetJSONFile("clove_vehicle.json", mContext);
            // Same null, data and vehicle checks as for the first file.
            JSONObject jsonObjClove = ALTJSONParser.getJSONFromString(jsonStringClove);
            if (jsonObjClove != null) {
                if(jsonObjClove.has("data")) {
                    JSONObject dataObjClove = jsonObjClove.optJSONObject("data");
                    JSONArray vehicleArrayClove = dataObjClove.optJSONArray("vehicle");
                    if (vehicleArrayClove != null) {
                        for (int i = 0; i < vehicleArrayClove.length(); i++) {
                            JSONObject vehicleObj = vehicleArrayClove.getJSONObject(i);

                            // Same ten required keys and bind order as the first file.
                            vehicleStatement.bindString(1, vehicleObj.getString("type"));
                            vehicleStatement.bindString(2, vehicleObj.getString("name"));
                            vehicleStatement.bindString(3, vehicleObj.getString("tabImage"));
                            vehicleStatement.bindString(4, vehicleObj.getString("selectionImage"));
                            vehicleStatement.bindString(5, vehicleObj.getString("activeImage"));
                            vehicleStatement.bindString(6, vehicleObj.getString("normalImage"));
                            vehicleStatement.bindString(7, vehicleObj.getString("maskImage"));
                            vehicleStatement.bindString(8, vehicleObj.getString("capacity"));
                            vehicleStatement.bindString(9, vehicleObj.getString("mode"));
                            vehicleStatement.bindString(10, vehicleObj.getString("message"));

                            // Added after the rows from vehicle.json, so these rows come after
                            // them in insertion order.
                            vehicleStatement.executeInsert();
                        }
                    }
                }
            }

            // Reached only if both files were processed without an exception.
            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_INFO, "Clove Vehicle Sucessfully added");
        } catch (IOException e) {
            // Both exception paths are logged to the debug log and the log file and then
            // swallowed, so onCreate or onUpgrade carries on.
            ALTLog.d("Database : ADD VEHICLE TABLE : IOException", e.getMessage());

            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_SEVERE, "Exception throus from Add Database Vehicle... Exception = "+e.getMessage());

        } catch (JSONException e) {
            ALTLog.d("Database : ADD VEHICLE TABLE : JSON", e.getMessage());

            ALTLogFile.WriteToLog("Add Vehicle", ALTLogFile.TYPE_SEVERE, "Exception throus from Add Database Vehicle... Exception = "+e.getMessage());

        }
    }

    /**
     * Reads vehicle_pref_slide_content.json, expected as an object with a content array, and
     * inserts one row per entry. It uses optString, so a missing key binds an empty string instead
     * of throwing; an entry holding only a message still becomes a row.
     */
    public void vehicleContent(SQLiteStatement vehicleContentStmt) {
        // Cleared once; each row rebinds all three indexes.
        vehicleContentStmt.clearBindings();

        try {
            String jsonString = ALTJSONParser.assetJSONFile("vehicle_pref_slide_content.json", mContext);
            JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
            if (jsonObj != null) {
                // A missing or non-array content value gives null here, and then no rows are
                // inserted.
                JSONArray contentArray = jsonObj.optJSONArray("content");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentObj = contentArray.getJSONObject(i);

                        // optString turns a numeric sequence such as 2 into the text "2" and a
                        // missing one into an empty string, so the NOT NULL SEQUENCE column is
                        // always satisfied.
                        vehicleContentStmt.bindString(1, contentObj.optString("sequence"));
                        vehicleContentStmt.bindString(2, contentObj.optString("image"));
                        vehicleContentStmt.bindString(3, contentObj.optString("message"));

                        // getJSONObject throws if an array entry is not an object, which stops the
                        // loop with earlier rows kept.
                        vehicleContentStmt.executeInsert();
                    }
                }

            }
        } catch (IOException e) {
            // Read and parse failures are only written to the debug log here, not to the log file.
            ALTLog.d("Database : ADD AIRPORT TABLE : IOException", e.getMessage());
        } catch (JSONException e) {
            ALTLog.d("Database : ADD AIRPORT TABLE : JSON", e.getMessage());
        }
    }

    /**
     * Same pattern as vehicleContent, reading insta_alert_pref_slide_content.json into the insta
     * alert table with three optString values per entry.
     */
    private void instaAlertContent(SQLiteStatement instaAlertContentStmt) {
        instaAlertContentStmt.clearBindings();

        try {
            String jsonString = ALTJSONParser.assetJSONFile("insta_alert_pref_slide_content.json", mContext);
            JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
            // A null parse result leaves the table empty without an error.
            if (jsonObj != null) {
                JSONArray contentArray = jsonObj.optJSONArray("content");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentObj = contentArray.getJSONObject(i);

                        // Bind order sequence, image, message matches the column order of the
                        // insta alert table.
                        instaAlertContentStmt.bindString(1, contentObj.optString("sequence"));
                        instaAlertContentStmt.bindString(2, contentObj.optString("image"));
                        instaAlertContentStmt.bindString(3, contentObj.optString("message"));

                        instaAlertContentStmt.executeInsert();
                    }
                }

            }
        } catch (IOException e) {
            // Swallowed so the next seeding step in onCreate or onUpgrade still runs.
            ALTLog.d("Database : ADD AIRPORT TABLE : IOException", e.getMessage());
        } catch (JSONException e) {
            ALTLog.d("Database : ADD AIRPORT TABLE : JSON", e.getMessage());
        }
    }

    /**
     * Same pattern as vehicleContent, but binds four values per entry for the searching-for-driver
     * table, with title placed between image and message.
     */
    private void continueSearchContent(SQLiteStatement continueSearchContentStmt) {
        continueSearchContentStmt.clearBindings();

        try {
            // Reads continue_search_slide_content.json, expected to hold a content array.
            String jsonString = ALTJSONParser.assetJSONFile("continue_search_slide_content.json", mContext);
            JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
            if (jsonObj != null) {
                JSONArray contentArray = jsonObj.optJSONArray("content");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentObj = contentArray.getJSONObject(i);

                        // Bind order sequence, image, title, message matches the four-column
                        // table; any missing key binds an empty string.
                        continueSearchContentStmt.bindString(1, contentObj.optString("sequence"));
                        continueSearchContentStmt.bindString(2, contentObj.optString("image"));
                        continueSearchContentStmt.bindString(3, contentObj.optString("title"));
                        continueSearchContentStmt.bindString(4, contentObj.optString("message"));

                        // One row per content entry.
                        continueSearchContentStmt.executeInsert();
                    }
                }

            }
        } catch (IOException e) {
            // Both failures are only written to the debug log and do not stop the caller.
            ALTLog.d("Database : ADD AIRPORT TABLE : IOException", e.getMessage());
        } catch (JSONException e) {
            ALTLog.d("Database : ADD AIRPORT TABLE : JSON", e.getMessage());
        }
    }

    /**
     * Seeds the driver tip table from driver_tip_slide_content.json in the same way, one row per
     * content entry with empty strings for missing keys.
     */
    public void driverTipContent(SQLiteStatement drivertipStmt) {
        drivertipStmt.clearBindings();

        try {
            // The asset is read through the shared static context, so a helper constructed with a
            // valid context must exist before this runs.
            String jsonString = ALTJSONParser.assetJSONFile("driver_tip_slide_content.json", mContext);
            JSONObject jsonObj = ALTJSONParser.getJSONFromString(jsonString);
            if (jsonObj != null) {
                JSONArray contentArray = jsonObj.optJSONArray("content");
                if (contentArray != null) {
                    for (int i = 0; i < contentArray.length(); i++) {
                        JSONObject contentObj = contentArray.getJSONObject(i);

                        // Bind order sequence, image, message matches the driver tip table
                        // columns.
                        drivertipStmt.bindString(1, contentObj.optString("sequence"));
                        drivertipStmt.bindString(2, contentObj.optString("image"));
                        drivertipStmt.bindString(3, contentObj.optString("message"));

                        drivertipStmt.executeInsert();
                    }
                }

            }
        } catch (IOException e) {
            // Read and parse failures are logged to the debug log and swallowed, leaving any rows
            // inserted so far.
            ALTLog.d("Database : ADD DRIVER TIP TABLE : IOException", e.getMessage());
        } catch (JSONException e) {
            ALTLog.d("Database : ADD DRIVER TIP TABLE : JSON", e.getMessage());
        }
    }

}
