package com.braritia.utilities

import com.braritia.interfaces.LogInterface

/**
 * Logs a caught throwable through writeError, then prints its stack trace.
 */
fun printStackTrace(throwable: Throwable) {
    LogInterface.writeError(throwable.toString())
    throwable.printStackTrace()
}
