/*
 * Runs the app's queries on the zekr, category, city and country tables through a
 * DBHelperFromAssets, and maps the rows into Wird, FavItem, CountryCity and City objects. Callers
 * must call createDatabase first and then one query method. Every query method closes the database
 * before it returns, so each instance serves a single query, and callers such as the grid adapter
 * create a new manager for each call. The writable flag decides whether the helper hands back a
 * writable or a read-only database; the bookmark updates need a writable one.
 */
package org.solnobex.athkar.database

import android.content.ContentValues
import android.content.Context
import io.requery.android.database.sqlite.SQLiteDatabase
import java.io.IOException
import org.solnobex.athkar.models.City
import org.solnobex.athkar.models.CountryCity
import org.solnobex.athkar.models.FavItem
import org.solnobex.athkar.models.Wird

/**
 * Class to handle database
 */
class DataBaseManager
constructor(context: Context, dbName: String, writable: Boolean = false, srcPath: String = "") {

    // Schema version 2 is passed so that an existing file of an older version gets overwritten by
    // the asset copy.
    private val mDBHelperFromAssets = DBHelperFromAssets(context, dbName, srcPath, 2)
    private var mDatabase: SQLiteDatabase? = null
    private val dbMode = writable


    // Must run before any query; until then mDatabase is null and every query throws on the !!
    // access.
    fun createDatabase(): DataBaseManager {
        try {
            mDBHelperFromAssets.createDataBase()
        } catch (mIOException: IOException) {
            throw Error("UnableToCreateDatabase")
        }
        mDatabase = if (dbMode) {
            mDBHelperFromAssets.writableDatabase
        } else {
            mDBHelperFromAssets.readableDatabase
        }
        return this
    }

    fun close() {
        mDatabase!!.close()
    }

    /*
     * This is a simple method that queries the database with
     * a single query.
     */
    // get a random zekr
    fun getInto(tashkeel: Boolean = true): Wird {
        // tashkeel picks the full description column; false picks description_abstract.
        val description = if (tashkeel) "description" else "description_abstract"
        // ORDER BY RANDOM() LIMIT 1 returns one random zekr row joined with its category name.
        val query = "SELECT a.id,b.name_abstract,a.$description,a.category_id,a.counter_num FROM zekr a INNER JOIN category b ON a.category_id=b.id order by RANDOM() limit 1"
        val cursor = mDatabase!!.rawQuery(query, null)
        // Moves to the single result row; if the table is empty, the reads below throw.
        cursor.moveToNext()
        this.close()
        val t = cursor.getInt(0)
        val q = cursor.getString(1)
        val w = cursor.getString(2)
        val p = cursor.getString(3)
        val o = cursor.getString(4)
        cursor.close()
        val qura = Wird(t, q, w, p, o)
        return qura
    }

    fun getAll(exFav: Boolean = true, tashkeel: Boolean = true): ArrayList<Wird> {
        val description = if (tashkeel) "description" else "description_abstract"
        // GROUP BY category_id yields one row per category, and SQLite chooses which zekr row
        // stands for that category.
        var query = "SELECT a.id,b.name_abstract,a.$description,a.category_id,a.counter_num FROM zekr a INNER JOIN category b ON a.category_id=b.id group by a.category_id"
        // With exFav (true by default), categories with bookmarked = 1 are left out; rows with a
        // NULL bookmarked value are left out too, because != against NULL is never true.
        if (exFav)
            query = "SELECT a.id,b.name_abstract,a.$description,a.category_id,a.counter_num FROM zekr a INNER JOIN category b ON a.category_id=b.id where b.bookmarked != 1 group by a.category_id"
        val cursor = mDatabase!!.rawQuery(query, null)
        val qura = ArrayList<Wird>()
        while (cursor.moveToNext()) {
            val t = cursor.getInt(0)
            val q = cursor.getString(1)
            val w = cursor.getString(2)
            val p = cursor.getString(3)
            val o = cursor.getString(4)
            qura.add(Wird(t, q, w, p, o))
        }
        cursor.close()
        this.close()
        return qura
    }

    fun getWirdByChapter(chapter: String, tashkeel: Boolean = true): ArrayList<Wird> {
        val description = if (tashkeel) "description" else "description_abstract"
        // chapter is pasted into the SQL as a category id, so it has to be numeric text; the query
        // returns every zekr row in that category.
        val query = "SELECT a.id,b.name_abstract,a.$description,a.category_id,a.counter_num FROM zekr a INNER JOIN category b ON a.category_id=b.id where a.category_id=$chapter"
        val cursor = mDatabase!!.rawQuery(query, null)
        val qura = ArrayList<Wird>()
        while (cursor.moveToNext()) {
            val t = cursor.getInt(0)
            val q = cursor.getString(1)
            val w = cursor.getString(2)
            val p = cursor.getString(3)
            val o = cursor.getString(4)
            qura.add(Wird(t, q, w, p, o))
        }
        cursor.close()
        this.close()
        return qura
    }

    fun getFavAll(): ArrayList<FavItem> {
        // Returns one row per bookmarked category: a zekr id, the category id and the category
        // name.
        val cursor = mDatabase!!.rawQuery("select f.id,s.id,s.name_abstract from zekr f join category s on s.id=f.category_id where s.bookmarked =1 group by f.category_id", null)
        val qura = ArrayList<FavItem>()
        while (cursor.moveToNext()) {
            val t = cursor.getInt(0)
            val s = cursor.getInt(1)
            val q = cursor.getString(2)
            qura.add(FavItem(t, s, q))
        }
        this.close()
        return qura
    }

    fun delFav(id: String) {
        val values = ContentValues()

        // Clears the bookmark on the category whose id matches; this needs a manager created with
        // writable set to true.
        values.put("bookmarked", "0")
        mDatabase!!.update("category", values, "id  = $id", null)
        this.close()

    }

    fun addFav(id: String) {
        val values = ContentValues()

        // Sets bookmarked to 1 on the matching category; FavListViewAdapter and getAll read this
        // flag.
        values.put("bookmarked", "1")
        mDatabase!!.update("category", values, "id  = $id", null)
        this.close()
    }

    fun getFooterText(id: String): String {
        // Looks up the hint text of a single zekr by its id.
        val query = "select hint from zekr where id=" + id
        val cursor = mDatabase!!.rawQuery(query, null)
        cursor.moveToNext()
        val t = cursor.getString(0)
        this.close()
        return t
    }

    fun getCityByKey(key: CharSequence): ArrayList<CountryCity> {
        var qura = ArrayList<CountryCity>()

        // The key is a bound argument wrapped in % signs, so it matches anywhere in
        // name_multilingual; the result is capped at 100 rows.
        val query = "select a.id,b.name,a.name from city a join country b on a.country_id = b.id where a.name_multilingual like ? limit 100"
        val cursor = mDatabase!!.rawQuery(query, arrayOf("%$key%"))

        while (cursor.moveToNext()) {
            val t = cursor.getInt(0)
            val q = cursor.getString(1)
            val w = cursor.getString(2)
            qura.add(CountryCity(t, q, w))
        }
        cursor.close()
        this.close()
        return qura
    }

    fun getCityByCountryId(id: Int): ArrayList<CountryCity> {
        val query = "select id,name from city where country_id = $id"
        val cursor = mDatabase!!.rawQuery(query, null)
        val qura = ArrayList<CountryCity>()
        while (cursor.moveToNext()) {
            val q = cursor.getInt(0)
            val w = cursor.getString(1)
            // The second field gets the country id as text instead of the country name that
            // getCityByKey puts there.
            qura.add(CountryCity(q, id.toString(), w))
        }
        cursor.moveToNext()
        this.close()
        return qura
    }


    // A null key lists every country; any other key does a substring LIKE match on the name.
    fun getCountry(key: String? = null):ArrayList<CountryCity> {
        val query : String
        val args : Array<String>?
        if (key != null) {
            query = "select id,name from country where name like ?"
            args = arrayOf("%$key%")
        } else {
            query = "select id,name from country"
            args = null
        }
        val cursor = mDatabase!!.rawQuery(query, args)
        var qura = ArrayList<CountryCity>()
        while (cursor.moveToNext()) {
            val t = cursor.getInt(0)
            val q = cursor.getString(1)
            // The city slot is null because only countries are listed.
            qura.add(CountryCity(t, q, null))
        }
        this.close()
        return qura
    }

    fun getCity(id: Int): City {
        // Returns id, name, and latitude and longitude as doubles for one city; an id that does
        // not exist makes the reads below throw.
        val query = "select id,name,latitude,longitude from city where id = $id limit 1"
        val cursor = mDatabase!!.rawQuery(query, null)
        cursor.moveToNext()
        this.close()
        val t = cursor.getInt(0)
        val q = cursor.getString(1)
        val w = cursor.getDouble(2)
        val z = cursor.getDouble(3)
        return City(t, q, w, z)
    }
    fun getCountryById(id: Int): String {
        // Returns the name of the country with this id.
        val query = "select name from country where id = $id limit 1"
        val cursor = mDatabase!!.rawQuery(query, null)
        cursor.moveToNext()
        val q = cursor.getString(0)
        this.close()
        return q
    }

}
