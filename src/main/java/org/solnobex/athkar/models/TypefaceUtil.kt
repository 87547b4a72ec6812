/*
 * Replaces a system typeface with one loaded from an asset file, by writing private static fields
 * of Typeface through reflection. On Lollipop and later it replaces sSystemFontMap. Earlier
 * versions set the static field named by defaultFontNameToOverride. Failures are printed or logged
 * and never thrown to the caller.
 */
package org.solnobex.athkar.models

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.util.Log

class TypefaceUtil {

    companion object {
        fun overrideFont(context: Context, defaultFontNameToOverride: String, customFontFileNameInAssets: String) {
            val customFontTypeface = Typeface.createFromAsset(context.assets, customFontFileNameInAssets)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The new map holds only the "serif" entry, and defaultFontNameToOverride is not
                // used on this branch.
                val newMap = HashMap<String, Typeface>()
                newMap["serif"] = customFontTypeface
                try {
                    val staticField = Typeface::class.java.getDeclaredField("sSystemFontMap")
                    staticField.isAccessible = true
                    // The receiver is null because the field is static.
                    staticField.set(null, newMap)
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

            } else {
                try {
                    // The field name is the caller's argument, for example a Typeface constant
                    // name such as SERIF.
                    val staticField = Typeface::class.java
                            .getDeclaredField(defaultFontNameToOverride)
                    staticField.isAccessible = true
                    staticField.set(null, customFontTypeface)
                } catch (e: Exception) {
                    Log.e(TypefaceUtil::class.java.simpleName, "Can not set custom font $customFontFileNameInAssets instead of $defaultFontNameToOverride")
                }

            }
        }
    }
}
