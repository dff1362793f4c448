package com.braritia.utilities

import com.braritia.interfaces.LogInterface

/**
 * Logs a caught throwable with the position of the code that caught it (writeError looks three
 * frames up, past this function), then prints its stack trace.
 */
fun printStackTrace(throwable: Throwable) {
    LogInterface.writeError(throwable.toString())
    throwable.printStackTrace()
}
