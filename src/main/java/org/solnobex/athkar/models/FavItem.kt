/*
 * Holds a favourite's id, its content id and a subject string.
 */
package org.solnobex.athkar.models

class FavItem (id : Int, content_id : Int, sub :String) {
    val fid : Int =id
    val cid : Int =content_id
    val wsub : String = sub
}
