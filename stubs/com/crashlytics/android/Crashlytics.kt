/*
 * Stand-in for the Crashlytics crash-report kit, which no registry here serves: it reports
 * nothing.
 */
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
