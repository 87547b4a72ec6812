/*
 * After the device finishes booting, schedules notifications again through CustomNotfi, using the
 * saved "selectedCount" preference or 3 when none is stored.
 */
package org.solnobex.athkar

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import org.solnobex.athkar.models.CustomNotfi

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (Intent.ACTION_BOOT_COMPLETED == intent!!.action) {
            val selectedCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("selectedCount",3)

            CustomNotfi(context!!).setNotification(selectedCount)
        }
    }
}
