/*
 * Wraps one SQLite database that ships as an app asset and is copied into the app's database
 * directory the first time it is needed. Callers first run createDataBase and then openDataBase.
 * Every later query, insert, update and delete goes through the shared myDataBase handle, and
 * closeDB releases it. Recent searches for flights, hotels, cars, airports and shopping follow one
 * pattern: a matching-row delete, then an insert, then a read of the newest ten rows. Reward rows
 * in user_rewards are joined to tm_items on s_code. Trip tables are split into past and upcoming
 * by comparing stored dates with SQLite's date('now'). The upgradedatabase methods replay
 * statements read from the index.sql asset.
 */
package com.zenrevio;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Uses SQLiteOpenHelper only for the name and version passed to super and for getWritableDatabase,
 * which creates an empty file; every query uses this class's own myDataBase handle, not the
 * helper's cached database.
 */
public class DataBaseHelper extends SQLiteOpenHelper

{

	// The Android's default system path of your application database.

	private static String DB_PATH;

	/**
	 * Serves three roles: the file name under the database directory, the asset name that
	 * copyDataBase reads, and the helper name passed to super.
	 */
	private static final String DB_NAME = "webport.db";

	/**
	 * The handle that every query method dereferences. It is null or closed after createDataBase,
	 * so openDataBase has to run before any query.
	 */
	private SQLiteDatabase myDataBase;

	/**
	 * Kept so copyDataBase and loadQueryFromAsset can open asset files.
	 */
	private Context myContext;

	/**
	 * Passed to the helper. Because onUpgrade only logs, schema changes are made by the explicit
	 * upgradedatabase methods and not by raising this number.
	 */
	public static final int DB_VERSION_NUMBER = 1;

	/**
	 * 
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */

	public DataBaseHelper(Context context)

	{

		// The name and version are what getWritableDatabase uses when createDataBase asks for the
		// empty file; the null factory selects the default cursor.
		super(context, DB_NAME, null, DB_VERSION_NUMBER);
		this.myContext = context;

		// Static and overwritten by each construction. The trailing slash lets DB_PATH + DB_NAME
		// form the full file path that checkDataBase, openDataBase and copyDataBase all use.
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

	}

	/**
	 * A fresh file created through getWritableDatabase in createDataBase reaches this method with
	 * no tables, which is what lets copyDataBase replace the whole file afterwards.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// The database is copied from the assets instead of being created here.
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Logs with an empty tag and changes nothing, so rows and schema survive a version bump
		// untouched.
		Log.w("",
				"Upgrading settings database from version " + oldVersion + " to " + newVersion);
	}

	/**
	 * Replaces the whole database with the asset copy while keeping the user's user_rewards rows.
	 * myDataBase must be open on entry. The method ends by closing the database, so openDataBase
	 * has to run again before further calls. The Context argument is used only to delete the file.
	 */
	public void upgradedatabase(Context c) {
		// This column list must match the columns restoreOldDb reads back by name.
		Cursor c1 = myDataBase.rawQuery("select _id,s_code,value1,value2,value3,points,"
				+ "last_updated,autoupdate,update_frequency,value4,miles_expirydate "
				+ "from user_rewards", null);
		// Removing the file makes checkDataBase report no database, so createDataBase goes down
		// the asset-copy branch.
		c.deleteDatabase(DB_NAME);
		try {
			// A copy failure inside copyDataBase is reported through its boolean, and that boolean
			// is not consulted here.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Points myDataBase at the freshly copied file, because restoreOldDb inserts through that
		// field.
		openDataBase();
		// restoreOldDb reads the first row before testing moveToNext, so an empty cursor must not
		// reach it.
		if (c1.getCount() > 0) {
			restoreOldDb(c1);
		}
		c1.close();
		// Leaves the instance with no open handle.
		closeDB();
	}

	/**
	 * Sets fixed columns on two tm_items rows, adds two columns, and then runs every statement
	 * from index.sql. SQLite throws when ADD COLUMN names a column that already exists, so this
	 * runs once per database.
	 */
	public void upgradedatabaseDB8(Context c) {
		myDataBase.execSQL("UPDATE tm_items SET s_mobile_url = "
				+ "'https://www.google.com/flights/',reward_enabled ='y',"
				+ "reward_field3 ='n' WHERE s_code = 'googleflight'");
		// Marking this row with airline_agency = 'y' is what makes it appear in
		// getagencylist_rewards when trip_type is "airline".
		myDataBase.execSQL("UPDATE tm_items SET airline_agency = 'y' "
				+ "WHERE  s_code = 'UA'");
		// insertrecentsearch_airport writes googleplus_url, so this column has to exist before
		// that insert can succeed.
		myDataBase.execSQL("ALTER TABLE ap_recentsearch ADD COLUMN googleplus_url VARCHAR");
		myDataBase.execSQL("ALTER TABLE trips_flights ADD COLUMN email_notify_id VARCHAR");

		// Splitting on every semicolon runs each piece as its own statement, so index.sql must not
		// hold semicolons inside string literals or trigger bodies. If loadQueryFromAsset returned
		// null, split throws a NullPointerException.
		String[] queries = loadQueryFromAsset().split(";");
		for (String query : queries) {
			myDataBase.execSQL(query);
		}

	}

	/**
	 * Adds the same two columns as upgradedatabaseDB8 but skips its tm_items updates; running both
	 * on one database throws on the repeated ADD COLUMN.
	 */
	public void upgradedatabaseDB14(Context c) {

		myDataBase.execSQL("ALTER TABLE ap_recentsearch ADD COLUMN googleplus_url VARCHAR");
		myDataBase.execSQL("ALTER TABLE trips_flights ADD COLUMN email_notify_id VARCHAR");

		String[] queries = loadQueryFromAsset().split(";");
		for (String query : queries) {
			myDataBase.execSQL(query);
		}

	}

	/**
	 * Only replays index.sql, with the same one-statement-per-semicolon rule as above.
	 */
	public void upgradedatabaseDB16(Context c) {
		String[] queries = loadQueryFromAsset().split(";");
		for (String query : queries) {
			myDataBase.execSQL(query);
		}
	}

	/**
	 * Same body as upgradedatabaseDB16.
	 */
	public void upgradedatabaseDB20(Context c) {
		String[] queries = loadQueryFromAsset().split(";");
		for (String query : queries) {
			myDataBase.execSQL(query);
		}
	}

	/**
	 * Copies every cursor row into user_rewards and keeps the original _id values. If the fresh
	 * copy already holds a row with the same _id, insert returns -1 and that row is not added.
	 */
	private void restoreOldDb(Cursor c) {
		// The caller guarantees at least one row, so positioning on the first row and then reading
		// before moveToNext visits every row exactly once.
		c.moveToFirst();
		ContentValues cv = null;
		do {
			cv = new ContentValues();
			// _id is read as an int and every other column as text, including points.
			cv.put("_id", c.getInt((c.getColumnIndex("_id"))));
			cv.put("s_code", c.getString(c.getColumnIndex("s_code")));
			cv.put("value1", c.getString(c.getColumnIndex("value1")));
			cv.put("value2", c.getString(c.getColumnIndex("value2")));
			cv.put("value3", c.getString(c.getColumnIndex("value3")));
			cv.put("points", c.getString(c.getColumnIndex("points")));
			cv.put("last_updated", c.getString(c.getColumnIndex("last_updated")));
			cv.put("autoupdate", c.getString(c.getColumnIndex("autoupdate")));
			cv.put("update_frequency", c.getString(c.getColumnIndex("update_frequency")));
			cv.put("value4", c.getString(c.getColumnIndex("value4")));
			cv.put("miles_expirydate", c.getString(c.getColumnIndex("miles_expirydate")));
			myDataBase.insert("user_rewards", null, cv);

		} while (c.moveToNext());
		// Closes the caller's cursor here; the caller's second close call has no further effect.
		c.close();
	}

	/**
	 * 
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 */

	public boolean createDataBase() throws IOException

	{
		// Returns true when the file already existed or the copy succeeded, and false when the
		// copy failed.
		boolean dbExist = checkDataBase();

		// Whichever branch runs, myDataBase ends up null or closed, which is why openDataBase must
		// follow.
		myDataBase = null;

		if (!dbExist) {

			// By calling this method an empty database will be created
			// into the default system path
			// of your application so we are gonna be able to overwrite that
			// database with our database.

			myDataBase = this.getWritableDatabase();
			// Closed right away so no connection holds the file while copyDataBase overwrites it
			// byte for byte.
			myDataBase.close();

			try {

				// Any exception thrown during the copy is turned into a false return below, so
				// callers only ever see a boolean and not an IOException from this branch.
				boolean isCopied = copyDataBase();
				if (isCopied)
					return true;
				else
					return false;

			} catch (Exception e) {
				return false;
			}

		} else {
			// An existing file is never overwritten, so a newer asset reaches users only through
			// upgradedatabase, which deletes the file first.
			return true;
		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */

	private boolean checkDataBase()

	{

		// Probes for the file by opening it read-write. On first launch the open throws
		// SQLiteException, checkDB stays null, and createDataBase copies the asset.
		SQLiteDatabase checkDB = null;

		try {

			String myPath = DB_PATH + DB_NAME;

			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

		} catch (SQLiteException e) {

			// database does't exist yet.

		}

		if (checkDB != null) {

			// Closes the probe connection so it does not compete with the handle that openDataBase
			// creates later.
			checkDB.close();

		}

		return checkDB != null ? true : false;

	}

	/**
	 * Declared to throw SQLException, but it catches every exception and only prints. On failure
	 * myDataBase keeps its previous value, which may be null or closed, and the next query fails
	 * instead of this call.
	 */
	public void openDataBase() throws SQLException {

		// Open the database

		try {
			String myPath = DB_PATH + DB_NAME;
			// Opens read-write without a factory; this handle becomes the shared myDataBase.
			myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception se) {

			System.out.println("sql exception unable to open datbase");
		}

	}

	// --------insert a recent searched flight details into the
	// database--------//

	public long insertrecentsearch_flight(String from_countrycode, String to_countrycode,
			String from_label, String to_label, String dep_date, String ret_date,
			String non_stop, int travelers, String triptype, String from_citycode,
			String to_citycode) {

		// Each argument goes to the column of the same name, and travelers is stored as an
		// integer. insert returns the new row id, or -1 on failure.
		ContentValues initialValues = new ContentValues();

		initialValues.put("from_countrycode", from_countrycode);
		initialValues.put("to_countrycode", to_countrycode);
		initialValues.put("from_label", from_label);
		initialValues.put("to_label", to_label);
		initialValues.put("dep_date", dep_date);
		initialValues.put("ret_date", ret_date);
		initialValues.put("non_stop", non_stop);
		initialValues.put("travelers", travelers);
		initialValues.put("triptype", triptype);
		initialValues.put("from_citycode", from_citycode);
		initialValues.put("to_citycode", to_citycode);

		return myDataBase.insert("fl_recentsearch", null, initialValues);
	}

	// ---------deletes a particular flight search from the database---//

	public boolean removerecentsearch(int idvalue) {
		// The id is concatenated into the WHERE clause. The result is true only when a row with
		// that _id existed and was deleted.
		int result = myDataBase.delete("fl_recentsearch", "_id=" + idvalue, null);
		return result > 0;
	}

	// ---deletes the recent flight searches matching the given route and trip
	// type---//

	public void ifrowexists(String from_location, String to_location, String searchtype) {
		// Deletes every fl_recentsearch row that matches the three values. The location arguments
		// are compared with the country-code columns. Running this before
		// insertrecentsearch_flight leaves one, newest row for the route, which
		// geFlightrecentsearch lists first.
		Cursor c = null;
		try {
			c = myDataBase.rawQuery("select _id from fl_recentsearch"
					+ " where from_countrycode=? and " + "to_countrycode=? and triptype=?",
					new String[] { String.valueOf(from_location), String.valueOf(to_location),
							String.valueOf(searchtype) });
			if (c.getCount() > 0) {

				// A fresh cursor sits before the first row, so moveToNext visits every matching
				// id.
				while (c.moveToNext()) {
					int id1 = c.getInt(c.getColumnIndex("_id"));
					// deletes a particular flight from the database if rows
					// exists
					myDataBase.delete("fl_recentsearch", "_id=" + id1, null);
				}
			}
			// Any exception in the block is ignored and the method simply returns.
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Matches on city_code and hoteltype. The int type is bound as text, and SQLite's comparison
	 * rules decide whether it equals the stored value.
	 */
	public void ifrowexistshotel(String label, int type) {
		Cursor c = null;
		try {
			c = myDataBase.query("ho_recentsearch", new String[] { "_id", },
					"city_code=? and hoteltype=?",
					new String[] { String.valueOf(label), String.valueOf(type) }, null, null,
					null);
			if (c.getCount() > 0) {

				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					myDataBase.delete("ho_recentsearch", "_id=" + id, null);
				}
			}
			c.close();
		} catch (Exception e) {
		}
	}

	// ------get all recent searched flight details from the database--//

	public Cursor geFlightrecentsearch() {
		// Newest first by _id. "limit 0,10" means offset 0 and at most ten rows, so older rows
		// stay in the table but are not returned. The caller owns and closes the cursor.
		Cursor c = myDataBase.rawQuery("select _id,from_countrycode,to_countrycode,from_label,"
				+ "to_label,dep_date,ret_date,non_stop,travelers,triptype,from_citycode,"
				+ "to_citycode from fl_recentsearch order by _id desc limit 0,10", null);
		return c;
	}

	public Cursor getHotelrecentsearch() {
		// Same newest-ten rule as the flight list, over ho_recentsearch.
		Cursor c = myDataBase.rawQuery("select _id,city_code,citycode_label,checkin_date,"
				+ "checkout_date,no_guests,no_rooms,hoteltype,city,state,country,stateid,countryid"
				+ " from ho_recentsearch order by _id desc limit 0,10", null);
		return c;

	}

	// --------insert a recent searched hotel details into the
	// database--------//

	public long insertrecentsearch_hotel(String city_code, String citycode_label,
			String checkin_date, String checkout_date, int no_guests, int no_rooms,
			int hoteltype, String city, String state, String country, String stateid,
			String countryid) {

		// no_guests, no_rooms and hoteltype are stored as integers and the rest as text. The
		// result is the new row id or -1.
		ContentValues initialValues = new ContentValues();

		initialValues.put("city_code", city_code);
		initialValues.put("citycode_label", citycode_label);
		initialValues.put("checkin_date", checkin_date);
		initialValues.put("checkout_date", checkout_date);
		initialValues.put("no_guests", no_guests);
		initialValues.put("no_rooms", no_rooms);
		initialValues.put("hoteltype", hoteltype);
		initialValues.put("city", city);
		initialValues.put("state", state);
		initialValues.put("country", country);
		initialValues.put("stateid", stateid);
		initialValues.put("countryid", countryid);

		return myDataBase.insert("ho_recentsearch", null, initialValues);
	}

	// ---------deletes a particular hotel search from the database---//

	public boolean removerecentsearchhotel(int id) {
		// True only when a row with that _id was removed.
		int result = myDataBase.delete("ho_recentsearch", "_id=" + id, null);
		return result > 0;
	}

	// --------get phone numbers from database---------//
	public Cursor getphonenumbers(String type, String table) {
		// The table name comes from the caller, and that table must have the columns used here. A
		// NULL phone fails LENGTH(s_phone)>0, so rows without a number are excluded, as are rows
		// soft-deleted by removephonenumber. upper() makes the sort case-insensitive.
		Cursor c = null;
		try {
			c = myDataBase
					.rawQuery(
							"select _id,s_title as s_title,item_code from "
									+ table
									+ " where s_type=?"
									+ " and LENGTH(s_phone)>0 and isdeleted ='n' order by upper(s_title)",
							new String[] { String.valueOf(type) });
		} catch (Exception e) {
		}
		// Returns null when the query threw, so callers have to allow for a null cursor.
		return c;

	}

	// --------get list from database which are shown in rewards page----------//
	public Cursor getlist_rewards(String type) {
		// COALESCE turns NULL reward_field3 values and labels into empty strings. Only items
		// flagged by updaterewardenabled, or shipped with reward_enabled = 'y', are listed.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,s_code,s_title,s_phone,COALESCE(reward_field3,'')as reward_field3,COALESCE(reward_field3_label,'')as reward_field3_label"
								+ " from tm_items where s_type=?"
								+ " and reward_enabled = 'y' order by upper(s_title)",
						new String[] { String.valueOf(type) });
		return c;

	}

	// --------get agency list from database which are shown in rewards
	// page----------//
	public Cursor getagencylist_rewards(String type, String trip_type) {
		// trip_type becomes the prefix of a column name: "airline" yields airline_agency, which
		// upgradedatabaseDB8 sets for UA. Any other prefix needs a matching column, or the query
		// throws.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,s_code,s_title,s_phone,COALESCE(reward_field3,'')as reward_field3,COALESCE(reward_field3_label,'')as reward_field3_label"
								+ " from tm_items where s_type=?"
								+ " and reward_enabled = 'y' and "
								+ trip_type
								+ "_agency = 'y' order by upper(s_title)",
						new String[] { String.valueOf(type) });
		return c;

	}

	// --------filter the phone list by title----------//
	public Cursor filterphonelist(String input, String type, String table) {
		// Apostrophes become spaces before the value is wrapped in % signs for a substring LIKE
		// match; for example, O'Hare turns into %O Hare%. SQLite's LIKE ignores ASCII case. Unlike
		// getphonenumbers, this also returns s_url, flightstatus and check_in.
		String title = input.replace('\'', ' ');
		Cursor c = myDataBase
				.rawQuery(
						"select _id,s_title as s_title,s_phone,s_url,"
								+ "flightstatus,check_in from "
								+ table
								+ " where s_type=?"
								+ " and LENGTH(s_phone)>0  and isdeleted ='n' and s_title like ?"
								+ " order by upper(s_title)",
						new String[] { String.valueOf(type), "%" + title + "%" });
		return c;

	}

	// ------get airline list to show in the airline rewards
	// page-----------//
	public Cursor geAirlinerewards(String type) {
		// An implicit inner join on s_code, so a user_rewards row appears only if tm_items has a
		// row of the given type with the same code. Aliases give value1 to value4 the names
		// callers read, such as username and userid.
		Cursor c = myDataBase
				.rawQuery(
						"select u._id as _id,u.s_code as s_code,u.value1 as username,u.value2 as password,u.value3 as third_field,"
								+ "u.points as points,u.value4 as userid,u.miles_expirydate as miles_expirydate,s_title,t.s_phone as s_phone,t.s_mobile_url as s_mobile_url,"
								+ "t.mobile_login_url as mobile_loginurl,t.reward_field3 as reward_field3,t.reward_field3_label as reward_field3_label from "
								+ "user_rewards"
								+ " u,"
								+ "tm_items"
								+ " t where u.s_code = t.s_code and"
								+ " t.s_type=?"
								+ "  order by upper(t.s_title)", new String[] { String.valueOf(type) });
		return c;
	}

	// ------get shopping rewards list-----------//
	public Cursor getShoppingRewards() {
		// Returns every stored shopping reward, sorted by title without regard to case.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,title,desktop_url,mobile_url,s_site,phone,reward_code,"
								+ "account_no,username,password from "
								+ "shopping_rewards" + " order by upper(title)",
						null);
		return c;
	}

	// -----filter airline list from airline rewards page------//
	public Cursor filterrewards(String input, String type) {
		// Same join and aliases as geAirlinerewards, but it returns the title upper-cased and
		// omits miles_expirydate. The input is bound as a parameter, so quotes are literal, while
		// % and _ inside it act as LIKE wildcards.
		Cursor c = myDataBase
				.rawQuery(
						"select u._id as _id,u.s_code as s_code,u.value1 as username,"
								+ "u.value2 as password,u.value3 as third_field,u.points as points,"
								+ "u.value4 as userid,upper(t.s_title) as s_title,t.s_phone as s_phone,t.s_mobile_url as s_mobile_url,"
								+ "t.mobile_login_url as mobile_loginurl,t.reward_field3 as reward_field3,t.reward_field3_label as reward_field3_label"
								+ " from " + "user_rewards" + " u,"
								+ "tm_items" + " t where u.s_code = t.s_code and"
								+ " t.s_type=? and t.s_title like ?"
								+ "  order by upper(t.s_title)",
						new String[] { String.valueOf(type), "%" + input + "%" });
		return c;
	}

	// -----insert values into the airline rewards table when the airline is
	// selected in rewards page-----//
	public long insertairline_rewards(String code, String account, String password,
			String rank_level, String userid) {

		// points and miles_expirydate are not set here and keep their column defaults until
		// editreward writes them.
		ContentValues initialValues = new ContentValues();

		initialValues.put("s_code", code);
		initialValues.put("value1", account);
		initialValues.put("value2", password);
		initialValues.put("value3", rank_level);
		initialValues.put("value4", userid);

		return myDataBase.insert("user_rewards", null, initialValues);
	}

	// -----insert values into the shopping rewards table when the shopping site
	// is selected in rewards page-----//
	public long insert_shoppingReward(String s_title, String desktop_url, String mob_url,
			String s_site, String reward_code, String phone, String account_no, String username,
			String password) {

		// Note that reward_code and phone arrive in the opposite order to their columns; the
		// mapping is by name.
		ContentValues initialValues = new ContentValues();

		initialValues.put("title", s_title);
		initialValues.put("desktop_url", desktop_url);
		initialValues.put("mobile_url", mob_url);
		initialValues.put("s_site", s_site);
		initialValues.put("phone", phone);
		initialValues.put("reward_code", reward_code);
		initialValues.put("account_no", account_no);
		initialValues.put("username", username);
		initialValues.put("password", password);

		return myDataBase.insert("shopping_rewards", null, initialValues);
	}

	/**
	 * 
	 * deletes a particular shopping reward from the database
	 */

	public boolean removeShoppingRewards(int id) {
		// True only when the _id existed.
		int result = myDataBase
				.delete("shopping_rewards", "_id=" + id, null);
		return result > 0;
	}

	// shopping rewards for mail
	public Cursor getShoppingRewardsmail() {
		// Sorting first by the raw title uses binary order, where uppercase letters sort before
		// lowercase; for example, Zeta comes before alpha. upper(title) then only breaks ties
		// between identical titles.
		Cursor c = myDataBase
				.rawQuery("select title,username,password from "
						+ "shopping_rewards"
						+ " order by title,upper(title)", null);
		return c;
	}

	/**
	 * 
	 * deletes a particular airline in rewards page from the database if rows
	 * exists
	 */

	public boolean removerewards(int idval) {
		// Deletes the user_rewards row by _id; true only if it existed.
		int result = myDataBase
				.delete("user_rewards", "_id=" + idval, null);
		return result > 0;
	}

	/**
	 * 
	 * enables the reward feature for the item with the given code
	 */
	public void updaterewardenabled(String itemcode) {
		// Once flagged, the item appears in getlist_rewards and getagencylist_rewards.
		myDataBase
				.execSQL("UPDATE tm_items SET reward_enabled ='y' where s_code = ?",
						new Object[] { String.valueOf(itemcode) });
	}

	// ---edit the values inside the airline rewards table---//

	public void editreward(int id, String account, String password, String field3,
			String points, String userid, String beenused) {
		// Every value is bound as text, including the id, and beenused is written to
		// miles_expirydate. String.valueOf turns a null argument into the text "null", so a null
		// field is stored as those four letters and not as SQL NULL.
		myDataBase.execSQL("UPDATE user_rewards SET value1 =?,value2 =?,value3 =?,points =?,"
				+ "value4 =?,miles_expirydate =? where _id = ?",
				new Object[] { String.valueOf(account), String.valueOf(password),
						String.valueOf(field3), String.valueOf(points), String.valueOf(userid),
						String.valueOf(beenused), String.valueOf(id) });

	}

	// ----marks the entry with the given id in the given table as deleted

	public void removephonenumber(int itemcode, String table) {
		// Soft delete: setting isdeleted to 'y' hides the row from getphonenumbers and
		// filterphonelist while the row stays in the table. Despite its name, itemcode is matched
		// against _id.
		myDataBase.execSQL("UPDATE " + table + " SET isdeleted ='y' where _id = '" + itemcode
				+ "'");
	}

	// ----close database--------//

	public void closeDB() {
		// The guard makes repeated calls, or a call before any open, do nothing.
		if (myDataBase != null && myDataBase.isOpen()) {
			myDataBase.close();
		}
	}

	/**
	 * 
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transfering bytestream.
	 */

	private boolean copyDataBase() throws IOException

	{
		// Streams the asset over the file in 1024-byte chunks. The method returns true only when
		// every write and both closes finish; any exception leaves bStatus false and is swallowed.
		boolean bStatus = false;
		try {
			InputStream myInput = myContext.getAssets().open(DB_NAME);

			// Path to the just created empty db

			String outFileName = DB_PATH + DB_NAME;

			// Open the empty db as the output stream

			OutputStream myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile

			byte[] buffer = new byte[1024];

			int length;

			// read returns -1 at the end of the asset, which ends the loop; each pass writes
			// exactly the number of bytes just read.
			while ((length = myInput.read(buffer)) > 0)

			{

				myOutput.write(buffer, 0, length);

			}

			// Close the streams

			myOutput.flush();

			myOutput.close();

			myInput.close();
			bStatus = true;

		} catch (Exception e) {

		}
		return bStatus;

	}

	/**
	 * locale is appended to the table name, so "en" reads countries_en. That table must exist, or
	 * rawQuery throws. COALESCE hands callers empty strings instead of NULL for the aa, ha and ca
	 * columns.
	 */
	public Cursor getAllCountries(String locale) {
		Cursor c = myDataBase
				.rawQuery(
						"SELECT _id,code,country,region,COALESCE(aa1,'') as aa1,COALESCE(aa2,'') as aa2,COALESCE(ha1,'') as ha1,COALESCE(ha2,'') as ha2,COALESCE(ca1,'') as ca1,COALESCE(ca2,'') as ca2,show_travel as show_travel,show_airline as show_airline,show_hotel as show_hotel,show_car as show_car,language as language"
								+ " from countries_" + locale + " order by country", null);
		return c;

	}

	/**
	 * Returns every baggage_fees row in table order.
	 */
	public Cursor getbaggagefees() {
		Cursor c = myDataBase
				.rawQuery("select _id,airline,firstbag,secondbag from baggage_fees", null);
		return c;

	}

	/**
	 * Returns only rows whose type is 'airline'.
	 */
	public Cursor getpets() {
		Cursor c = myDataBase.rawQuery(
				"select _id,name,cabin,checked from pets where type='airline'", null);
		return c;

	}

	/**
	 * Returns every hotel_pets row in table order.
	 */
	public Cursor getpetsHotels() {
		Cursor c = myDataBase.rawQuery(
				"select _id,hotel_name,pet_friendly,phone from hotel_pets", null);
		return c;

	}

	/**
	 * Removes car searches with the same pickup and drop-off city codes, so a following
	 * insertrecentsearch_car leaves only the newest copy. Exceptions are ignored.
	 */
	public void ifrowexistscar(String label, String label1) {
		Cursor c = null;
		try {
			c = myDataBase.query("ca_recentsearch", new String[] { "_id", },
					"pickupcity_code=? and dropoffcity_code=?",
					new String[] { String.valueOf(label), String.valueOf(label1) },
					null, null, null);
			if (c.getCount() > 0) {

				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					myDataBase.delete("ca_recentsearch", "_id=" + id, null);
				}
			}
			c.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Newest ten car searches by _id, in the same pattern as the flight and hotel lists.
	 */
	public Cursor getCarrecentsearch() {
		Cursor c = myDataBase.rawQuery("select _id,pickupcity_code,pickupcity_label,"
				+ "pickup_city,pickupcity_state,pickupcity_country,"
				+ "pickupcity_stateid,pickupcity_countryid,pickup_date,"
				+ "dropoff_date,different_dropoff,pickuptime,dropofftime,"
				+ "dropoffcity_code,dropoffcity_label,dropoffcity from ca_recentsearch"
				+ " order by _id desc limit 0,10", null);
		return c;

	}

	// ---------deletes a particular car search from the database if rows
	// exists---//

	public boolean removerecentsearchcar(int id) {
		// True only when a row with that _id was deleted.
		return myDataBase.delete("ca_recentsearch", "_id=" + id, null) > 0;
	}

	// --------insert a recent car details into the database--------//

	public long insertrecentsearch_car(String pickupcode, String pickuplabel,
			String pickup_city, String pickupstate, String pickupcountry, String pickupstateid,
			String pickupcountryid, String pickupdate, String dropoffdate,
			String dropoffdiffer, int pickuptime, int dropofftime, String dropoffcitycode,
			String dropofflabel, String dropoffcity) {

		ContentValues initialValues = new ContentValues();

		initialValues.put("pickupcity_code", pickupcode);
		initialValues.put("pickupcity_label", pickuplabel);
		initialValues.put("pickup_city", pickup_city);
		initialValues.put("pickupcity_state", pickupstate);
		initialValues.put("pickupcity_country", pickupcountry);
		initialValues.put("pickupcity_stateid", pickupstateid);
		initialValues.put("pickupcity_countryid", pickupcountryid);
		initialValues.put("pickup_date", pickupdate);
		initialValues.put("dropoff_date", dropoffdate);
		initialValues.put("different_dropoff", dropoffdiffer);
		// Here pickup and drop-off times are stored as integers, while insertTripsCars takes them
		// as strings.
		initialValues.put("pickuptime", pickuptime);
		initialValues.put("dropofftime", dropofftime);
		initialValues.put("dropoffcity_code", dropoffcitycode);
		initialValues.put("dropoffcity_label", dropofflabel);
		initialValues.put("dropoffcity", dropoffcity);
		return myDataBase.insert("ca_recentsearch", null, initialValues);
	}

	// --------get item details from database---------//
	public Cursor getitemdetails(String code, String type) {
		// Looks up a tm_items row by both code and type; the caller closes the cursor.
		Cursor c = myDataBase.rawQuery("SELECT _id,s_phone from " + "tm_items"
				+ " where s_code = ? and s_type= ?",
				new String[] { String.valueOf(code), String.valueOf(type) });
		return c;

	}

	/**
	 * Builds a member number for the code. If the stored value4 is non-empty it is used; otherwise
	 * value1 is used; with no row the result is "". For example, value1 = 12345 and value4 NULL
	 * gives "12345".
	 */
	public String getrewardid(String code) {

		String ff_number;

		// COALESCE maps NULL to '', so the equals call below never sees null. GROUP BY s_code
		// collapses several rows with the same code to one, and SQLite takes that row's values
		// from one member of the group.
		Cursor c = myDataBase
				.rawQuery(
						"SELECT _id,COALESCE(value1,'') as value1,COALESCE(value4,'') as userid "
								+ " from user_rewards where s_code = ? group by "
								+ "s_code", new String[] { String.valueOf(code) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			if (c.getString(c.getColumnIndex("userid")).equals("")) {
				ff_number = c.getString(c.getColumnIndex("value1"));
			} else {
				ff_number = c.getString(c.getColumnIndex("userid"));
			}
		} else {
			ff_number = "";
		}
		c.close();
		return ff_number;

	}

	/**
	 * equalsIgnoreCase means "co" or "CO" also pull the UA row, giving up to two rows, one per
	 * code. Any other code is matched exactly, with case-sensitive =, and yields at most one row.
	 */
	public Cursor getrewardetails(String code) {
		Cursor c;
		if (code.equalsIgnoreCase("CO")) {
			c = myDataBase
					.rawQuery(
							"select u._id as _id,u.s_code as s_code,u.value1 as username,"
									+ "u.value2 as password,u.value3 as third_field,u.value4 as userid,"
									+ "t.reward_field3 as reward_field3,t.s_title as s_title,t.reward_field3_label as reward_field3_label,"
									+ "t.s_type as type from "
									+ "user_rewards"
									+ " u,"
									+ "tm_items"
									+ " t where u.s_code = t.s_code and "
									+ "u.s_code in(?,'UA') group by u.s_code",
							new String[] { code });
		} else {
			c = myDataBase
					.rawQuery(
							"select u._id as _id,u.s_code as s_code,u.value1 as username,"
									+ "u.value2 as password,u.value3 as third_field,u.value4 as userid,"
									+ "t.reward_field3 as reward_field3,t.s_title as s_title,t.reward_field3_label as reward_field3_label,"
									+ "t.s_type as type from "
									+ "user_rewards"
									+ " u,"
									+ "tm_items"
									+ " t where u.s_code = t.s_code and "
									+ "u.s_code = ? group by u.s_code", new String[] { code });
		}

		return c;

	}

	// to get the rewards details for mail
	public Cursor getRewardsmail() {
		// Returns every reward with its item type, sorted by type and then case-insensitively by
		// title.
		Cursor c = myDataBase
				.rawQuery(
						"select u._id as _id,u.s_code as s_code,u.value1 as username,"
								+ "u.value2 as password,u.value4 as userid,"
								+ "t.s_type as type, s_title from "
								+ "user_rewards"
								+ " u,"
								+ "tm_items"
								+ " t where u.s_code = t.s_code  order by t.s_type,upper(t.s_title)",
						null);
		return c;
	}

	// --- get the distinct continents of the airport finder table

	public Cursor getContinenets(String locale) {
		// The arguments are distinct, table, columns, no filter, group by s_continent, no having,
		// order by s_continent, and no limit. The result has one row per continent, and _id comes
		// from one row of each group.
		Cursor c = myDataBase.query(true, "airport_finder_" + locale, new String[] { "_id",
				"s_continent" }, null, null, "s_continent", null, "s_continent", null);
		return c;

	}

	public Cursor getCountries(String name, String locale) {
		// One row per country on the given continent, largest population first; the population and
		// _id shown come from one row of each country's group.
		Cursor c = myDataBase.query(true, "airport_finder_" + locale, new String[] { "_id",
				"s_country", "s_countrycode", "population" }, "s_continent =?",
				new String[] { String.valueOf(name) },
				"s_country", null, "population DESC", null);
		return c;
	}

	public Cursor getStates(String countryname, String locale) {
		// "s_state NOT NULL" is SQLite shorthand for IS NOT NULL, so countries without states
		// return an empty cursor.
		Cursor c = myDataBase.query(
				true,
				"airport_finder_" + locale,
				new String[] { "_id", "s_state" },
				"s_country =? and s_state NOT NULL", new String[] { String.valueOf(countryname) },
				"s_state", null, "s_state", null);
		return c;

	}

	// ------deletes the recent searches of the given airport from the
	// database-----//

	public void ifairportrowexists(String airport_code_time) {
		// Deletes ap_recentsearch rows whose city column equals the argument.
		// insertrecentsearch_airport fills that column from its airport_code argument. Exceptions
		// are ignored.
		Cursor c = null;
		try {
			c = myDataBase.rawQuery("select _id from ap_recentsearch where city=?",
					new String[] { String.valueOf(airport_code_time) });
			if (c.getCount() > 0) {

				while (c.moveToNext()) {
					int id1 = c.getInt(c.getColumnIndex("_id"));
					// deletes a particular airport from the database if
					// rows exists
					myDataBase.delete("ap_recentsearch", "_id=" + id1, null);
				}
			}
			c.close();
		} catch (Exception e) {
		}
	}

	// ---insert a recently searched airport into the database---//

	public long insertrecentsearch_airport(String airport_code_time, String airport_code,
			String wiki_id, String city_name, String state_name, String country_name,
			String time_diff, String country_code, String airport_lat, String airport_lon,
			String airport_contact, String email, String wifi, String arrival,
			String arrival_dtop, String departures, String departures_dtop, String mobile,
			String desktop, String maps, String foodshops, String maps_dtop, String foodshops_dtop,
			String fb_url, String twitter_url, String googleplus_url, String wiki_url,
			String grnd_transpo_url,String rental_car_url,String parking_url,String directions_url,
			String grnd_transpo_dtop_url,String rental_car_url_dtop,String parking_dtop_url,String directions_dtop_url) {

		// Argument names differ from column names: airport_code goes to city, wiki_id to cityid,
		// time_diff to gmt, and airport_code_time to textview. getAirportrecentsearch reads back
		// the same column set. googleplus_url must exist, which the DB8 and DB14 upgrades ensure.
		ContentValues initialValues = new ContentValues();
		initialValues.put("city", airport_code);
		initialValues.put("cityid", wiki_id);
		initialValues.put("cityname", city_name);
		initialValues.put("statename", state_name);
		initialValues.put("countryname", country_name);
		initialValues.put("gmt", time_diff);
		initialValues.put("countrycode", country_code);
		initialValues.put("latitude", airport_lat);
		initialValues.put("longitude", airport_lon);
		initialValues.put("phone_no", airport_contact);
		initialValues.put("email", email);
		initialValues.put("wifi", wifi);
		initialValues.put("arr_url", arrival);
		initialValues.put("dt_arr_url", arrival_dtop);
		initialValues.put("dep_url", departures);
		initialValues.put("dt_dep_url", departures_dtop);
		initialValues.put("mob_url", mobile);
		initialValues.put("dtop_url", desktop);
		initialValues.put("textview", airport_code_time);
		initialValues.put("terminal_map", maps);
		initialValues.put("foodshops", foodshops);
		initialValues.put("terminal_map_dtop", maps_dtop);
		initialValues.put("foodshops_dtop", foodshops_dtop);
		initialValues.put("fb_url", fb_url);
		initialValues.put("twitter_url", twitter_url);
		initialValues.put("googleplus_url", googleplus_url);
		initialValues.put("wiki_url", wiki_url);
		initialValues.put("grnd_transpo_url", grnd_transpo_url);
		initialValues.put("rental_car_url", rental_car_url);
		initialValues.put("parking_url", parking_url);
		initialValues.put("directions_url", directions_url);
		initialValues.put("grnd_transpo_dtop_url", grnd_transpo_dtop_url);
		initialValues.put("rental_car_url_dtop", rental_car_url_dtop);
		initialValues.put("parking_dtop_url", parking_dtop_url);
		initialValues.put("directions_dtop_url", directions_dtop_url);

		return myDataBase.insert("ap_recentsearch", null, initialValues);
	}

	// ------ get the recent airport searched list---//

	public Cursor getAirportrecentsearch() {

		// Newest ten airport searches, returning every column written by
		// insertrecentsearch_airport.
		Cursor c = myDataBase.rawQuery("select _id,textview,city,cityid,cityname,statename,"
				+ "countryname,gmt,countrycode,latitude,longitude,phone_no,email,wifi,"
				+ "arr_url,dt_arr_url,dep_url,dt_dep_url,mob_url,dtop_url,terminal_map,foodshops,"
				+ "terminal_map_dtop,foodshops_dtop,fb_url,twitter_url,googleplus_url,"
				+ "wiki_url,grnd_transpo_url,rental_car_url,parking_url,directions_url,grnd_transpo_dtop_url,rental_car_url_dtop,parking_dtop_url,directions_dtop_url "
				+ "from ap_recentsearch order by _id desc limit 0,10", null);
		return c;

	}

	// ----- delete one airport search which they wished to remove---//

	public boolean removerecentsearchairport(int idval) {
		int result;
		// True only if the _id was found and deleted.
		result = myDataBase.delete("ap_recentsearch", "_id=" + idval, null);
		return result > 0;
	}

	/**
	 * Reads from the table more_travel_ followed by the locale, filtered by the bound type.
	 * getToolsUrl is the same query with the type fixed to 'tool'.
	 */
	public Cursor getCheckin(String locale, String type) {

		Cursor c = myDataBase.rawQuery("select _id,title,url from more_travel_" + locale
				+ " where type=?", new String[] { String.valueOf(type) });
		return c;

	}

	public Cursor getToolsUrl(String locale) {

		Cursor c = myDataBase.rawQuery("select _id,title,url from more_travel_" + locale
				+ " where type = 'tool'", null);
		return c;

	}

	/**
	 * Maps a state name to its code, matching the name exactly.
	 */
	public Cursor getStateCodes(String title) {

		Cursor c = myDataBase.rawQuery("select _id,statecode from statecodes where statename = ?",
				new String[] { String.valueOf(title) });
		return c;

	}

	// ---- to get the trips list----//

	public Cursor getTripsList(String title) {

		// Lists phone_wo entries of one s_type with their ICAO codes, sorted by title without
		// regard to case.
		Cursor c = myDataBase.rawQuery("select _id,s_title,item_code,s_icao_code from phone_wo"
				+ " where s_type = ? order by upper(s_title)", new String[] { String.valueOf(title) });
		return c;

	}

	// ---- to insert values to trips_flights table----//

	public long insertTripsFlights(String code, String airline_name, String icao_code,
			String flight_no, String from_code, String to_code, String from_name, String to_name,
			String dep_date, String record_no, String dep_time, String arr_time, String sort_time,
			String from_country, String to_country, String orgLat, String orgLong, String destLat,
			String destLong, String orgGmtDiff, String destGmtDiff, String depDate, String arrDate,
			String orgApName, String destApName) {

		// dep_date is stored in entry_date and depDate in dep_date. getTripsFlights compares
		// entry_date with date('now') as text, so it must use the YYYY-MM-DD form for the
		// past/upcoming split to work.
		ContentValues initialValues = new ContentValues();

		initialValues.put("airline_code", code);
		initialValues.put("airline_name", airline_name);
		initialValues.put("airline_icao_code", icao_code);
		initialValues.put("flight_no", flight_no);
		initialValues.put("from_airport_code", from_code);
		initialValues.put("to_airport_code", to_code);
		initialValues.put("from_airport_name", from_name);
		initialValues.put("to_airport_name", to_name);
		initialValues.put("entry_date", dep_date);
		initialValues.put("record_no", record_no);
		initialValues.put("dep_time", dep_time);
		initialValues.put("arr_time", arr_time);
		initialValues.put("sort_time", sort_time);
		initialValues.put("from_country", from_country);
		initialValues.put("to_country", to_country);
		initialValues.put("org_lat", orgLat);
		initialValues.put("org_lon", orgLong);
		initialValues.put("dest_lat", destLat);
		initialValues.put("dest_lon", destLong);
		initialValues.put("org_gmt_diff", orgGmtDiff);
		initialValues.put("dest_gmt_diff", destGmtDiff);
		initialValues.put("dep_date", depDate);
		initialValues.put("arr_date", arrDate);
		initialValues.put("org_ap_name", orgApName);
		initialValues.put("dest_ap_name", destApName);

		return myDataBase.insert("trips_flights", null, initialValues);
	}

	// ---------- get the table values from trips_flights table-------//

	public Cursor getTripsFlights(boolean past) {
		// The cut-off is yesterday in UTC: a flight whose entry_date is yesterday still lists as
		// upcoming, and one from two days ago lists as past. Both lists sort by entry_date and
		// then sort_time.
		Cursor c;
		if (past) {
			c = myDataBase
					.rawQuery(
							"select _id,airline_code,airline_name,org_ap_name,"
									+ "dest_ap_name,airline_icao_code,flight_no,from_airport_code,to_airport_code,"
									+ "from_airport_name,to_airport_name,dep_time,arr_time,record_no,entry_date,"
									+ "sort_time,org_lat,org_lon,dest_lat,dest_lon,org_gmt_diff,dest_gmt_diff,"
									+ "dep_date,arr_date,from_country,to_country"
									+ " from trips_flights where entry_date < date('now','-1 day') order by entry_date,sort_time",
							null);

		} else {
			c = myDataBase
					.rawQuery(
							"select _id,airline_code,airline_name,org_ap_name,"
									+ "dest_ap_name,airline_icao_code,flight_no,from_airport_code,to_airport_code,"
									+ "from_airport_name,to_airport_name,dep_time,arr_time,record_no,entry_date,"
									+ "sort_time,org_lat,org_lon,dest_lat,dest_lon,org_gmt_diff,dest_gmt_diff,"
									+ "dep_date,arr_date,from_country,to_country"
									+ " from trips_flights where entry_date >= date('now','-1 day') order by entry_date,sort_time",
							null);
		}
		return c;

	}

	// ---------- remove rows from the trips_flights table-------//

	public void removeTripsFlights(int id) {
		myDataBase.delete("trips_flights", "_id=" + id, null);

	}

	// ---insert values to trips_hotels table-----//

	public void insertTripsHotels(String code, String airline_name, String city_code,
			String city, String state, String country, String hotel_code, String from_date,
			String to_date) {
		// Parameters map by position and not by name: airline_name goes to hotel_name, and
		// hotel_code goes to reservation. The insert result is discarded.
		ContentValues initialValues = new ContentValues();
		initialValues.put("hotel_code", code);
		initialValues.put("hotel_name", airline_name);
		initialValues.put("cityid", city_code);
		initialValues.put("city", city);
		initialValues.put("state", state);
		initialValues.put("country", country);
		initialValues.put("reservation", hotel_code);
		initialValues.put("checkin", from_date);
		initialValues.put("checkout", to_date);

		myDataBase.insert("trips_hotels", null, initialValues);

	}

	// ---get the trips_hotels details from the trips_hotels table---//

	public Cursor getTripsHotels(boolean past) {
		// Unlike flights, the cut-off is today: a check-in dated today is upcoming, and yesterday
		// is past.
		Cursor c;
		if (past) {
			c = myDataBase
					.rawQuery(
							"select _id,hotel_code,hotel_name,city,state,country,reservation,"
									+ "checkin,checkout from trips_hotels where checkin < date('now') order by checkin",
							null);

		} else {
			c = myDataBase
					.rawQuery(
							"select _id,hotel_code,hotel_name,city,state,country,reservation,"
									+ "checkin,checkout from trips_hotels where checkin >= date('now') order by checkin",
							null);
		}
		return c;

	}

	// ---delete values from the trips_hotels table---//

	public void removeTripsHotels(int id) {
		myDataBase.delete("trips_hotels", "_id=" + id, null);

	}

	// ------get trips cars values to show in the trips list
	// page-----//
	public Cursor getTripsCars(boolean past) {
		// Splits on pickupdate against today, as the hotel list does, and sorts only by
		// pickupdate.
		Cursor c;
		if (past) {
			c = myDataBase
					.rawQuery(
							"select _id,car_code,car_name,city,state,country,reservation,pickupdate,"
									+ "dropoffdate,pickuptime,dropofftime from trips_cars where pickupdate < date('now') order by pickupdate",
							null);

		} else {
			c = myDataBase
					.rawQuery(
							"select _id,car_code,car_name,city,state,country,reservation,pickupdate,"
									+ "dropoffdate,pickuptime,dropofftime from trips_cars where pickupdate >= date('now') order by pickupdate",
							null);
		}
		return c;
	}

	// ---insert values to trips_cars table-----//

	public void insertTripsCars(String code, String car_name, String cityid, String city,
			String state, String country, String reservation, String pickupdate,
			String dropoffdate, String pickuptime, String dropofftime, String time_sort) {
		// time_sort is accepted but not written; only updateTripsCars stores that column.
		ContentValues initialValues = new ContentValues();
		initialValues.put("car_code", code);
		initialValues.put("car_name", car_name);
		initialValues.put("cityid", cityid);
		initialValues.put("city", city);
		initialValues.put("state", state);
		initialValues.put("country", country);
		initialValues.put("reservation", reservation);
		initialValues.put("pickupdate", pickupdate);
		initialValues.put("dropoffdate", dropoffdate);
		initialValues.put("pickuptime", pickuptime);
		initialValues.put("dropofftime", dropofftime);

		myDataBase.insert("trips_cars", null, initialValues);

	}

	// ---delete values from the trips_cars table---//

	public void removeTripsCars(int id) {
		myDataBase.delete("trips_cars", "_id=" + id, null);

	}

	// --- get frequentFlynumber from user_rewards table from the entered code--/

	public Cursor getTripRewardDetail(String code) {
		// Returns every user_rewards row for the code, whereas getrewardid collapses them to one
		// value.
		Cursor c = myDataBase.rawQuery("select _id,value1 from user_rewards"
				+ " where s_code = ?", new String[] { String.valueOf(code) });
		return c;

	}

	// to edit trips-flights table
	public Cursor getTripsFlightsEdit(int sendid) {
		// Selects one trip flight by _id for editing. org_gmt_diff and dest_gmt_diff appear twice
		// in the list, and both copies hold the same value.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,org_gmt_diff,dest_gmt_diff,org_ap_name,"
								+ "dest_ap_name,dep_date,arr_date,"
								+ "airline_icao_code,airline_code,airline_name,flight_no,"
								+ "entry_date,from_airport_code,from_airport_name,to_airport_code,"
								+ "to_airport_name,dep_time,arr_time,to_country,from_country,record_no,"
								+ "org_lat,org_lon,dest_lat,dest_lon,org_gmt_diff,dest_gmt_diff from trips_flights where _id = '"
								+ sendid + "'", null);
		return c;

	}

	// to edit  on submit---trips-flights table

	public void editTripsFlights(String code, String airline_name, String icao_code,
			String flight_no, String from_code, String to_code, String from_name, String to_name,
			String dep_date, String record_no, String dep_time, String arr_time, String sort_time,
			String from_country, String to_country, int row_id, String orgLat, String orgLong,
			String destLat, String destLong, String orgGmtDiff, String destGmtDiff, String depDate,
			String arrDate, String orgApName, String destApName) {

		// Uses the same column mapping as insertTripsFlights, so entry_date again drives the
		// past/upcoming split. An unknown row_id updates nothing, silently.
		ContentValues initialValues = new ContentValues();
		initialValues.put("airline_code", code);
		initialValues.put("airline_name", airline_name);
		initialValues.put("airline_icao_code", icao_code);
		initialValues.put("flight_no", flight_no);
		initialValues.put("from_airport_code", from_code);
		initialValues.put("to_airport_code", to_code);
		initialValues.put("from_airport_name", from_name);
		initialValues.put("to_airport_name", to_name);
		initialValues.put("entry_date", dep_date);
		initialValues.put("record_no", record_no);
		initialValues.put("dep_time", dep_time);
		initialValues.put("arr_time", arr_time);
		initialValues.put("sort_time", sort_time);
		initialValues.put("from_country", from_country);
		initialValues.put("to_country", to_country);
		initialValues.put("org_lat", orgLat);
		initialValues.put("org_lon", orgLong);
		initialValues.put("dest_lat", destLat);
		initialValues.put("dest_lon", destLong);
		initialValues.put("org_gmt_diff", orgGmtDiff);
		initialValues.put("dest_gmt_diff", destGmtDiff);
		initialValues.put("dep_date", depDate);
		initialValues.put("arr_date", arrDate);
		initialValues.put("org_ap_name", orgApName);
		initialValues.put("dest_ap_name", destApName);

		myDataBase.update("trips_flights", initialValues, "_id = " + row_id, null);

	}

	// on submit---trips-hotel table edit

	public void updateTripsHotels(String code, String hotel_name, String city, String state,
			String country, String reservation, String checkin, String checkout, int id) {

		// cityid is not part of this update and keeps its inserted value.
		ContentValues initialValues = new ContentValues();

		initialValues.put("hotel_code", code);
		initialValues.put("hotel_name", hotel_name);
		initialValues.put("city", city);
		initialValues.put("state", state);
		initialValues.put("country", country);
		initialValues.put("reservation", reservation);
		initialValues.put("checkin", checkin);
		initialValues.put("checkout", checkout);

		myDataBase.update("trips_hotels", initialValues, "_id = " + id, null);

	}

	// on submit---trips-cars table edit

	public void updateTripsCars(String code, String car_name, String city, String state,
			String country, String reservation, String pickupdate, String dropoffdate,
			String pickuptime, String dropofftime, String time_sort, int id) {

		ContentValues initialValues = new ContentValues();

		initialValues.put("car_code", code);
		initialValues.put("car_name", car_name);
		initialValues.put("city", city);
		initialValues.put("state", state);
		initialValues.put("country", country);
		initialValues.put("reservation", reservation);
		initialValues.put("pickupdate", pickupdate);
		initialValues.put("dropoffdate", dropoffdate);
		initialValues.put("pickuptime", pickuptime);
		initialValues.put("dropofftime", dropofftime);

		// A null time_sort leaves the stored value unchanged, while a non-null one overwrites it.
		// cityid is never updated here.
		if (time_sort != null) {
			initialValues.put("time_sort", time_sort);
		}
		myDataBase.update("trips_cars", initialValues, "_id = " + id, null);

	}

	// to get the packing list maincat value

	public Cursor getPackingList() {

		// Top-level categories only; the other overload adds the items of opened categories.
		Cursor c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from "
				+ "packing_list where maincat = 'y'", null);
		return c;

	}

	// to get the packing list with the items of the opened main categories

	public Cursor getPackingList(ArrayList<String> opened_maincat) {
		// Returns main categories plus rows whose title equals one of the opened names. Each case
		// supplies exactly as many placeholders as titles has elements, which rawQuery requires.
		// More than eight names fall to the default case and return main categories only.
		Cursor c = null;
		// String.valueOf turns a null list element into the text "null", which then matches no
		// title.
		String[] titles = new String[opened_maincat.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = String.valueOf(opened_maincat.get(i));
		}
		switch (opened_maincat.size()) {
		case 0:
			// With nothing opened, this matches the no-argument overload but adds an explicit _id
			// order.
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y' order by _id", null);
			break;
		case 1:
			// For example, ["Clothes"] returns every main category plus the rows titled Clothes,
			// ordered by _id.
			c = myDataBase
					.rawQuery(
							"select _id,subtitle,title,checked,maincat from packing_list"
									+ " where maincat = 'y' or title = ?"
									+ " order by _id", titles);
			break;
		case 2:

			c = myDataBase
					.rawQuery(
							"select _id,subtitle,title,checked,maincat from packing_list"
									+ " where maincat = 'y' or title = ?"
									+ " or title = ?"
									+ " order by _id", titles);
			break;
		case 3:

			c = myDataBase
					.rawQuery(
							"select _id,subtitle,title,checked,maincat from packing_list"
									+ " where maincat = 'y' or title = ?"
									+ " or title = ?"
									+ " or title = ?"
									+ " order by _id", titles);
			break;
		case 4:
			c = myDataBase
					.rawQuery(
							"select _id,subtitle,title,checked,maincat from packing_list"
									+ " where maincat = 'y' or title = ?"
									+ " or title = ?"
									+ " or title = ?"
									+ " or title = ?", titles);
			break;
		case 5:
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y' or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?"
					+ " or title = ?", titles);
			break;
		case 6:
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y' or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?"
					+ " or title = ? or title = ?", titles);
			break;
		case 7:
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y' or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?", titles);
			break;
		case 8:
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y' or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?"
					+ " or title = ? or title = ?"
					+ " or title = ?"
					+ " or title = ?", titles);
			break;

		default:
			c = myDataBase.rawQuery("select _id,subtitle,title,checked,maincat from packing_list"
					+ " where maincat = 'y'", null);
			break;

		}
		return c;

	}

	// update the departure and arrival times of a trip flight---//

	public void updateDbTripsTime(String local_time_dep, String local_time_arr, int id) {

		// The times are bound as text, and the id is quoted into the WHERE clause.
		myDataBase.execSQL("UPDATE trips_flights SET dep_time =?,arr_time=? where _id = '" + id
				+ "'", new Object[] { String.valueOf(local_time_dep), String.valueOf(local_time_arr) });

	}

	// update shopping rank in database---//

	public void updateShoppingRank(int rank, int cat_id, String site_name) {

		// Keeps a running score per category and site. With no row yet, it inserts rank as the
		// starting points; otherwise it adds rank to the stored points, so stored 3 plus rank 2
		// becomes 5, and a negative rank lowers it.
		int id = getID(cat_id, site_name);
		if (id == -1) {
			ContentValues values = new ContentValues();
			values.put("points", rank);
			values.put("cat_id", cat_id);
			values.put("s_site", site_name);
			myDataBase.insert("shopping_rank", null, values);
		} else {
			int temp = 0;
			// Reads the current points for the same category and site that getID matched.
			Cursor c = myDataBase.rawQuery("select points from shopping_rank where cat_id = '"
					+ cat_id + "' AND  s_site = ?", new String[] { String.valueOf(site_name) });
			c.moveToFirst();
			temp = c.getInt(c.getColumnIndex("points"));
			rank = rank + temp;
			c.close();
			ContentValues values = new ContentValues();
			values.put("points", rank);
			myDataBase.update("shopping_rank", values, "_id = " + id, null);

		}

	}

	/**
	 * Returns the _id of the first matching row, or -1 when the category and site pair has no row
	 * yet.
	 */
	private int getID(int cat_id, String site_name) {
		Cursor idc = myDataBase.query("shopping_rank", new String[] { "_id" }, "cat_id='" + cat_id
				+ "' and s_site=?", new String[] { String.valueOf(site_name) }, null, null, null);
		return (idc.moveToFirst()) ? idc.getInt(idc.getColumnIndex("_id")) : -1;
	}

	// to get list of shopping rank from shopping rank table---//

	public Cursor getShoppingRank(int cat_id) {
		// Every site's points in one category, in table order.
		Cursor c = myDataBase.rawQuery("select points,s_site from shopping_rank where cat_id = '"
				+ cat_id + "'", null);
		return c;

	}

	// to get categories from the categories table---//

	public Cursor getCategories(String locale) {
		// The locale argument is compared with countrycode, and rows are ordered by displayorder.
		Cursor c = myDataBase.rawQuery("select cat_id,title,countrycode,icon,displayorder from "
				+ "categories where countrycode = ? order by displayorder",
				new String[] { String.valueOf(locale) });
		return c;

	}

	/**
	 * Removes shopping searches with exactly the same text, so a following
	 * insertRecentSearch_Shopping keeps only the newest copy. Exceptions are ignored.
	 */
	public void ifSoppingrowexists(String label) {
		Cursor c = null;
		try {
			c = myDataBase.rawQuery("select _id from shopping_recent_search where text=?",
					new String[] { String.valueOf(label) });
			if (c.getCount() > 0) {

				while (c.moveToNext()) {
					int id = c.getInt(c.getColumnIndex("_id"));
					myDataBase.delete("shopping_recent_search", "_id=" + id, null);
				}
			}
			c.close();
		} catch (Exception e) {

		}
	}

	// ---insert a recent shopping search into the database---//

	public long insertRecentSearch_Shopping(String text) {

		// The one text column is all a shopping search stores; the result is the row id or -1.
		ContentValues initialValues = new ContentValues();
		initialValues.put("text", text);

		return myDataBase.insert("shopping_recent_search", null, initialValues);
	}

	// ------get all recent searched list from the database--//

	public Cursor getShoppingRecentSearch() {
		// Newest ten shopping searches by _id.
		Cursor c = myDataBase.rawQuery("select _id,text from shopping_recent_search "
				+ "order by _id desc limit 0,10", null);
		return c;

	}

	public Cursor getPurchaseList() {
		// The en through zh columns are per-language values for each airport; rows are sorted by
		// city_name.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,airport_code,cityid,city_name,en,ja,de,fr,es,it,pt,ko,ru,sv,zh "
								+ "from inapp_airports order by city_name", null);
		return c;
	}

	public Cursor getApLocalInfo(String airport_code) {
		// Same language columns as getPurchaseList plus coordinates, for one airport code.
		Cursor c = myDataBase
				.rawQuery(
						"select _id,airport_code,cityid,city_name,en,ja,de,fr,es,it,pt,ko,ru,sv,zh,"
								+ "latitude,longitude from inapp_airports where airport_code = ?",
						new String[] { String.valueOf(airport_code) });
		return c;
	}

	// ------delete shopping item from the database if rows
	// exists---//

	public boolean removeShoppingSearch(int idval) {
		// True only if the _id was found and deleted.
		int result;
		result = myDataBase.delete("shopping_recent_search", "_id=" + idval, null);
		return result > 0;
	}

	public Cursor getShoppingRewardId(String code) {

		// When a row exists, the cursor is returned already positioned on the first row; an empty
		// cursor stays before the first row.
		Cursor c = myDataBase
				.rawQuery(
						"SELECT _id,username,password,reward_code,mobile_url,desktop_url,phone,account_no,"
								+ "title,s_site  from shopping_rewards where s_site = ?",
						new String[] { String.valueOf(code) });
		if (c.getCount() > 0) {
			c.moveToFirst();
			c.getString(c.getColumnIndex("username"));
		}
		return c;

	}

	// ---edit the values inside the shopping rewards table---//

	public void editShoppingReward(int id, String accntno, String password, String userid) {

		// Every value is bound as text, so null arguments are stored as the text "null", as in
		// editreward.
		myDataBase.execSQL("UPDATE shopping_rewards SET account_no =?,password =?,username =?"
				+ " where _id = ?", new Object[] { String.valueOf(accntno),
				String.valueOf(password), String.valueOf(userid), String.valueOf(id) });

	}

	// Loads the sql statements from the index.sql asset file
	private String loadQueryFromAsset() {
		// Reads the whole index.sql asset in one read, sizing the buffer from available(), and
		// decodes it as UTF-8. On IOException it returns null, and the upgrade methods' split then
		// throws.
		String result = null;
		try {
			InputStream is = myContext.getAssets().open("index.sql");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			result = new String(buffer, "UTF-8");
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
