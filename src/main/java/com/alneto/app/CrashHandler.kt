package com.alneto.app

import android.content.Context
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Date
import kotlin.concurrent.thread
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Saves an uncaught crash to the app's storage before the previous handler ends the process, and
 * sends it to the site on the next start.
 */
object CrashHandler {
    private const val FILE_NAME = "last_crash.txt"

    fun install(context: Context) {
        // The app and every activity install it; a second call must not chain it on itself.
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Handler) return
        Thread.setDefaultUncaughtExceptionHandler(Handler(context.applicationContext, previous))
    }

    fun uploadLastCrashIfAny(context: Context) {
        val file = File(context.applicationContext.filesDir, FILE_NAME)
        if (!file.exists()) return
        // Application.onCreate runs on the main thread, so the upload goes to a background thread.
        thread(name = "crash-upload") {
            runCatching {
                val body = file.readText().toRequestBody("text/plain; charset=utf-8".toMediaType())
                val request = Request.Builder().url("${Api.BASE_URL}/api/crash-report").post(body).build()
                Api.client.newCall(request).execute().use { resp ->
                    // Kept for the next start unless the site took it.
                    if (resp.isSuccessful) file.delete()
                }
            }
        }
    }

    private class Handler(
        private val context: Context,
        private val previous: Thread.UncaughtExceptionHandler?,
    ) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(t: Thread, e: Throwable) {
            runCatching {
                val trace = StringWriter().also { e.printStackTrace(PrintWriter(it)) }
                File(context.filesDir, FILE_NAME).writeText("time: ${Date()}\nthread: ${t.name}\n\n$trace")
            }
            previous?.uncaughtException(t, e)
        }
    }
}
