/*
 * Holds one remembrance text with its id, subject, subject id and repeat count.
 */
package org.solnobex.athkar.models

class Wird (id : Int, sub :String, content :String,subid :String,repeat :String) {
    val wid : Int =id
    val wsub : String = sub
    val wsubId : String =subid
    val wcontent : String=content
    val wrepeat :String=repeat
}
