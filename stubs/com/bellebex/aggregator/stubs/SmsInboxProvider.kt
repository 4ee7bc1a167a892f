// Stand-in for the phone's SMS inbox (content://sms), which Robolectric lacks. Registered by the tests and the
// start command only; the app itself reads the real inbox through Telephony.Sms.CONTENT_URI.
package com.bellebex.aggregator.stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.Telephony

/**
 * Holds the messages that the caller inserts (columns _id, body, date) in an in-memory table and answers
 * queries with their projection, selection (such as `date BETWEEN ? AND ?`) and sort order.
 */
class SmsInboxProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, date INTEGER)")
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        db.query("sms", projection, selection, selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri =
        ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, db.insert("sms", null, values))

    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = db.delete("sms", selection, selectionArgs)
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        db.update("sms", values, selection, selectionArgs)

    companion object {
        /** Registers the stand-in under the "sms" authority and returns it, so messages can be inserted. */
        fun register(): SmsInboxProvider =
            org.robolectric.Robolectric.setupContentProvider(SmsInboxProvider::class.java, "sms")
    }
}
