/*
 * Constant ids for the morning, night, sleep and wakeup remembrances. One group serves as item
 * ids, the other as notification content ids.
 */
package org.solnobex.athkar.models

class SpecialID {

    val morningThikerId : Int
        get() = 27

    val nightThikerId : Int
        get() = 28

    val sleepThikerId : Int
        get() = 29

    val wakeupThikerId : Int
        get() = 1

    val morningThikerContentId : Int
        get() = 0

    val nightThikerContentId : Int
        get() = 1

    val wakeupThikerContentId : Int
        get() = 15

    val sleepThikerContentId : Int
        get() = 16

}
