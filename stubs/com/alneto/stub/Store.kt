// Stands in for the site (for local runs and tests): the in-memory state seeded from stubs/data.json, and the JSON
// shapes the app's models expect (numeric-looking fields such as score or episodes are strings; ids and counts numbers).
package com.alneto.stub

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlin.random.Random
import kotlinx.serialization.json.*

internal class Account(val id: Int, val email: String, val name: String, val joined: LocalDate, val verify: Boolean, var seconds: Long)
internal class Session(val acc: Account, var signedIn: Boolean) { var code = ""; var codeAt = 0L; var attempts = 0 }
internal class Comment(val id: Int, val anime: String, val parent: Int?, val user: Account, var text: String, val at: String, var updated: String, val likes: MutableSet<Int>)
internal class Bookmark(val id: String, val title: String?, val image: String?, val episodes: String?, val score: String?, var status: String?)
internal class Chapter(val volume: String, val number: String, val name: String, val date: String)

internal val STATUSES = listOf("watching", "planned", "completed", "on_hold", "dropped")
internal const val PAGE_SIZE = 3 // /api/updates holds pages 1-4 (12 items); /api/anime/updates?page=5 goes on from there
private val DAYS = "Понедельник Вторник Среда Четверг Пятница Суббота Воскресенье".split(' ')
private val MONTHS = "января февраля марта апреля мая июня июля августа сентября октября ноября декабря".split(' ')
private val LEVELS = listOf("Любитель рамена", "Лис-кицунэ", "Книжник", "Лунная ведьма", "Страж тории") // one per badge of 20 levels
private val DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy")
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

internal class Store(val data: JsonObject, val base: String) {
    val log = mutableListOf<String>()
    val crashes = mutableListOf<String>()
    val anime = rows("anime")
    val animeById = anime.associateBy { it.id() }
    val manga = rows("manga")
    val mangaById = manga.associateBy { it.id() }
    val voices = data.arr("voices").map { it.o }
    val accounts = data.arr("accounts").map { it.o }.map {
        Account(it.i("id")!!, it.s("email")!!, it.s("name")!!, LocalDate.parse(it.s("joined")), it.s("verify") == "true", (it.i("hours") ?: 0) * 3600L)
    }
    val sessions = HashMap<String, Session>()
    val bookmarks = HashMap<Int, MutableList<Bookmark>>() // account -> newest first
    val ratings = HashMap<String, MutableMap<Int, Int>>() // anime -> account -> 1..5
    val progress = HashMap<Int, MutableMap<String, MutableMap<String, String>>>() // account -> manga -> "vol:num" -> status
    val comments = mutableListOf<Comment>()
    var nextComment = 1

    init {
        for ((seed, acc) in data.arr("accounts").map { it.o }.zip(accounts)) {
            bookmarks[acc.id] = seed.arr("bookmarks").map { b -> bookmarkOf(anime(b.a[0].t), b.a[1].t) }.toMutableList()
            seed["ratings"]?.o?.forEach { (id, v) -> ratings.getOrPut(id) { HashMap() }[acc.id] = v.jsonPrimitive.int }
            seed["manga_progress"]?.o?.forEach { (id, m) -> progress.getOrPut(acc.id) { HashMap() }[id] = m.o.mapValuesTo(LinkedHashMap()) { it.value.t } }
        }
        for (c in data.arr("comments").map { it.o }) {
            comments += Comment(c.i("id")!!, c.s("anime")!!, c.i("parent"), account(c.i("user")!!), c.s("text")!!, c.s("at")!!, c.s("at")!!,
                c.arr("likes").map { it.jsonPrimitive.int }.toMutableSet())
        }
        nextComment = (comments.maxOfOrNull { it.id } ?: 0) + 1
    }

    /** Rows of `<kind>_columns` as objects, lists split at commas, plus the fields `<kind>_more` gives their id. */
    private fun rows(kind: String) = data.arr(kind).map { row ->
        JsonObject(data.strs("${kind}_columns").zip(row.a).associate { (k, v) -> k to if (k == "genres" || k == "authors") j(v.t.split(',')) else v } +
            data["${kind}_more"]!!.o[row.a[0].t]?.o.orEmpty())
    }

    fun say(line: String) { log += line; println("[stub-site] $line") }
    fun now() = Instant.now().toEpochMilli()
    fun stamp(): String = LocalDateTime.now().format(STAMP)
    fun account(id: Int) = accounts.first { it.id == id }
    fun img(path: String) = "$base/img/$path.png"
    fun mask(email: String) = email.take(1) + "***@" + email.substringAfter('@')
    fun newCode(s: Session) {
        s.code = "%06d".format(Random.nextInt(1_000_000)); s.codeAt = now(); s.attempts = 0
        say("code for ${mask(s.acc.email)}: ${s.code}")
    }

    // ---- anime ----
    fun JsonObject.id() = s("id")!!
    fun eps(a: JsonObject) = a.i("episodes") ?: 12
    fun released(a: JsonObject) = a.i("released") ?: eps(a)
    fun poster(a: JsonObject) = img("poster/${a.id()}")
    fun type(a: JsonObject) = a.s("type") ?: "TV Сериал"
    fun anime(id: String) = animeById[id] ?: fail(404, "anime_not_found")

    /** id, title and image of an anime, plus [more]. */
    fun card(a: JsonObject, vararg more: Pair<String, Any?>) = obj("id" to a.id(), "title" to a.s("title"), "image" to poster(a), *more)
    fun update(a: JsonObject, i: Int) = card(a, "link" to "$base/watch/${a.id()}/${released(a)}", "episode" to "${released(a)}",
        "time" to "%02d:%02d".format(22 - i, i * 7 % 60), "translation" to voices[0].s("label"), "score" to a.s("score"),
        "episodes_total" to "${eps(a)}", "description" to a.s("desc"))
    fun pageItem(a: JsonObject) = card(a, "score" to a.s("score"), "episodes" to "${eps(a)}")
    fun searchItem(a: JsonObject) = card(a, "rating" to a.s("score"), "year" to a.i("year"), "type" to type(a))
    fun related(id: String) = anime(id).let { card(it, "type" to type(it)) }

    fun discover() = obj(
        "season" to data.strs("season").map { anime(it) }.map { card(it, "other_title" to it.s("orig"), "score" to it.s("score")) },
        "schedule" to DAYS.associateWith { day ->
            data["schedule"]!!.o.arr(day).map { e -> anime(e.a[0].t).let { card(it, "episode" to "${minOf(released(it) + 1, eps(it))}", "time" to e.a[1].t) } }
        }.filterValues { it.isNotEmpty() })

    fun detail(a: JsonObject): JsonObject {
        val id = a.id()
        val info = linkedMapOf<String, Any?>("title" to a.s("title"), "other_titles" to a.s("orig"), "original_title" to a.s("orig"), "image" to poster(a),
            "score" to a.s("score"), "type" to type(a), "studio" to a.s("studio"), "status" to if (released(a) < eps(a)) "Онгоинг" else "Вышел",
            "episodes" to "${eps(a)}", "translations" to voices.map { it.s("label") }, "genres" to a.arr("genres"), "description" to a.s("desc"),
            "related" to a.strs("related").map(::related), "extras" to a.strs("extras").map(::related),
            "screenshots" to (1..(a.i("screenshots") ?: 0)).map { img("shot/$id-$it") })
        a["info"]?.o?.forEach { (k, v) ->
            info[k] = if (k == "main_characters") v.a.map { obj("character" to it.a[0], "voice_actor" to it.a[1]) } else v
        }
        val start = LocalDate.parse(a.s("start") ?: "${a.i("year") ?: 2025}-01-08")
        val titles = a.strs("episode_titles")
        return obj("anime_id" to id, "info" to info, "episodes" to (1..eps(a)).map { n ->
            obj("seria" to n, "title" to (titles.getOrNull(n - 1) ?: "Серия $n"), "air_date" to start.plusWeeks(n - 1L).format(DATE), "is_released" to (n <= released(a)))
        })
    }

    /** Average, votes and distribution of the seeded votes plus every account's score. */
    fun rating(id: String, viewer: Account?): JsonObject {
        val seed = anime(id).arr("votes").map { it.jsonPrimitive.int }
        val dist = IntArray(5) { seed.getOrElse(it) { 0 } }
        ratings[id]?.values?.forEach { dist[it - 1]++ }
        val votes = dist.sum()
        val avg = if (votes == 0) 0.0 else Math.round(dist.withIndex().sumOf { (i, n) -> (i + 1) * n } * 100.0 / votes) / 100.0
        return obj("average" to avg, "votes" to votes, "distribution" to (1..5).associate { "$it" to dist[it - 1] }, "my_score" to viewer?.let { ratings[id]?.get(it.id) })
    }

    /** Seeded counts plus the accounts' bookmark statuses. */
    fun listStats(id: String): JsonObject {
        val seed = anime(id).arr("lists").map { it.jsonPrimitive.int }
        val all = bookmarks.values.flatten().filter { it.id == id }
        return obj(*STATUSES.mapIndexed { i, st -> st to seed.getOrElse(i) { 0 } + all.count { it.status == st } }.toTypedArray())
    }

    fun bookmarkOf(a: JsonObject, status: String?) = Bookmark(a.id(), a.s("title"), poster(a), "${eps(a)}", a.s("score"), status)
    fun bookmarkJson(b: Bookmark) = obj("id" to b.id, "title" to b.title, "image" to b.image, "episodes" to b.episodes, "score" to b.score, "status" to b.status)

    // ---- comments ----
    fun comment(id: String) = comments.find { "${it.id}" == id } ?: fail(404, "comment_not_found")
    fun commentJson(c: Comment, viewer: Account?): JsonObject = obj("id" to c.id, "parent_id" to c.parent, "content" to c.text,
        "created_at" to c.at, "updated_at" to c.updated, "user_id" to c.user.id, "user_name" to c.user.name, "user_avatar" to img("avatar/${c.user.id}"),
        "like_count" to c.likes.size, "liked_by_me" to if (viewer?.id in c.likes) 1 else 0,
        "replies" to comments.filter { it.parent == c.id }.map { commentJson(it, viewer) })
    fun removeComment(c: Comment) { comments.filter { it.parent == c.id }.forEach(::removeComment); comments.remove(c) }

    // ---- profile ----
    /** Levels 1..100, 20 per badge; a level of badge k (0..4) takes 2*(k+1) hours; level 100 is the last (tier_size 0). */
    fun profile(acc: Account): JsonObject {
        val hours = (acc.seconds / 3600).toInt()
        fun tier(level: Int) = if (level >= 100) 0 else 2 * ((level - 1) / 20 + 1)
        var left = hours
        var level = 1
        while (tier(level) in 1..left) { left -= tier(level); level++ }
        val into = if (tier(level) == 0) 0 else left
        return obj("name" to acc.name, "email" to acc.email, "avatar" to img("avatar/${acc.id}"),
            "joined_display" to "${MONTHS[acc.joined.monthValue - 1]} ${acc.joined.year}",
            "bookmark_count" to bookmarks[acc.id].orEmpty().size, "comment_count" to comments.count { it.user == acc }, "watch_hours" to hours,
            "level" to level, "level_name" to LEVELS[(level - 1) / 20 % 5], "hours_into_tier" to into, "tier_size" to tier(level), "hours_needed" to tier(level) - into)
    }

    // ---- manga ----
    fun manga(id: String) = mangaById[id] ?: fail(404, "manga_not_found")
    fun cover(m: JsonObject) = img("cover/${m.id()}")
    fun mangaItem(m: JsonObject) = obj("id" to m.id(), "title" to m.s("rus"), "image" to cover(m), "type_label" to m.s("type"), "status_label" to m.s("status"))

    /** Chapters 1..N in volumes of `per_volume` ("" when 0), plus `extra` chapters without a volume, by number. */
    fun chapters(m: JsonObject): List<Chapter> {
        val per = m.i("per_volume") ?: 10
        val first = LocalDate.parse("${m.s("year") ?: "2020"}-01-15")
        val plain = (1..m.i("chapters")!!).map { n -> Chapter(if (per > 0) "${(n - 1) / per + 1}" else "", "$n", "Глава $n", first.plusWeeks(n - 1L).format(DATE)) }
        return (plain + m.arr("extra").map { e -> Chapter("", e.o.s("number")!!, e.o.s("name")!!, first.format(DATE)) }).sortedBy { it.number.toDouble() }
    }

    /** Exact volume and number first, else the number alone (the client asks volume "1" for a chapter without one). */
    fun findChapter(chs: List<Chapter>, volume: String, number: String) =
        chs.indexOfFirst { it.volume == volume && it.number == number }.takeIf { it >= 0 } ?: chs.indexOfFirst { it.number == number }

    fun mangaDetail(m: JsonObject, viewer: Account?): JsonObject {
        val id = m.id()
        val year = m.s("year") ?: "2020"
        val rating = m.s("rating")!!
        fun label(v: String?) = obj("label" to v)
        fun named(k: String) = m.strs(k).map { obj("name" to it) }
        val info = obj("rus_name" to m.s("rus"), "name" to m.s("name"), "eng_name" to m.s("eng"), "otherNames" to m.arr("other"),
            "cover" to obj("filename" to "$id.png", "thumbnail" to img("cover/$id-thumb"), "default" to cover(m), "md" to img("cover/$id-md")),
            "background" to obj("url" to img("bg/$id")), "type" to label(m.s("type")), "status" to label(m.s("status")),
            "scanlateStatus" to label(if (m.s("status") == "Онгоинг") "Продолжается" else "Завершён"), "ageRestriction" to label(m.s("age") ?: "16+"), "releaseDate" to year,
            "releaseDateString" to "$year г.", "description_html" to m.s("desc"), "genres" to named("genres"), "tags" to named("tags"),
            "authors" to named("authors"), "views" to obj("formated" to (m.s("views") ?: "10K")),
            "rating" to obj("average" to rating, "averageFormated" to rating.replace('.', ','), "votesFormated" to (m.s("votes") ?: "120")))
        return obj("manga_id" to id, "info" to info,
            "chapters" to chapters(m).map { obj("volume" to it.volume.ifEmpty { null }, "number" to it.number, "name" to it.name, "release_date" to it.date) },
            "progress" to viewer?.let { progress[it.id]?.get(id) }.orEmpty())
    }
}
