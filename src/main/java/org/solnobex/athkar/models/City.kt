/*
 * Holds a city's id, name and latitude and longitude coordinates.
 */
package org.solnobex.athkar.models

class City(val id : Int, val name : String , val lat : Double , val lon: Double) {}
