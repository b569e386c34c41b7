// Stands in for the site (for local runs and tests): a small HTTP server on 127.0.0.1 that serves the app's API,
// the sign-in and sign-out pages, placeholder images and media, from in-memory state seeded from stubs/data.json.
// This file: start/reset, HTTP plumbing, JSON helpers, placeholder files.
package com.alneto.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlinx.serialization.json.*

object StubSite {
    private var server: HttpServer? = null
    private var base = ""
    private lateinit var store: Store

    /** Lines the stand-in "mailed" or logged (also printed to stdout), oldest first. */
    val log: List<String> get() = synchronized(this) { if (server == null) emptyList() else store.log.toList() }

    /** Bodies received by POST /api/crash-report. */
    val crashReports: List<String> get() = synchronized(this) { if (server == null) emptyList() else store.crashes.toList() }

    /** Starts once per classloader on an ephemeral port, sets `alneto.baseUrl`, returns the base URL. */
    @Synchronized
    fun start(): String {
        if (server != null) return base
        // Headers and body go out as two writes: without TCP_NODELAY each answer waits ~40 ms for a delayed ACK.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true")
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-site").apply { isDaemon = true } }
        s.createContext("/", ::handle)
        base = "http://127.0.0.1:${s.address.port}"
        store = Store(load(), base)
        Thread(s::start).apply { isDaemon = true; start(); join() } // the dispatcher thread inherits the daemon flag
        server = s
        System.setProperty("alneto.baseUrl", base)
        println("[stub-site] serving on $base")
        return base
    }

    /** Restores the seeded state: sessions, bookmarks, ratings, comments, progress, log, crash reports. */
    @Synchronized
    fun reset() { if (server == null) start() else store = Store(load(), base) }

    /** Makes the pending e-mail codes 11 minutes old (to test "code_expired"). */
    @Synchronized
    fun expireCodes() = store.sessions.values.forEach { it.codeAt -= 660_000 }

    private fun load(): JsonObject {
        val f = File(System.getProperty("alneto.stubData") ?: "stubs/data.json")
        require(f.isFile) { "stand-in data not found: ${f.absolutePath} (run from the project root or set alneto.stubData)" }
        return Json.parseToJsonElement(f.readText()).jsonObject
    }

    private fun handle(ex: HttpExchange) {
        try {
            val res = try {
                val cookie = ex.requestHeaders["Cookie"].orEmpty().flatMap { it.split(';') }.map { it.trim() }
                    .firstOrNull { it.startsWith("session=") }?.substring(8)?.ifEmpty { null }
                val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                    .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
                route(Req(ex.requestMethod, ex.requestURI.path ?: "/", q, ex.requestBody.readBytes().decodeToString(), cookie))
            } catch (h: Halt) {
                h.res
            } catch (e: Exception) {
                e.printStackTrace(); err(500, "server_error")
            }
            ex.responseHeaders.add("Content-Type", res.type)
            res.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
            val noBody = ex.requestMethod == "HEAD" || res.body.isEmpty()
            ex.sendResponseHeaders(res.status, if (noBody) -1 else res.body.size.toLong())
            if (!noBody) ex.responseBody.write(res.body)
        } finally {
            ex.close()
        }
    }

    private fun route(r: Req): Res = when (r.parts.firstOrNull()) {
        "img" -> Res(200, if (r.parts.getOrNull(1) == "page") pagePng else posterPng, "image/png")
        "media" -> { synchronized(this) { store.say("media ${r.parts.getOrNull(1)}") }; Res(200, wav, "audio/wav") }
        else -> synchronized(this) { store.site(r) }
    }

    private val posterPng by lazy { png(0x6A4C9C) }
    private val pagePng by lazy { png(0xF2EEE6) }

    /** A 200x300 PNG of one colour. */
    private fun png(rgb: Int): ByteArray {
        val im = BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until 300) for (x in 0 until 200) im.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(im, "png", it) }.toByteArray()
    }

    /**
     * Two minutes of silence, long enough for the seeded skip ranges and under 1 MB: a WAV of 8000 Hz G.711 mu-law
     * (0xFF is zero). Devices decode it; without a decoder (Robolectric) the player times it by the clock.
     */
    private val wav by lazy {
        val n = 120 * 8000
        ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray()).putInt(36 + n).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(7).putShort(1).putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(n)
            .array().also { it.fill(0xFF.toByte(), 44) }
    }
}

/** One request: method, decoded path, query, body text and the "session" cookie. */
internal class Req(val method: String, path: String, val query: Map<String, String>, val text: String, val cookie: String?) {
    val parts = path.split('/').filter { it.isNotEmpty() }
    var args = emptyList<String>()

    /** Whether method and path match; a `*` part of [pattern] matches any one part, collected in [args]. */
    fun at(m: String, pattern: String): Boolean {
        val pp = pattern.split('/').filter { it.isNotEmpty() }
        if (m != method || pp.size != parts.size || pp.zip(parts).any { (p, x) -> p != "*" && p != x }) return false
        args = parts.filterIndexed { i, _ -> pp[i] == "*" }
        return true
    }

    /** The JSON body; an empty body is `{}` (like's empty POST), anything but a JSON object a 400. */
    val body: JsonObject by lazy {
        if (text.isBlank()) JsonObject(emptyMap())
        else runCatching { Json.parseToJsonElement(text) }.getOrNull() as? JsonObject ?: fail(400, "bad_json")
    }
}

internal class Res(val status: Int, val body: ByteArray, val type: String, val headers: List<Pair<String, String>> = emptyList())
internal class Halt(val res: Res) : RuntimeException(null, null, false, false)

/** A Kotlin value (String, Number, Boolean, null, Map, Iterable, JsonElement) as JSON. */
internal fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Map<*, *> -> JsonObject(v.entries.associate { (k, x) -> k.toString() to j(x) })
    is Iterable<*> -> JsonArray(v.map(::j))
    else -> JsonPrimitive(v.toString())
}

internal fun obj(vararg p: Pair<String, Any?>) = JsonObject(p.associate { (k, v) -> k to j(v) })
internal fun json(v: Any?, status: Int = 200) = Res(status, j(v).toString().toByteArray(), "application/json; charset=utf-8")
internal fun err(status: Int, code: String) = json(obj("error" to code), status)
internal fun fail(status: Int, code: String): Nothing = throw Halt(err(status, code))
internal val OK get() = json(obj("ok" to true))
internal fun redirect(to: String, cookie: String? = null) =
    Res(302, ByteArray(0), "text/html", listOfNotNull("Location" to to, cookie?.let { "Set-Cookie" to it }))
internal fun html(title: String, body: String) =
    Res(200, "<!doctype html><meta charset=utf-8><title>$title</title><h1>$title</h1>$body".toByteArray(), "text/html; charset=utf-8")

internal val JsonElement.o get() = jsonObject
internal val JsonElement.a get() = jsonArray
internal val JsonElement.t get() = jsonPrimitive.content
internal fun JsonObject.s(k: String) = (this[k] as? JsonPrimitive)?.contentOrNull
internal fun JsonObject.i(k: String) = (this[k] as? JsonPrimitive)?.intOrNull
internal fun JsonObject.arr(k: String) = this[k] as? JsonArray ?: JsonArray(emptyList())
internal fun JsonObject.strs(k: String) = arr(k).map { it.t }
