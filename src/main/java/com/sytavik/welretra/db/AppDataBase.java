/*
 * Manages two Room databases: a shared one named post-db opened by init, and a per-user one that
 * initUserDb names from the user hash in hex. Switching users first calls the listener's
 * onBeforeClose and closes the old database, then opens the new one and calls onAfterOpen.
 * Whenever Room opens either database, a background task trims it through limitLastDays. Failures
 * in listeners, in closing and in post-db setup are printed and logged as analytics events instead
 * of thrown.
 */
package com.sytavik.welretra.db;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import common.concurrent.executor.AppExecutors;

import com.sytavik.welretra.analytics.AnalyticsLogger;

public class AppDataBase {

	private AppExecutors appExecutors;

	private CommonDb commonDb;

	/**
	 * Hash of the user whose database is open; it stays 0 until initUserDb runs.
	 */
	private long userId = 0;

	private UserDb userDb;

	private DataBaseStateListener listener;

	public AppDataBase(AppExecutors appExecutors) {
		this.appExecutors = appExecutors;
	}

	private void applyAfterOpen(Context context, long userId){
		if (this.listener != null) {
			try {
				this.listener.onAfterOpen(userId);
			} catch (Exception e) {
				e.printStackTrace();
				AnalyticsLogger.logEvent(context, "数据库", "applyAfterOpen 异常", "", 1);
			}
		}
	}

	private void applyBeforeClose(Context context, long userId) {
		if (this.listener != null) {
			try {
				this.listener.onBeforeClose(userId);
			} catch (Exception e) {
				e.printStackTrace();
				AnalyticsLogger.logEvent(context, "数据库", "applyBeforeClose 异常", "", 1);
			}
		}

		try {
			if (userDb != null) {
				userDb.close();
				userDb = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsLogger.logEvent(context, "数据库", "close UserDb 异常", "", 1);
		}
	}

	private <T extends RoomDatabase> T initDb(Context context, String name, final Class<T> dbCls, Migration... migrations) {
		// The builder gets the application context, so the database does not keep a reference to
		// the caller's context.
		RoomDatabase.Builder<T> builder = Room.databaseBuilder(context.getApplicationContext(), dbCls, name).addMigrations(migrations);
		builder.addCallback(new RoomDatabase.Callback() {
			@Override
			public void onCreate(@NonNull SupportSQLiteDatabase db) {
				super.onCreate(db);
				Log.d("AppDataBase", dbCls.getName() + " onCreate");
			}

			@Override
			public void onOpen(@NonNull SupportSQLiteDatabase db) {
				super.onOpen(db);
				// Trimming is posted to the background executor, which keeps it off the thread
				// that opened the database.
				appExecutors.backgroundExecutor().execute(new Runnable() {
					@Override
					public void run() {
						onRoomDatabaseOpen(dbCls);
					}
				});
				Log.d("AppDataBase", dbCls.getName() + " onOpen");
			}
		});
		return builder.build();
	}

	private synchronized void initPostDb(Context context) {
		try {
			commonDb = initDb(context, "post-db", CommonDb.class, new CommonDBMigration_1_2(), new CommonDBMigration_2_3(),
					new CommonDBMigration_3_4(), new CommonDBMigration_4_5(), new CommonDBMigration_5_6(), new CommonDBMigration_6_7());
		} catch (Exception e) {
			e.printStackTrace();
			AnalyticsLogger.logEvent(context, "数据库", "PostDB初始化异常", "", 1);
		}
	}

	private synchronized void limitTimestampPostDb(){
		if (this.commonDb == null) {
			return;
		}
		commonDb.limitLastDays();
	}

	private synchronized void limitTimestampUserDb(){
		if (this.userDb == null) {
			return;
		}
		userDb.limitLastDays();
	}

	private <T> void onRoomDatabaseOpen(Class<T> dbClass) {
		// Class identity selects which database to trim, and any other class is ignored.
		if (dbClass == UserDb.class) {
			limitTimestampUserDb();
		} else if (dbClass == CommonDb.class) {
			limitTimestampPostDb();
		}
	}

	public synchronized CommonDb getCommonDb() {
		return this.commonDb;
	}

	public synchronized UserDb getUserDb() { return this.userDb; }

	public void init(Context context){
		initPostDb(context);
	}

	public synchronized void initUserDb(Context context, long userHash) {
		// A repeated request for the hash already open reuses the current database, so calling
		// twice with 0x1a opens 1a-db only once.
		if (this.userDb != null && this.userId == userHash) {
			return;
		}
		// The close step runs only when a previous user database is open.
		if (this.userDb != null) {
			applyBeforeClose(context, this.userId);
		}
		// The file name comes from the hash in hex, so a hash of 255 gives ff-db.
		userDb = initDb(context, Long.toHexString(userHash)+"-db", UserDb.class, new QunDBMigration_1_2(), new UserDBMigration2_3(),
				new UserDBMigration3_4(), new UserDBMigration4_5(), new UserDBMigration_5_6(), new UserDBMigration_6_7(), new QunDBMigration_7_8(),
				new UserDBMigration_8_9());

		// userId is updated only after the new database is built, so onAfterOpen receives the new
		// hash.
		this.userId = userHash;
		applyAfterOpen(context, this.userId);
	}

	public void setUserDataBaseStateListener(DataBaseStateListener listener){
		this.listener = listener;
	}

	public interface DataBaseStateListener {
		void onAfterOpen(long userId);

		void onBeforeClose(long userId);
	}

}
