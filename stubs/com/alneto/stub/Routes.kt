// Stands in for the site (for local runs and tests): the API routes the app calls, the sign-in and sign-out
// pages, the web pages the app links to, and the crash-report upload.
package com.alneto.stub

import java.net.URLEncoder
import java.util.UUID
import kotlinx.serialization.json.*

/** Answers one request; called with the stand-in's lock held. */
internal fun Store.site(r: Req): Res {
    val session = r.cookie?.let { sessions[it] }
    val user = session?.takeIf { it.signedIn }?.acc
    val pending = session?.takeIf { !it.signedIn }
    fun need() = user ?: fail(401, "not_authenticated")
    fun num(k: String) = r.body[k]?.jsonPrimitive?.intOrNull
    fun episodeOf(a: JsonObject) = (r.query["episode"]?.toIntOrNull() ?: fail(400, "bad_episode")).also { if (it !in 1..released(a)) fail(404, "episode_not_found") }
    fun content() = r.body.s("content")?.trim()?.ifEmpty { null }?.also { if (it.length > 2000) fail(400, "comment_too_long") } ?: fail(400, "empty_comment")
    fun own(id: String) = need().let { acc -> comment(id).also { if (it.user != acc) fail(403, "forbidden") } }
    fun page(all: List<JsonObject>, item: (JsonObject) -> JsonObject): Res {
        val p = (r.query["page"] ?: "1").toIntOrNull()?.takeIf { it > 0 } ?: fail(400, "bad_page")
        return json(obj("items" to all.drop((p - 1) * PAGE_SIZE).take(PAGE_SIZE).map(item), "page" to p, "has_more" to (p * PAGE_SIZE < all.size)))
    }
    fun search(all: List<JsonObject>, keys: List<String>) = r.query["q"].orEmpty().trim().let { q ->
        if (q.length > 100) fail(400, "query_too_long")
        if (q.isEmpty()) emptyList() else all.filter { a -> keys.any { a.s(it).orEmpty().contains(q, ignoreCase = true) } }
    }

    return when {
        // ---- web pages: site root, Google's sign-in stand-in, sign-out ----
        r.at("GET", "") -> html("Alneto (стенд)", user?.let { "<p>Вы вошли как ${it.name}. <a href=\"/auth/logout\">Выйти</a></p>" } ?: "<p><a href=\"/auth/google\">Войти</a></p>")
        r.at("GET", "auth/google") -> {
            val email = r.query["account"] ?: return html("Вход через Google (стенд)", accounts.joinToString("") {
                "<p><a href=\"/auth/google?account=${URLEncoder.encode(it.email, Charsets.UTF_8)}\">${it.name} &lt;${it.email}&gt;</a></p>"
            } + "<p><a href=\"/auth/google?account=error\">Ошибка входа</a></p>")
            val acc = accounts.find { it.email.equals(email, ignoreCase = true) } ?: return redirect("/?login_error=1")
            r.cookie?.let { sessions.remove(it) }
            val token = UUID.randomUUID().toString().replace("-", "")
            val s = Session(acc, signedIn = !acc.verify).also { sessions[token] = it }
            say("sign-in ${acc.email}")
            if (acc.verify) newCode(s)
            redirect(if (acc.verify) "/?verify_pending=1" else "/", "session=$token; Path=/")
        }
        r.at("GET", "auth/logout") -> { r.cookie?.let { sessions.remove(it) }; redirect("/", "session=; Max-Age=0; Path=/") }

        // ---- feeds, search, discover ----
        r.at("GET", "api/updates") -> json(obj("updates" to anime.take(4 * PAGE_SIZE).mapIndexed { i, a -> update(a, i) }))
        r.at("GET", "api/anime/updates") -> page(anime, ::pageItem)
        r.at("GET", "api/manga/updates") -> page(manga, ::mangaItem)
        r.at("GET", "api/search") -> json(obj("results" to search(anime, listOf("title", "orig")).map(::searchItem)))
        r.at("GET", "api/manga/search") -> json(obj("results" to search(manga, listOf("rus", "name", "eng")).map(::mangaItem)))
        r.at("GET", "api/discover") -> json(discover())

        // ---- account: profile, bookmarks, watch time ----
        r.at("GET", "api/profile") -> json(profile(need()))
        r.at("GET", "api/bookmarks") -> json(obj("bookmarks" to bookmarks[need().id].orEmpty().map(::bookmarkJson)))
        r.at("POST", "api/bookmarks") -> {
            val list = bookmarks.getOrPut(need().id) { mutableListOf() }
            val b = r.body
            val id = b.s("id")?.ifBlank { null } ?: fail(400, "missing_id")
            val a = animeById[id]
            val status = b.s("status")?.also { if (it !in STATUSES) fail(400, "invalid_status") } ?: list.find { it.id == id }?.status ?: "planned"
            list.removeAll { it.id == id }
            list.add(0, Bookmark(id, b.s("title") ?: a?.s("title"), b.s("image") ?: a?.let(::poster), b.s("episodes") ?: a?.let { "${eps(it)}" },
                b.s("score") ?: a?.s("score"), status))
            OK
        }
        r.at("DELETE", "api/bookmarks/*") -> { bookmarks[need().id]?.removeAll { it.id == r.args[0] }; OK }
        r.at("PUT", "api/bookmarks/*/status") -> {
            val list = bookmarks.getOrPut(need().id) { mutableListOf() }
            val status = r.body.s("status")?.takeIf { it in STATUSES } ?: fail(400, "invalid_status")
            val b = list.find { it.id == r.args[0] } ?: bookmarkOf(animeById[r.args[0]] ?: fail(404, "not_bookmarked"), null).also { list.add(0, it) }
            b.status = status
            OK
        }
        r.at("POST", "api/watch-time") -> {
            val acc = need()
            acc.seconds += num("seconds")?.takeIf { it > 0 } ?: fail(400, "invalid_seconds")
            say("watch-time ${acc.email}: ${acc.seconds} s")
            OK
        }

        // ---- anime: detail, rating, list statistics ----
        r.at("GET", "api/anime/*") -> json(detail(anime(r.args[0])))
        r.at("GET", "api/anime/*/rating") -> json(rating(r.args[0], user))
        r.at("POST", "api/anime/*/rating") -> {
            val acc = need()
            val score = num("score")?.takeIf { it in 1..5 } ?: fail(400, "invalid_score")
            ratings.getOrPut(anime(r.args[0]).id()) { HashMap() }[acc.id] = score
            json(rating(r.args[0], user))
        }
        r.at("DELETE", "api/anime/*/rating") -> { ratings[anime(r.args[0]).id()]?.remove(need().id); json(rating(r.args[0], user)) }
        r.at("GET", "api/anime/*/list-stats") -> json(listStats(r.args[0]))

        // ---- comments: newest thread first, replies oldest first ----
        r.at("GET", "api/comments/*") -> {
            val top = comments.filter { it.anime == anime(r.args[0]).id() && it.parent == null }.reversed()
            json(obj("comments" to top.map { commentJson(it, user) }, "current_user_id" to user?.id))
        }
        r.at("POST", "api/comments/*") -> {
            val acc = need()
            val id = anime(r.args[0]).id()
            val parent = num("parent_id")
            if (parent != null && comments.none { it.id == parent && it.anime == id }) fail(400, "parent_not_found")
            val c = Comment(nextComment++, id, parent, acc, content(), stamp(), stamp(), mutableSetOf()).also { comments += it }
            json(obj("ok" to true, "id" to c.id))
        }
        r.at("PUT", "api/comments/item/*") -> { own(r.args[0]).apply { text = content(); updated = stamp() }; OK }
        r.at("DELETE", "api/comments/item/*") -> { removeComment(own(r.args[0])); OK }
        r.at("POST", "api/comments/item/*/like") || r.at("DELETE", "api/comments/item/*/like") -> {
            val acc = need()
            val c = comment(r.args[0])
            if (r.method == "POST") c.likes += acc.id else c.likes -= acc.id
            json(obj("ok" to true, "like_count" to c.likes.size))
        }

        // ---- watching: voices, direct stream (status ignored by the client, it reads "error"), previews ----
        r.at("GET", "api/voices") -> {
            val a = anime(r.query["anime_id"].orEmpty())
            val ep = episodeOf(a)
            json(obj("voices" to voices.map {
                obj("label" to it.s("label"), "player" to it.s("player"), "embed" to "$base/player/${a.id()}/$ep?translation_id=${it.s("translation_id")}",
                    "translation_id" to it.s("translation_id"))
            }, "total" to voices.size))
        }
        r.at("GET", "api/stream-direct") -> {
            val a = anime(r.query["anime_id"].orEmpty())
            val ep = episodeOf(a)
            val tid = r.query["translation_id"]?.ifEmpty { null } ?: voices[0].s("translation_id")
            val voice = voices.firstOrNull { it.s("translation_id") == tid } ?: fail(404, "voice_not_found")
            // Direct links come from kodik's player only; a voice on another player has none.
            if (voice.s("player") != "kodik") fail(502, "no_direct_link")
            val res = obj("default" to 720, "links" to mapOf("720" to listOf(obj("src" to "$base/media/${a.id()}-$ep-$tid.wav", "type" to "audio/wav"))),
                "poster" to img("preview/${a.id()}-$ep"))
            json(a["skip"]?.o?.let { sk -> JsonObject(res + ("skip" to j(sk.mapValues { obj("start" to it.value.a[0], "end" to it.value.a[1]) }))) } ?: res)
        }
        r.at("GET", "api/episode-preview") -> {
            val a = anime(r.query["anime_id"].orEmpty())
            val ep = episodeOf(a)
            json(obj("anime_id" to a.id(), "episode" to ep, "poster" to img("preview/${a.id()}-$ep")))
        }

        // ---- e-mail code of a pending sign-in ----
        r.at("GET", "api/auth/pending-email") -> pending?.let { json(obj("email" to mask(it.acc.email))) } ?: err(401, "no_pending_login")
        r.at("POST", "api/auth/verify-code") -> {
            val s = pending ?: fail(400, "no_pending_login")
            when {
                s.attempts >= 5 -> err(429, "too_many_attempts")
                now() - s.codeAt > 600_000 -> err(400, "code_expired")
                r.body.s("code")?.trim() != s.code -> { s.attempts++; err(400, "wrong_code") }
                else -> { s.signedIn = true; say("verified ${s.acc.email}"); json(obj("success" to true)) }
            }
        }
        r.at("POST", "api/auth/resend-code") -> { newCode(pending ?: fail(400, "no_pending_login")); json(obj("success" to true)) }

        // ---- manga: detail, chapter pages, reading progress ----
        r.at("GET", "api/manga/*") -> json(mangaDetail(manga(r.args[0]), user))
        r.at("GET", "api/manga/*/chapter") -> {
            val m = manga(r.args[0])
            val chs = chapters(m)
            val i = findChapter(chs, r.query["volume"].orEmpty(), r.query["number"].orEmpty()).takeIf { it >= 0 } ?: fail(404, "chapter_not_found")
            val c = chs[i]
            fun ref(x: Chapter?) = x?.let { obj("volume" to it.volume.ifEmpty { null }, "number" to it.number, "name" to it.name) }
            json(obj("manga_id" to m.id(), "volume" to c.volume.ifEmpty { null }, "number" to c.number, "name" to c.name,
                "pages" to (1..5).map { obj("url" to img("page/${m.id()}-${c.volume.ifEmpty { "0" }}-${c.number}-$it")) },
                "prev" to ref(chs.getOrNull(i - 1)), "next" to ref(chs.getOrNull(i + 1))))
        }
        r.at("POST", "api/manga-progress") -> {
            val acc = need()
            val m = manga(r.body.s("manga_id").orEmpty())
            val chs = chapters(m)
            val c = chs.getOrNull(findChapter(chs, r.body.s("volume").orEmpty(), r.body.s("chapter").orEmpty())) ?: fail(404, "chapter_not_found")
            val status = r.body.s("status")?.ifBlank { null } ?: fail(400, "invalid_status")
            // Kept under the chapter's own key as /api/manga/{id} lists it ("" as the volume of a chapter without one).
            progress.getOrPut(acc.id) { HashMap() }.getOrPut(m.id()) { LinkedHashMap() }["${c.volume}:${c.number}"] = status
            OK
        }

        r.at("POST", "api/crash-report") -> { crashes += r.text; say("crash report received (${r.text.length} chars)"); OK }
        else -> err(404, "not_found")
    }
}
