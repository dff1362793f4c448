/*
 * Writes a message to Logcat at info level, then walks the current thread's stack to find who
 * called the logger. It adds a debug line giving that caller's class, method, file and line. The
 * four-argument writeLog does the work, and each overload passes a frame offset matched to its own
 * call depth.
 */
package com.braritia.interfaces

import android.util.Log

object LogInterface {

    private val fileExtension = "java"
    /**
     * This field holds the extension used in the position line. It is overwritten on every call
     * and set to java when none is given.
     */
    private var fileExtensionNew:String? = null

    /**
     * frameOffset is how many frames past the matched writeLog frame the reported caller sits.
     * Each overload passes the count that lands on its own caller.
     */
    fun writeLog(frameOffset: Int,tag:String,message : String? ,fileExtensionNew:String?) {
        var  msg = message
        // A null message is logged as the text null, because Log.i needs a non-null message.
        if(msg==null){
            msg="null"
        }
        if(fileExtensionNew==null){
            this.fileExtensionNew = fileExtension
        }else{
            this.fileExtensionNew=fileExtensionNew
        }

        Log.i(tag,msg)
        try {
            val trace = Thread.currentThread().stackTrace

            var trace_index = -1
            var flag = false

            // Find the caller frame just past the writeLog frames, offset by frameOffset
            for (i in 0..(trace.size - 1)) {
                // The first writeLog frame sets the index. A second writeLog frame right after it
                // moves the index and stops the scan, and any other frame stops it too. For
                // writeLog(tag,msg), say the inner frame is at 5 and the overload at 6. The index
                // then ends at 1+6 = 7, which is the caller.
                if (trace[i].methodName.compareTo("writeLog") == 0) {
                    trace_index = frameOffset + i
                    if (flag) {
                        break
                    }
                    flag = true
                } else if (trace_index != -1 && flag) {
                    break
                }
            }
            // If no writeLog frame is found, the index stays -1 and this access throws. The catch
            // then only prints the stack trace.
            val classNameAbsolute = trace[trace_index].className
            val className = classNameAbsolute.substring(classNameAbsolute.lastIndexOf(".")+1)
            // This drops nested-class suffixes, so Foo$1 yields Foo.
            val fileName = className.split("$")[0]
            val methodName = trace[trace_index].methodName
            val lineNumber = trace[trace_index].lineNumber.toString()
            Log.d("$tag: position", ("at $classNameAbsolute.$methodName($fileName.${this.fileExtensionNew}:$lineNumber)"))

        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    fun writeLogKt(tag:String,message:String?) {
        writeLog(2,tag,message,"kt")
    }

    fun writeLog(tag:String,message:String?) {
        writeLog(1,tag,message,null)
    }

    fun writeError(message:String?) {
        writeLog(2,"ExceptionCaught",message,null)
    }

    fun writeLog(message:String?) {
        writeLog(1,"Log",message,null)
    }
}
