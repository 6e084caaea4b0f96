/*
 * Stores alarms in one SQLite table through a process-wide helper and converts each Alarm to a row
 * and back. newInstance keeps the first DB it builds. Building it opens the writable database at
 * once, which on a fresh install runs onCreate to make the table and add two starter alarms. Every
 * write goes through fillAlarmContentValues and every read through getAlarms. Each lookup helper
 * loads the whole table and filters it in memory, and the delete methods also cancel the matching
 * system alarms with cancelAlarmClock.
 */
package com.zentelin.clock.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.zentelin.clock.extensions.cancelAlarmClock
import com.zentelin.clock.extensions.createNewAlarm
import com.zentelin.clock.objects.Alarm
import com.simplemobiletools.commons.extensions.getIntValue
import com.simplemobiletools.commons.extensions.getStringValue

class DB private constructor(val context: Context) : SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_VERSION = 1
        const val DB_NAME = "clock_ios.db"
        var dbInstance: DB? = null

        /**
         * Only the first call builds the helper, so a context passed on any later call is ignored.
         */
        fun newInstance(context: Context): DB {
            if (dbInstance == null) {
                dbInstance = DB(context)
            }
            return dbInstance!!
        }
    }

    private val ALARMS_TABLE_NAME = "contacts"

    private val COL_ID = "id"
    private val COL_TIME_IN_MINUTES = "time_in_minutes"
    private val COL_DAYS = "days"
    private val COL_IS_ENABLED = "is_enabled"
    private val COL_VIBRATE = "vibrate"
    private val COL_SOUND_TITLE = "sound_title"
    private val COL_SOUND_URI = "sound_uri"
    private val COL_LABEL = "label"
    private val COL_IMAGE_URI = "image_uri"
    private val COL_TIME_SNOOZE = "time_snooze"
    private val COL_REPEATE_ONE = "repeat_one"
    private val COL_CHECK_RAMDOM = "check_radom"

    private val COL_TIME_RADOM = "time_radom"
    private val COL_RADOM_BEFORE = "before_radom"

    /**
     * Opening the database here can run onCreate during construction, so this field must stay
     * below the column names that onCreate uses, or they would still be null when it runs.
     */
    private val mDb: SQLiteDatabase = writableDatabase


    /**
     * The id is left out on purpose: insert lets SQLite assign it through AUTOINCREMENT, and
     * update never changes it. Boolean fields are stored as integers and read back in getAlarms by
     * comparing with 1.
     */
    private fun fillAlarmContentValues(alarm: Alarm) = ContentValues().apply {
        put(COL_TIME_IN_MINUTES,  alarm.timeInMinutes)
        put(COL_DAYS, alarm.days)
        put(COL_IS_ENABLED, alarm.isEnabled)
        put(COL_VIBRATE, alarm.vibrate)
        put(COL_SOUND_TITLE, alarm.soundTitle)
        put(COL_SOUND_URI, alarm.soundUri)

        put(COL_IMAGE_URI, alarm.randomEarlyRing)
        put(COL_TIME_SNOOZE, alarm.timeSnooze)
        put(COL_LABEL, alarm.label)
        put(COL_REPEATE_ONE, alarm.repeatOne)
        put(COL_CHECK_RAMDOM, alarm.isBedtime)
        put(COL_TIME_RADOM, alarm.mathChallenge)
        put(COL_RADOM_BEFORE, alarm.randomBefore)
    }

    override fun onCreate(db: SQLiteDatabase) {
        // The column order here is free, because getAlarms reads each value by column name, not by
        // position.
        db.execSQL("CREATE TABLE $ALARMS_TABLE_NAME ($COL_ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "$COL_TIME_IN_MINUTES INTEGER, " +
                "$COL_DAYS INTEGER, " +
                "$COL_IS_ENABLED INTEGER, " +
                "$COL_VIBRATE INTEGER, " +
                "$COL_SOUND_TITLE TEXT, " +
                "$COL_SOUND_URI TEXT," +
                "$COL_IMAGE_URI TEXT, " +
                "$COL_TIME_SNOOZE INTEGER, " +
                "$COL_LABEL TEXT, " +
                "$COL_REPEATE_ONE INTEGER, " +
                "$COL_CHECK_RAMDOM INTEGER, " +
                "$COL_TIME_RADOM INTEGER, " +
                "$COL_RADOM_BEFORE INTEGER)")

        insertInitialAlarms(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {

    }

    /**
     * These inserts use the db argument because mDb is not yet assigned while onCreate runs inside
     * the constructor. The times are minutes after midnight, for example 810 = 13 × 60 + 30.
     */
    private fun insertInitialAlarms(db: SQLiteDatabase) {
        insertAlarm(createNewAlarm(context, 420, 96), db) // 7:00 AM
        insertAlarm(createNewAlarm(context, 810, 31), db) // 1:30 PM
    }

    /**
     * Returns the new row id that SQLiteDatabase.insert gives, or -1 if the insert fails.
     */
    fun insertAlarm(alarm: Alarm, db: SQLiteDatabase = mDb): Int {
        val values = fillAlarmContentValues(alarm)
        return db.insert(ALARMS_TABLE_NAME, null, values).toInt()
    }

    fun getFirst(){
    }

    /**
     * The alarm is read before the row is deleted, since getAlarmWithId reads from the table. Any
     * exception is swallowed, so the caller gets no signal of failure.
     */
    fun deleteAlarm(id: Int) {
        try {
            var alarm = getAlarmWithId(id)
            val sql = "DELETE FROM $ALARMS_TABLE_NAME WHERE $COL_ID =$id "
            mDb.execSQL(sql)
            context.cancelAlarmClock(alarm!!)
        }catch (e: Exception){}
    }

    /**
     * Only enabled alarms are cancelled with the system. For ids 3 and 5 the selection becomes
     * "contacts.id IN (3, 5)".
     */
    fun deleteAlarms(alarms: ArrayList<Alarm>) {
        alarms.filter { it.isEnabled }.forEach { context.cancelAlarmClock(it) }

        val ids = alarms.map({ s -> s.id.toString() })
        val uris = TextUtils.join(", ", ids)
        val selection = "$ALARMS_TABLE_NAME.$COL_ID IN ($uris)"
        mDb.delete(ALARMS_TABLE_NAME, selection, null)
    }

    fun updateAlarm(alarm: Alarm): Boolean {
        val selectionArgs = arrayOf(alarm.id.toString())
        val selection = "$COL_ID = ?"
        // Returns true only when exactly one row matched the id.
        return mDb.update(ALARMS_TABLE_NAME, fillAlarmContentValues(alarm), selection, selectionArgs) == 1
    }

    /**
     * Changes only the is_enabled column and leaves every other field of the row as it was.
     */
    fun updateAlarmEnabledState(id: Int, isEnabled: Boolean): Boolean {
        val selectionArgs = arrayOf(id.toString())
        val selection = "$COL_ID = ?"
        val values = ContentValues().apply {
            put(COL_IS_ENABLED, isEnabled)
        }
        return mDb.update(ALARMS_TABLE_NAME, values, selection, selectionArgs) == 1
    }

    /**
     * Reads and builds every alarm in the table to find one id, so the cost grows with the table
     * size.
     */
    fun getAlarmWithId(alarmId: Int) = getAlarms().firstOrNull { it.id == alarmId }

    fun getAlarms(): ArrayList<Alarm> {
        val alarms = ArrayList<Alarm>()
        val selectColumns = arrayOf(COL_ID, COL_TIME_IN_MINUTES, COL_DAYS, COL_IS_ENABLED, COL_VIBRATE, COL_SOUND_TITLE, COL_SOUND_URI, COL_IMAGE_URI, COL_TIME_SNOOZE, COL_LABEL, COL_REPEATE_ONE, COL_CHECK_RAMDOM, COL_TIME_RADOM, COL_RADOM_BEFORE)
        var cursor: Cursor? = null
        try {
            cursor = mDb.query(ALARMS_TABLE_NAME, selectColumns, null, null, null, null, null)
            // On an empty table moveToFirst is false, so an empty list is returned.
            if (cursor?.moveToFirst() == true) {
                do {
                    // A row that fails to convert is skipped, and the remaining rows are still
                    // returned.
                    try {
                        val id = cursor.getIntValue(COL_ID)
                        val timeInMinutes = cursor.getIntValue(COL_TIME_IN_MINUTES)
                        val days = cursor.getIntValue(COL_DAYS)
                        val isEnabled = cursor.getIntValue(COL_IS_ENABLED) == 1
                        val vibrate = cursor.getIntValue(COL_VIBRATE) == 1
                        val soundTitle = cursor.getStringValue(COL_SOUND_TITLE)
                        val soundUri = cursor.getStringValue(COL_SOUND_URI)
                        val randomEarlyRing = cursor.getStringValue(COL_IMAGE_URI)
                        val timeSnooze = cursor.getIntValue(COL_TIME_SNOOZE)
                        val label = cursor.getStringValue(COL_LABEL)
                        val repeatOne = cursor.getIntValue(COL_REPEATE_ONE) == 1

                        val isBedtime = cursor.getIntValue(COL_CHECK_RAMDOM) == 1
                        val mathChallenge = cursor.getIntValue(COL_TIME_RADOM)
                        val randomBefore = cursor.getIntValue(COL_RADOM_BEFORE) == 1

                        val alarm = Alarm(id, timeInMinutes, days, isEnabled, vibrate, soundTitle, soundUri, randomEarlyRing, timeSnooze, label, repeatOne, isBedtime, mathChallenge, randomBefore)
                        alarms.add(alarm)
                    } catch (e: Exception) {
                    }
                } while (cursor.moveToNext())
            }
        } finally {
            // The finally block closes the cursor even when the query or the loop throws.
            cursor?.close()
        }
        return alarms
    }

    fun getAlarmsWithUri(uri: String) = getAlarms().filter { it.soundUri == uri }

    fun getEnabledAlarms() = getAlarms().filter { it.isEnabled }
}
