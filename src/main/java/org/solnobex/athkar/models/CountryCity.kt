/*
 * Pairs an id with a country name and an optional city name.
 */
package org.solnobex.athkar.models

class CountryCity (val id : Int, val country : String , val city : String? ){}
