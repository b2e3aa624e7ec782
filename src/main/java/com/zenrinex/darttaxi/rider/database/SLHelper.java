/*
 * Keeps the rider's local state in one SQLite file through a SQLiteOpenHelper: a user table for
 * the signed-in session, a single emergency contact, payment results awaiting settlement, and
 * pending trip feedback. Writers of the user and emergency tables delete every row before
 * inserting, so readers take the first row as the only one. Any change of DATABASE_VERSION drops
 * all four tables and recreates them empty. Every column is TEXT, so the payment method is parsed
 * back into an int on read. Some methods close the database after writing; the next
 * getReadableDatabase or getWritableDatabase call reopens it.
 */
package com.zenrinex.darttaxi.rider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenrinex.darttaxi.rider.Objects.HangingBalanceObject;
import com.zenrinex.darttaxi.rider.Objects.feedbackObjects;
import com.zenrinex.darttaxi.rider.activities.AppActivity;
import com.zenrinex.darttaxi.rider.models.EmergencyResponse;
import com.zenrinex.darttaxi.rider.models.Rider;

import java.util.ArrayList;

/**
 * Every method reaches the file through getReadableDatabase or getWritableDatabase, which creates
 * the file via onCreate on first use and runs onUpgrade when the stored version is lower.
 */
public class SLHelper extends SQLiteOpenHelper{

     // All Static variables
     // Database Version
     private static final int DATABASE_VERSION = 8;

     // Database Name
     private static final String DATABASE_NAME = "dart_db";

     // User table name
     private static final String TABLE_USER = "user";

     // User table column names
     private static final String KEY_USERID = "id";
     private static final String KEY_TOKEN = "token";
     private static final String KEY_FNAME = "fName";
     private static final String KEY_LNAME = "lName";
     private static final String KEY_EMAIL = "email";
     /**
      * The user-table column paymentId holds an integer as text: addUser writes "0",
      * setPaymentMethod overwrites it, and getPaymentMethod parses it back.
      */
     private static final String KEY_PAYMENT_METHOD = "paymentId";

     //emergency contact column names
     private static final String KEY_EM_ID = "id";
    /**
     * The emergency table reuses the column name "id" that the user table also uses; this is
     * allowed because the columns are in different tables.
     */
    private static final String KEY_EM_NAME = "name";
    private static final String KEY_EM_RELATIONSHIP = "relationship";
    private static final String KEY_EM_PHONE = "phone";

     //feedback column names
     private static final String KEY_TRIP_ID = "trip_id";
     /**
      * The constant KEY_PRODUCT_TYPE maps to the column type_id, and KEY_PAYMENT_ID (payment_id)
      * is a feedback column distinct from the user table's paymentId.
      */
     private static final String KEY_PRODUCT_TYPE = "type_id";
     private static final String KEY_PAYMENT_ID = "payment_id";
     private static final String KEY_DRIVER_NAME = "driverName";
     private static final String KEY_DRIVER_PROFILE_PIC = "profile_pic";
     private static final String KEY_PRICE = "price";




     //table
     private static final String TABLE_FEEDBACK = "tbFeedback";

    // User table column names
    private static final String KEY_PROFILEPIC = "pic";

    //emergency contact Table
    private static final String TABLE_EMERGENCY = "emergency";

    // user hanging balance table
    private static final String TABLE_HANGING_BALANCE = "tbHangingBalance";
    /**
     * The filter column for getHangingBalance, so each rider sees only their own pending records.
     */
    private static final String KEY_RIDER_ID = "rider_id";
    private static final String KEY_ACQUIRER_CODE = "acquirer_code";
    private static final String KEY_ACQUIRER_MESSAGE = "acquirer_message";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_CARD_NUMBER = "card_number";
    private static final String KEY_GATEWAY_CODE = "gateway_code";
    /**
     * deleteHangingBalanceContent removes rows by this value, so the receipt acts as the record
     * key, and duplicate receipts are removed together.
     */
    private static final String KEY_RECEIPT = "receipt";
    private static final String KEY_RESPONSE_CODE = "response_code";
    private static final String KEY_RESULT = "result";
    private static final String KEY_TRANSACTION_ID = "transaction_id";

     /**
      * Passes a null CursorFactory, so default cursors are used; no disk access happens until the
      * first get*Database call.
      */
     public SLHelper(Context context) {
         super(context, DATABASE_NAME, null, DATABASE_VERSION);
     }

     @Override
     public void onCreate(SQLiteDatabase db) {
         // Columns have no primary key or constraints, so duplicate rows are possible. The order
         // fName, lName first matters because getUserData reads columns 0 and 1 by position.
         String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER + "("
                 + KEY_FNAME + " TEXT,"
                 + KEY_LNAME + " TEXT,"
                 + KEY_EMAIL + " TEXT,"
                 + KEY_TOKEN + " TEXT,"
                 + KEY_USERID + " TEXT,"
                 + KEY_PROFILEPIC + " TEXT,"
                 + KEY_PAYMENT_METHOD + " TEXT"+")";
         db.execSQL(CREATE_USER_TABLE);

         String CREATE_EM_TABLE = "CREATE TABLE " + TABLE_EMERGENCY + "("
                 + KEY_EM_ID + " TEXT,"
                 + KEY_EM_NAME + " TEXT,"
                 + KEY_EM_RELATIONSHIP + " TEXT,"
                 + KEY_EM_PHONE + " TEXT" + ")";
         db.execSQL(CREATE_EM_TABLE);

         // One row per payment result; the amount and every gateway field are stored as text
         // exactly as received.
         String CREATE_HANGING_BALANCE_TABLE = "CREATE TABLE " + TABLE_HANGING_BALANCE + "("
                            + KEY_RIDER_ID + " TEXT,"
                            + KEY_ACQUIRER_CODE + " TEXT, "
                            + KEY_ACQUIRER_MESSAGE + " TEXT, "
                            + KEY_AMOUNT + " TEXT, "
                            + KEY_CARD_NUMBER + " TEXT, "
                            + KEY_GATEWAY_CODE + " TEXT, "
                            + KEY_RECEIPT + " TEXT, "
                            + KEY_RESPONSE_CODE + " TEXT, "
                            + KEY_RESULT + " TEXT, "
                            + KEY_TRANSACTION_ID + " TEXT)";

         db.execSQL(CREATE_HANGING_BALANCE_TABLE);

         // Holds feedback that has not yet been sent; the rows carry no timestamp or ordering
         // column.
         String CREATE_HANGING_FEEDBACK = "CREATE TABLE " + TABLE_FEEDBACK + "("
                             + KEY_TRIP_ID + " TEXT, "
                             + KEY_PRODUCT_TYPE + " TEXT, "
                             + KEY_PAYMENT_ID + " TEXT, "
                             + KEY_DRIVER_NAME + " TEXT, "
                             + KEY_DRIVER_PROFILE_PIC + " TEXT, "
                             + KEY_PRICE + " TEXT)";

         db.execSQL(CREATE_HANGING_FEEDBACK);
     }

     // Upgrading database
     @Override
     public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Drop older table if existed
         if (oldVersion != newVersion) {
             // Each table created in onCreate needs a matching DROP here; otherwise onCreate fails
             // on the next upgrade because that table already exists. An upgrade discards the
             // session, contact, pending balances and feedback.
             db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
             db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMERGENCY);
             db.execSQL("DROP TABLE IF EXISTS " + TABLE_HANGING_BALANCE);
             db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEEDBACK);

             // Create tables again
             onCreate(db);
         }
     }

    /**
     * An UPDATE with no WHERE sets the picture on every user row, which is the single row addUser
     * keeps; on an empty table nothing is written and no row is created.
     */
    public void updateProfilePic(String pic){
        SQLiteDatabase db = this.getWritableDatabase();
        String updateQury= "UPDATE "+TABLE_USER+ " SET "+KEY_PROFILEPIC+" = ?";
        db.execSQL(updateQury, new Object[]{pic});
     }

    //============================== HANGING FEEDBACK ==========================================
     public void addFeedback (feedbackObjects feedbackObjects) {

         // Inserts without clearing earlier rows, so several pending feedback rows can build up;
         // getHangingFeedback reads only one of them, and deleteFeedback removes them all.
         SQLiteDatabase db = this.getWritableDatabase();

         ContentValues values = new ContentValues();
         values.put(KEY_TRIP_ID, feedbackObjects.getTripId());
         values.put(KEY_PRODUCT_TYPE, feedbackObjects.getProductTYpe());
         values.put(KEY_PAYMENT_ID, feedbackObjects.getPaymentId());
         values.put(KEY_DRIVER_NAME, feedbackObjects.getDriverName());
         values.put(KEY_DRIVER_PROFILE_PIC, feedbackObjects.getDriverProfilePic());
         values.put(KEY_PRICE, feedbackObjects.getPrice());

         db.insert(TABLE_FEEDBACK, null, values);
         db.close();
     }

     /**
      * Returns true exactly when the table has at least one row: moveToFirst returns false on an
      * empty cursor.
      */
     public boolean isFeedbackStillHanging() {
         boolean feedbackIsStillHanging = false;
         String countQuery = "SELECT  * FROM " + TABLE_FEEDBACK;
         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         try {
             if (cursor.moveToFirst()) {
                 feedbackIsStillHanging = true;
             } else {
                 feedbackIsStillHanging = false;
             }
         } finally {
             cursor.close();
         }
         return feedbackIsStillHanging;
     }

     /**
      * Always returns a non-null object. On an empty table it comes back unfilled, so call
      * isFeedbackStillHanging first to tell the two cases apart. With no ORDER BY, the row read is
      * simply the first one the query yields.
      */
     public feedbackObjects getHangingFeedback() {

         feedbackObjects feedbackObjects = new feedbackObjects();
         String countQuery = "SELECT  * FROM " + TABLE_FEEDBACK;

         SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery(countQuery, null);
         try {
             if (cursor.moveToFirst()) {
                 // Columns are looked up by name, so column order in onCreate does not affect this
                 // method, unlike getUserData.
                 feedbackObjects.setTripId(cursor.getString(cursor.getColumnIndex(KEY_TRIP_ID)));
                 feedbackObjects.setProductTYpe(cursor.getString(cursor.getColumnIndex(KEY_PRODUCT_TYPE)));
                 feedbackObjects.setPaymentId(cursor.getString(cursor.getColumnIndex(KEY_PAYMENT_ID)));
                 feedbackObjects.setDriverName(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_NAME)));
                 feedbackObjects.setDriverProfilePic(cursor.getString(cursor.getColumnIndex(KEY_DRIVER_PROFILE_PIC)));
                 feedbackObjects.setPrice(cursor.getString(cursor.getColumnIndex(KEY_PRICE)));
             }

         } finally {
             cursor.close();
         }
         return feedbackObjects;
     }

     /**
      * A null where-clause deletes every pending feedback row, not only the one getHangingFeedback
      * returned.
      */
     public void deleteFeedback() {
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(TABLE_FEEDBACK, null, null);
         db.close();
     }

    //============================== HANGING Balance ==========================================

    public void addHangingBalanceRecord(HangingBalanceObject hangingBalanceObject) {
        // Each field is stored as a string. The database is left open after the insert.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_RIDER_ID, hangingBalanceObject.getRiderId());
        values.put(KEY_ACQUIRER_CODE, hangingBalanceObject.getAcquirerCode());
        values.put(KEY_ACQUIRER_MESSAGE, hangingBalanceObject.getAcquirerMsg());
        values.put(KEY_AMOUNT, hangingBalanceObject.getAmt());
        values.put(KEY_CARD_NUMBER, hangingBalanceObject.getCardNumber());
        values.put(KEY_GATEWAY_CODE, hangingBalanceObject.getGatewayCode());
        values.put(KEY_RECEIPT, hangingBalanceObject.getReceipt());
        values.put(KEY_RESPONSE_CODE, hangingBalanceObject.getResponseCode());
        values.put(KEY_RESULT, hangingBalanceObject.getResult());
        values.put(KEY_TRANSACTION_ID, hangingBalanceObject.getTransactionId());


        db.insert(TABLE_HANGING_BALANCE, null, values);
    }

    /**
     * Returns every pending record for the rider, or an empty list (never null) when none match.
     * riderId must be non-null, because Android rejects null selection arguments.
     */
    public ArrayList<HangingBalanceObject> getHangingBalance(String riderId) {
        ArrayList<HangingBalanceObject> hangingBalanceObjectArrayList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_HANGING_BALANCE, null, KEY_RIDER_ID+"=?", new String[]{riderId}, null, null, null);
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                HangingBalanceObject hangingBalanceObject = new HangingBalanceObject();
                hangingBalanceObject.setRiderId(cursor.getString(cursor.getColumnIndex(KEY_RIDER_ID)));
                hangingBalanceObject.setAcquirerCode(cursor.getString(cursor.getColumnIndex(KEY_ACQUIRER_CODE)));
                hangingBalanceObject.setAcquirerMsg(cursor.getString(cursor.getColumnIndex(KEY_ACQUIRER_MESSAGE)));
                hangingBalanceObject.setAmt(cursor.getString(cursor.getColumnIndex(KEY_AMOUNT)));
                hangingBalanceObject.setCardNumber(cursor.getString(cursor.getColumnIndex(KEY_CARD_NUMBER)));
                hangingBalanceObject.setGatewayCode(cursor.getString(cursor.getColumnIndex(KEY_GATEWAY_CODE)));
                hangingBalanceObject.setReceipt(cursor.getString(cursor.getColumnIndex(KEY_RECEIPT)));
                hangingBalanceObject.setResponseCode(cursor.getString(cursor.getColumnIndex(KEY_RESPONSE_CODE)));
                hangingBalanceObject.setResult(cursor.getString(cursor.getColumnIndex(KEY_RESULT)));
                hangingBalanceObject.setTransactionId(cursor.getString(cursor.getColumnIndex(KEY_TRANSACTION_ID)));

                hangingBalanceObjectArrayList.add(hangingBalanceObject);

                // Advancing past the last row makes isAfterLast true, which ends the loop after
                // the final record is added.
                cursor.moveToNext();
            }
        }
        cursor.close();
        return hangingBalanceObjectArrayList;
    }


    /**
     * Deletes every row with this receipt, whatever rider it belongs to; receipt must be non-null,
     * as with riderId above.
     */
    public void deleteHangingBalanceContent(String receipt) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HANGING_BALANCE, KEY_RECEIPT+"=?", new String[]{receipt});
        db.close();
    }



    //======= Emergency Contacts =======
    public void updateEm(String id, String name, String relationship, String phone) {
        // Replace semantics: all contacts are deleted before one is inserted, so the table holds
        // at most one. The two steps are not wrapped in a transaction, so a failed insert leaves
        // the table empty.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_EMERGENCY,null,null);
        //Inserting Row

        ContentValues values = new ContentValues();
        values.put(KEY_EM_ID, id); // id
        values.put(KEY_EM_NAME, name); // Name
        values.put(KEY_EM_RELATIONSHIP, relationship); // relationship
        values.put(KEY_EM_PHONE, phone); // phone
        db.insert(TABLE_EMERGENCY, null,values);

    }

    public void deleteEm() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete All Rows
        db.delete(TABLE_EMERGENCY, null, null);
        db.close();

    }

    /**
     * Returns null when no contact is stored. Values are passed as id, relationship, name, phone,
     * which is not the table's column order; keep this order aligned with EmergencyResponse's
     * constructor.
     */
    public EmergencyResponse getEm() {

        EmergencyResponse emergencyResponse = null;
        String countQuery = "SELECT  * FROM " + TABLE_EMERGENCY;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor1 = db.rawQuery(countQuery, null);
        try {
            cursor1.moveToFirst();
            // The row count, not moveToFirst's result, decides whether the first row is read.
            if (cursor1.getCount() > 0) {
                emergencyResponse = new EmergencyResponse(cursor1.getString(cursor1.getColumnIndex(KEY_EM_ID)), cursor1.getString(cursor1.getColumnIndex(KEY_EM_RELATIONSHIP)), cursor1.getString(cursor1.getColumnIndex(KEY_EM_NAME)), cursor1.getString(cursor1.getColumnIndex(KEY_EM_PHONE)));
            }
        } finally {
            cursor1.close();
        }
        return emergencyResponse;
    }


    // Adding new user Record
    public void addUser(String FName,String LName, String Email,String Token,String id, String pic) {

        // Clearing the table first keeps a single user row. The payment method is reset to "0" on
        // every call, so getPaymentMethod returns 0 until setPaymentMethod runs.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_USER, null, null);
         ContentValues values = new ContentValues();
         values.put(KEY_FNAME, FName);
         values.put(KEY_LNAME, LName);
         values.put(KEY_EMAIL, Email);
         values.put(KEY_TOKEN, Token);
         values.put(KEY_USERID, id);
         values.put(KEY_PROFILEPIC, pic);
         values.put(KEY_PAYMENT_METHOD, "0");
         db.insert(TABLE_USER, null, values);

     }

    /**
     * Returns the parsed value from the first row, or 0 when the table is empty. For example, a
     * stored "2" returns 2. A null or non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getPaymentMethod() {

        String selectQuery = "SELECT "+KEY_PAYMENT_METHOD+" FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        String paymentId;
        int value;

        try {
            if (cursor.moveToFirst()) {
                do {
                    paymentId = cursor.getString(cursor.getColumnIndex(KEY_PAYMENT_METHOD));
                    value = Integer.parseInt(paymentId);
                   return value;
                } while (cursor.moveToNext());
            }
        } finally {
            // The finally block runs after the return value is computed, so the cursor is closed
            // on both the early return and the fall-through.
            cursor.close();
        }
        return 0;

    }

    /**
     * An update with no WHERE applies to every user row and does nothing on an empty table. Pass
     * an integer string such as "3" so that getPaymentMethod can parse it.
     */
    public void setPaymentMethod(String paymentMethod) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PAYMENT_METHOD, paymentMethod);
        db.update(TABLE_USER, values, null, null);
    }



     // Get User Data
    public Rider getUserData(){

        // Returns Rider(null, null) when no user is stored. Otherwise it reads columns 0 and 1,
        // which in onCreate's order are fName and lName; reordering that CREATE TABLE changes what
        // this method returns.
        Rider user = new Rider(null,null);
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        System.out.println("cursor"+cursor.toString());
        if(cursor.getCount() > 0){
            user = new Rider(cursor.getString(0),cursor.getString(1));
        }
        cursor.close();
        return user;
    }

    /**
     * Returns null when no user row exists; otherwise it returns the email column, found by name.
     */
    public String getEmail(){

        String email = null;
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            System.out.println("cursor"+cursor.getString(0));
            email = cursor.getString(cursor.getColumnIndex(KEY_EMAIL));
        }
        cursor.close();
        return email;
    }


    /**
     * Returns null when signed out; after updateProfilePic it returns the new value.
     */
    public String getProfilepic(){
        String ProfilePic =null;
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            ProfilePic = cursor.getString(cursor.getColumnIndex(KEY_PROFILEPIC));
        }
        cursor.close();

        return ProfilePic;
    }

    // Delete User Data(Logout)
    public void logoutUser(){
         // Only the user table is cleared. The emergency contact, pending balances and pending
         // feedback stay. The chat client is shut down through the AppActivity singleton after the
         // local session is gone.
         SQLiteDatabase db = this.getWritableDatabase();
         db.delete(TABLE_USER, null, null);
         db.close();
        // Shutdown connection
        AppActivity
                .getInstance()
                .getChatClientManager()
                .shutDown();
    }


    /**
     * Returns null when no user row exists, which callers can treat as not signed in.
     */
    public String getUserId(){
        String UserId =null;
        String selectQuery = "SELECT * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            System.out.println("User ID"+cursor.getString(cursor.getColumnIndex(KEY_USERID)));
            UserId = cursor.getString(cursor.getColumnIndex(KEY_USERID));
        }
        cursor.close();
        return UserId;

    }

}
