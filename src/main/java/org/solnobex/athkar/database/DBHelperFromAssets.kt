package org.solnobex.athkar.database

import android.content.Context
import io.requery.android.database.sqlite.SQLiteDatabase
import io.requery.android.database.sqlite.SQLiteOpenHelper
import java.io.File
import java.io.FileOutputStream

/**
 * Class to handle with sqlite database
 */
class DBHelperFromAssets
    (private val mContext: Context, private val dbName: String, srcPath: String = "", version: Int = 1) : SQLiteOpenHelper(mContext, dbName, null, version) {
    private val dbPath: String
    private val srcDbPath: String

    init {
        this.dbPath = mContext.applicationInfo.dataDir + "/databases/"
        // srcPath is joined directly to dbName, so a non-empty prefix must end with a slash.
        this.srcDbPath = srcPath + dbName
    }

    // Set by onUpgrade, which runs inside the helper's open transaction; the copy waits until the
    // database is closed, and clears it so later calls keep the copied file.
    private var outdated = false

    fun createDataBase() {

        val mDataBaseExist = checkDataBase()

        // Opening first makes the helper create the databases directory and file, so the copy
        // below has somewhere to write and overwrites that empty file. A file of an older version
        // goes through onUpgrade here and is overwritten the same way, once closed. A current file
        // stays open for the caller's own readableDatabase or writableDatabase.
        this.readableDatabase
        if (!mDataBaseExist || outdated) {
            this.close()
            copyDataBase()
            outdated = false
        }
    }

    private fun checkDataBase(): Boolean {
        // Only existence is checked, so a file already present is never recopied.
        val dbFile = File(dbPath + dbName)
        return dbFile.exists()
    }

    private fun copyDataBase() {
        val mInput = mContext.assets.open(srcDbPath)
        val mOutputFileName = dbPath + dbName
        val mOutput = FileOutputStream(mOutputFileName)

        val buffer = ByteArray(1024)
        var size = mInput.read(buffer)
        while (size > 0) {
            mOutput.write(buffer, 0, size)
            size = mInput.read(buffer)
        }

        mOutput.flush()
        mOutput.close()
        mInput.close()
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {}

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, i: Int, i1: Int) {
        // A version bump replaces the file with the asset copy, discarding bookmarks stored in it.
        outdated = true
    }


}
