/*
 * Checks that CrashHandler saves an uncaught exception to last_crash.txt and passes it on to the
 * handler installed before it. On the next application start, the report is uploaded to the stub
 * site and the file is deleted. The test then checks the URLs Api builds for watching, players,
 * the manga reader and images.
 */
package com.alneto.app

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.alneto.stub.StubSite
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Crash reports, and the site's web links. */
@RunWith(AndroidJUnit4::class)
class CrashAndLinksTest : SiteTest() {
    private val app = ApplicationProvider.getApplicationContext<VastApp>()

    @Test
    fun aCrashIsSavedHandedOnAndUploadedOnTheNextStart() {
        var handedOn: Throwable? = null
        // Records the previous default handler so the test can see that the crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn = e }
        CrashHandler.install(app)
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // The activities install it again: it must not wrap itself.
        CrashHandler.install(app)
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler())

        val crash = IllegalStateException("boom")
        // Called directly, so no thread really dies.
        handler!!.uncaughtException(Thread.currentThread(), crash)
        assertSame(crash, handedOn)
        val saved = File(app.filesDir, "last_crash.txt")
        assertTrue(saved.readText().contains("IllegalStateException: boom"))

        // A second onCreate acts as the next start; the upload runs in the background, so the
        // file's removal is polled for up to 10 s.
        app.onCreate()
        val deadline = System.currentTimeMillis() + 10_000
        while (saved.exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(saved.exists())
        assertTrue(StubSite.crashReports.single().contains("thread: ${Thread.currentThread().name}"))
    }

    @Test
    fun webLinksAreBuiltOnTheSite() {
        val base = Api.BASE_URL
        assertEquals("$base/watch/kitsune-road-2/3", Api.watchUrl("kitsune-road-2", 3))
        // The query order is translation_id, then label, then player, and the space becomes '+'.
        assertEquals("$base/player/a/1?translation_id=12&player=a+b", Api.playerEmbedUrl("a", 1, Voice(player = "a b", translation_id = "12")))
        assertEquals("$base/player/a/1?translation_id=1&label=%D0%90&player=p", Api.playerEmbedUrl("a", 1, Voice("А", "p", "e", "1")))
        // An empty Voice adds no query at all.
        assertEquals("$base/player/a/1", Api.playerEmbedUrl("a", 1, Voice()))
        // A null volume and a blank number both become 1.
        assertEquals("$base/manga/m/read/1/1", Api.mangaReadUrl("m", null, " "))
        assertEquals("$base/manga/m/read/2/15", Api.mangaReadUrl("m", "2", "15"))
        assertEquals("$base/img/x.png", Api.resolveImageUrl("/img/x.png"))
        assertEquals("https://cdn.example/x.png", Api.resolveImageUrl("https://cdn.example/x.png"))
        // Blank input gives null.
        assertNull(Api.resolveImageUrl(" "))
    }
}
