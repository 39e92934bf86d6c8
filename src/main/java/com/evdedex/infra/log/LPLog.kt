/*
 * Passes each call straight to android.util.Log under the caller's tag, so output and filtering
 * follow Logcat's rules.
 */
package com.evdedex.infra.log

import android.util.Log
import com.evdedex.infra.errors.ErrorCode

/**
 * Writes the SDK's logs to android.util.Log. Error lines start with their error code.
 */
object LPLog {

    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun i(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun e(tag: String, errorCode: ErrorCode, message: String, throwable: Throwable? = null) {
        // The template writes the enum constant's name, so ERR_00000053 with "Failed" logs
        // "ERR_00000053: Failed"; a non-null throwable is passed on to Log.e with the line.
        Log.e(tag, "$errorCode: $message", throwable)
    }
}
