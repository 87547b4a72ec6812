/*
 * Stand-in for requery's sqlite-android, which no registry here serves. It hands on to Android's
 * own android.database.sqlite classes, which do the work.
 */
package io.requery.android.database.sqlite

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class SQLiteDatabase(private val db: android.database.sqlite.SQLiteDatabase) {
    fun rawQuery(sql: String, selectionArgs: Array<String>?): Cursor = db.rawQuery(sql, selectionArgs)

    fun update(table: String, values: ContentValues, whereClause: String?, whereArgs: Array<String>?): Int =
        db.update(table, values, whereClause, whereArgs)

    fun close() = db.close()
}

/** A closed database opens again on the next readableDatabase or writableDatabase. */
abstract class SQLiteOpenHelper(
    context: Context,
    name: String?,
    factory: android.database.sqlite.SQLiteDatabase.CursorFactory?,
    version: Int
) {
    private val helper = object : android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
        override fun onCreate(db: android.database.sqlite.SQLiteDatabase) =
            this@SQLiteOpenHelper.onCreate(SQLiteDatabase(db))

        override fun onUpgrade(db: android.database.sqlite.SQLiteDatabase, oldVersion: Int, newVersion: Int) =
            this@SQLiteOpenHelper.onUpgrade(SQLiteDatabase(db), oldVersion, newVersion)
    }

    val readableDatabase: SQLiteDatabase
        get() = SQLiteDatabase(helper.readableDatabase)

    val writableDatabase: SQLiteDatabase
        get() = SQLiteDatabase(helper.writableDatabase)

    fun close() = helper.close()

    abstract fun onCreate(db: SQLiteDatabase)

    abstract fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int)
}
