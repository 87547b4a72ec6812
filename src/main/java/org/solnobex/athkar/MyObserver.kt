/*
 * Marks a change before each notifyObservers call so observers always receive it.
 */
package org.solnobex.athkar

import java.util.Observable

class MyObserver : Observable() {
    override fun notifyObservers(data: Any) {
        setChanged()
        super.notifyObservers(data)
    }
}
