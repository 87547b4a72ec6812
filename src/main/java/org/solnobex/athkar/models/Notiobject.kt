/*
 * Pairs a sound value with notification text.
 */
package org.solnobex.athkar.models

class Notiobject (val sound :String, val text :String){}
