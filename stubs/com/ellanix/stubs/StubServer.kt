// Stand-in for the app's HTTP server: the PHP endpoints under "interface/" that ApiService.kt
// declares (the server behind Engine.BASE_URL). It is a JDK HttpServer on 127.0.0.1 with a free
// port. Sites, GPS circles, workers, notices and the newest app version come from a JSON data file
// (stubs/server-data.json); check-ins, log posts and location fixes are kept in memory for tests.
package com.ellanix.stubs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okio.Buffer

class StubServer(dataFile: File) {
    /** Reads stubs/server-data.json relative to the working directory (the project root under Maven). */
    constructor() : this(File("stubs/server-data.json"))

    data class Gps(val lat: String, val lon: String, val radius: String)
    data class Site(val fieldCode: String, val fieldName: String, val vendorCode: String, val gps: List<Gps>)
    data class Worker(
        val workonId: String, val sawonName: String, val hpNumber: String, val fieldCode: String,
        val workonSeq: String, val workType: String, val workonYm: String,
    )

    /** One accepted multipart post (postMultiPart or postMultiPartLog): its text parts by name and its photo. */
    class Checkin(
        val id: Int,
        val parts: Map<String, String>,
        val photoName: String?,
        val photoBytes: ByteArray,
        val regDate: LocalDateTime,
    ) {
        val photoSize: Int get() = photoBytes.size
        val workonId: String get() = parts["workon_id"].orEmpty()
        val fieldCode: String get() = parts["workon_field_code"].orEmpty()
        val workonDate: String get() = parts["workon_date"].orEmpty()
        val workonTime: String get() = parts["workon_time"].orEmpty()
        val workonType: String get() = parts["workon_type"].orEmpty()
        override fun toString() = "Checkin(id=$id, parts=$parts, photo=$photoName/$photoSize bytes, reg=$regDate)"
    }

    /** One accepted sendLocation call: its query parameters. */
    class LocationFix(val params: Map<String, String>, val regDate: LocalDateTime) {
        val workonId: String get() = params["workon_id"].orEmpty()
        val lat: Double get() = params.getValue("lat").toDouble()
        val lon: Double get() = params.getValue("lon").toDouble()
        override fun toString() = "LocationFix($params, reg=$regDate)"
    }

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    val version: String
    private val versionOs: String
    private val versionType: String
    val sites: List<Site>
    val workers: List<Worker>
    private val notices: List<Map<String, String>>

    init {
        val root = dataFile.reader(Charsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
        val v = root.getAsJsonObject("app_version")
        version = v.str("version")
        versionOs = v.str("os")
        versionType = v.str("type")
        sites = root.getAsJsonArray("fields").map { e ->
            val o = e.asJsonObject
            Site(o.str("field_code"), o.str("field_name"), o.str("vendor_code"),
                o.getAsJsonArray("gps")?.map { g ->
                    val c = g.asJsonObject
                    Gps(c.str("lat"), c.str("lon"), c.str("radius"))
                } ?: emptyList())
        }
        workers = root.getAsJsonArray("workers").map { e ->
            val o = e.asJsonObject
            Worker(o.str("workon_id"), o.str("sawon_name"), digits(o.str("hp_number")), o.str("workon_field_code"),
                o.str("workon_seq", "1"), o.str("work_type", "n"), o.str("workon_ym"))
        }
        notices = root.getAsJsonArray("notices")?.map { e ->
            val o = e.asJsonObject
            listOf("notice_no", "title", "content", "create_date").associateWith { o.str(it) }
        } ?: emptyList()
    }

    // ---- records and switches for tests ----
    private val checkinList = CopyOnWriteArrayList<Checkin>()
    private val logPostList = CopyOnWriteArrayList<Checkin>()
    private val locationList = CopyOnWriteArrayList<LocationFix>()
    private val requestList = CopyOnWriteArrayList<String>()
    private val nextId = AtomicInteger(1)

    /** Accepted postMultiPart posts, in arrival order. */
    val checkins: List<Checkin> get() = checkinList.toList()
    /** Accepted postMultiPartLog posts, in arrival order. */
    val logPosts: List<Checkin> get() = logPostList.toList()
    /** Accepted sendLocation fixes, in arrival order. */
    val locations: List<LocationFix> get() = locationList.toList()
    /** Every request seen, as "METHOD /path?query". */
    val requests: List<String> get() = requestList.toList()

    /** While > 0, each postMultiPart is refused (and the count goes down by one). */
    @Volatile var refusePosts = 0
    /** While > 0, each postMultiPartLog is refused. */
    @Volatile var refuseLogPosts = 0
    /** While > 0, each sendLocation is refused. */
    @Volatile var refuseLocations = 0
    /** How a refusal looks: HTTP 500 when true, else HTTP 200 with code "1". */
    @Volatile var refuseWithHttp500 = false
    /** Milliseconds each reply waits once its request is recorded, as on a slow network. */
    @Volatile var replyDelayMs = 0L
    /** Server time used for reg_date. */
    @Volatile var clock: () -> LocalDateTime = { LocalDateTime.now() }

    /** Forgets all records and clears the refusal switches. */
    fun resetRecords() {
        checkinList.clear(); logPostList.clear(); locationList.clear(); requestList.clear()
        synchronized(this) { refusePosts = 0; refuseLogPosts = 0; refuseLocations = 0 }
        refuseWithHttp500 = false; replyDelayMs = 0L
    }

    // ---- lifecycle ----
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Base URL of the running server, ending in "/". */
    @Volatile var baseUrl: String = ""
        private set

    @Synchronized
    fun start(): String {
        check(server == null) { "already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        val ex = Executors.newFixedThreadPool(4) { r -> Thread(r, "StubServer").apply { isDaemon = true } }
        s.executor = ex
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        executor = ex
        baseUrl = "http://127.0.0.1:${s.address.port}/"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---- HTTP plumbing ----
    private class Reply(val status: Int, val bytes: ByteArray, val type: String)

    private fun json(body: Any?, status: Int = 200) =
        Reply(status, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")

    private fun result(code: String, message: String, data: Any? = null): Map<String, Any?> =
        linkedMapOf("code" to code, "message" to message, "data" to data)

    private fun status(code: String, message: String) = json(linkedMapOf("code" to code, "message" to message))

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val body = ex.requestBody.readBytes()
            val uri = ex.requestURI
            requestList += "${ex.requestMethod} ${uri.rawPath}" + (uri.rawQuery?.let { "?$it" } ?: "")
            Thread.sleep(replyDelayMs)
            route(ex.requestMethod, uri.path, parseQuery(uri.rawQuery), ex.requestHeaders.getFirst("Content-Type"), body)
        } catch (e: Exception) {
            json(result("500", "서버 오류: $e"), 500)
        }
        try {
            ex.responseHeaders.set("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
            if (reply.bytes.isNotEmpty()) ex.responseBody.use { it.write(reply.bytes) }
        } finally {
            ex.close()
        }
    }

    private fun route(method: String, path: String, q: Map<String, String>, contentType: String?, body: ByteArray): Reply {
        val wanted = when (path) {
            "/interface/setWorkon_log_new.php", "/interface/setWorkonCheck_new_20250923test.php" -> "POST"
            else -> "GET"
        }
        val photo = path.removePrefix("/photos/").toIntOrNull()
        if (method != wanted) return json(result("405", "허용되지 않는 요청 방식입니다."), 405)
        return when (path) {
            "/interface/setVersion_new.php" -> versionCheck(q)
            "/interface/loginSawon_new.php" -> login(q)
            "/interface/getFieldInfo_new.php" ->
                json(result("0", "정상 처리 되었습니다.", sites.map { mapOf("field_code" to it.fieldCode, "field_name" to it.fieldName) }))
            "/interface/getFieldInfo_new_2.php" -> gpses(q)
            "/interface/setWorkonCheck_new_20250923test.php" -> post(contentType, body, log = false)
            "/interface/setWorkon_log_new.php" -> post(contentType, body, log = true)
            "/interface/setWorkonLocation_new.php" -> sendLocation(q)
            "/interface/getNoticeList.php" -> noticeList(q)
            "/interface/getErpWorkonTypeCheck.php" -> workonTypeCheck(q)
            "/interface/adminGetWorkonStatusList_new_admin.php" -> logStatList(q)
            "/interface/getWorkonStatusList_detail_new2.php" -> logStatDetailList(q)
            else -> {
                val found = photo?.let { id -> (checkinList + logPostList).firstOrNull { it.id == id } }
                if (found != null) Reply(200, found.photoBytes, "image/jpeg")
                else json(result("404", "없는 주소입니다: $path"), 404)
            }
        }
    }

    // ---- endpoints ----
    private fun versionCheck(q: Map<String, String>): Reply {
        val os = q["os"].orEmpty()
        val type = q["type"].orEmpty()
        if ((os.isNotEmpty() && !os.equals(versionOs, true)) || (type.isNotEmpty() && !type.equals(versionType, true)))
            return json(result("9999", "해당 OS/구분의 버전 정보가 없습니다."))
        return json(result("0", "정상 처리 되었습니다.", mapOf("version" to version)))
    }

    private fun login(q: Map<String, String>): Reply {
        val id = q["sawon_id"].orEmpty().trim()
        val name = q["sawon_name"].orEmpty().trim()
        val hp = digits(q["hp_number"].orEmpty())
        val field = q["field_code"].orEmpty().trim()
        fun fail(code: String, msg: String) = json(result(code, msg, emptyList<Any>()))
        if (id.isEmpty() || name.isEmpty() || hp.isEmpty()) return fail("2", "사번, 성명, 휴대폰 번호를 모두 입력해 주세요.")
        val byId = workers.filter { it.workonId == id }
        if (byId.isEmpty()) return fail("1", "등록되지 않은 사원입니다.")
        val byName = byId.filter { it.sawonName == name }
        if (byName.isEmpty()) return fail("1", "성명이 일치하지 않습니다.")
        val byHp = byName.filter { it.hpNumber == hp }
        if (byHp.isEmpty()) return fail("1", "휴대폰 번호가 일치하지 않습니다.")
        val matched = if (field.isEmpty()) byHp else byHp.filter { it.fieldCode == field }
        if (matched.isEmpty()) return fail("1", "선택한 현장에 등록된 사원이 아닙니다.")
        return json(result("0", "정상 처리 되었습니다.", matched.map { userJson(it) }))
    }

    private fun userJson(w: Worker): Map<String, String> = linkedMapOf(
        "workon_field_code" to w.fieldCode, "workon_id" to w.workonId, "workon_seq" to w.workonSeq,
        "field_name" to (site(w.fieldCode)?.fieldName ?: ""), "workon_ym" to w.workonYm, "sawon_type" to "",
        "jumin_id" to w.workonId, "sawon_name" to w.sawonName, "tel_number" to "", "hp_number" to w.hpNumber,
        "work_type" to w.workType, "remark" to "",
    )

    private fun gpses(q: Map<String, String>): Reply {
        val s = site(q["field_code"].orEmpty()) ?: return json(result("1", "등록되지 않은 현장입니다.", emptyList<Any>()))
        return json(result("0", "정상 처리 되었습니다.", s.gps))
    }

    private fun post(contentType: String?, body: ByteArray, log: Boolean): Reply {
        val parts = parseMultipart(contentType, body) ?: return status("2", "multipart/form-data 요청이 아닙니다.")
        if (takeRefusal(if (log) Kind.LOG else Kind.POST)) return refusal()
        val text = parts.filterKeys { it != "upload_photo" }.mapValues { it.value.second.toString(Charsets.UTF_8) }
        for (required in listOf("workon_id", "workon_field_code", "workon_date", "workon_time", "workon_type"))
            if (text[required].isNullOrBlank()) return status("2", "필수 항목($required)이 누락되었습니다.")
        if (worker(text.getValue("workon_id")) == null) return status("1", "등록되지 않은 사원입니다.")
        if (site(text.getValue("workon_field_code")) == null) return status("1", "등록되지 않은 현장입니다.")
        val type = text.getValue("workon_type")
        if (type !in TYPES) return status("1", "알 수 없는 근무 구분입니다: $type")
        val photo = parts["upload_photo"]
        if (photo == null || photo.second.isEmpty()) return status("3", "사진이 없습니다.")
        val c = Checkin(nextId.getAndIncrement(), text, photo.first, photo.second, clock())
        if (log) logPostList += c else checkinList += c
        return status("0", "정상 처리 되었습니다.")
    }

    private fun sendLocation(q: Map<String, String>): Reply {
        if (takeRefusal(Kind.LOCATION)) return refusal()
        if (worker(q["workon_id"].orEmpty()) == null) return status("1", "등록되지 않은 사원입니다.")
        if (q["lat"]?.toDoubleOrNull() == null || q["lon"]?.toDoubleOrNull() == null)
            return status("2", "위치 값이 올바르지 않습니다.")
        locationList += LocationFix(q, clock())
        return status("0", "정상 처리 되었습니다.")
    }

    private fun noticeList(q: Map<String, String>): Reply {
        val sorted = notices.sortedWith(
            compareByDescending<Map<String, String>> { it["create_date"] }.thenByDescending { it["notice_no"]?.toIntOrNull() ?: 0 })
        return json(result("0", "정상 처리 되었습니다.", page(sorted, q)))
    }

    /** Check-ins (postMultiPart) of one site, date and worker, in workon_time order. */
    private fun recordsOf(field: String, date: String, id: String) =
        checkinList.filter { it.fieldCode == field && it.workonDate == date && it.workonId == id }.sortedBy { it.workonTime }

    private fun workonTypeCheck(q: Map<String, String>): Reply {
        val field = q["field_code"].orEmpty()
        val date = q["work_date"].orEmpty()
        val id = q["workon_id"].orEmpty()
        if (field.isEmpty() || date.isEmpty() || id.isEmpty()) return json(result("2", "필수 항목이 누락되었습니다.", emptyList<Any>()))
        val w = worker(id) ?: return json(result("1", "등록되지 않은 사원입니다.", emptyList<Any>()))
        val rows = recordsOf(field, date, id).map {
            linkedMapOf(
                "workon_id" to it.workonId, "workon_seq" to (it.parts["workon_seq"] ?: w.workonSeq),
                "workon_field_code" to it.fieldCode, "workon_ym" to it.workonDate.take(6), "workon_date" to it.workonDate,
                "workon_time" to it.workonTime, "workon_type" to it.workonType, "work_type" to w.workType,
            )
        }
        return json(result("0", "정상 처리 되었습니다.", rows))
    }

    private fun logStatList(q: Map<String, String>): Reply {
        val s = site(q["field_code"].orEmpty()) ?: return json(result("1", "등록되지 않은 현장입니다.", emptyList<Any>()))
        val date = q["workon_date"].orEmpty()
        val byWorker = checkinList.filter { it.fieldCode == s.fieldCode && it.workonDate == date }
            .groupBy { it.workonId }.values
            .map { list -> list.sortedBy { it.workonTime } }
            .sortedWith(compareBy({ it.first().workonTime }, { it.first().workonId }))
        val rows = byWorker.map { list ->
            val first = list.first()
            val w = worker(first.workonId)
            val row = linkedMapOf<String, String>(
                "vendor_code" to s.vendorCode, "workon_field_code" to s.fieldCode, "workon_field_name" to s.fieldName,
                "workon_date" to date, "workon_id" to first.workonId,
                "hp_number" to (w?.hpNumber ?: first.parts["hp_number"].orEmpty()),
                "sawon_name" to (w?.sawonName ?: ""), "sawon_detail" to (w?.let { "${it.sawonName}(${it.workonId})" } ?: ""),
            )
            for ((type, key) in TYPE_KEYS) {
                val ofType = list.filter { it.workonType == type }
                row["status_$key"] = ofType.joinToString(",") { clockTime(it.workonTime) }
                row["photo_$key"] = ofType.lastOrNull()?.let { "${baseUrl}photos/${it.id}" } ?: ""
            }
            row
        }
        val paged = page(rows, q)
        return if (paged.isEmpty()) json(result("9999", "데이터가 없습니다.", emptyList<Any>()))
        else json(result("0", "정상 처리 되었습니다.", paged))
    }

    private fun logStatDetailList(q: Map<String, String>): Reply {
        val field = q["field_code"].orEmpty()
        val id = q["workon_id"].orEmpty()
        val seq = q["workon_seq"].orEmpty()
        val name = q["sawon_name"].orEmpty()
        if (site(field) == null) return json(result("1", "등록되지 않은 현장입니다.", emptyList<Any>()))
        if (workers.none { it.workonId == id && (name.isEmpty() || it.sawonName == name) })
            return json(result("1", "사원 정보가 일치하지 않습니다.", emptyList<Any>()))
        val rows = recordsOf(field, q["workon_date"].orEmpty(), id)
            .filter { seq.isEmpty() || it.parts["workon_seq"].isNullOrEmpty() || it.parts["workon_seq"] == seq }
            .map {
                linkedMapOf(
                    "workon_date" to it.workonDate, "workon_time" to it.workonTime, "workon_type" to it.workonType,
                    "gps_status" to it.parts["gps_status"], "gps_msg" to it.parts["gps_msg"],
                    "reg_date" to it.regDate.format(REG_DATE),
                )
            }
        return if (rows.isEmpty()) json(result("9999", "데이터가 없습니다.", emptyList<Any>()))
        else json(result("0", "정상 처리 되었습니다.", rows))
    }

    // ---- helpers ----
    private enum class Kind { POST, LOG, LOCATION }

    private fun takeRefusal(kind: Kind): Boolean = synchronized(this) {
        when (kind) {
            Kind.POST -> (refusePosts > 0).also { if (it) refusePosts-- }
            Kind.LOG -> (refuseLogPosts > 0).also { if (it) refuseLogPosts-- }
            Kind.LOCATION -> (refuseLocations > 0).also { if (it) refuseLocations-- }
        }
    }

    private fun refusal(): Reply =
        if (refuseWithHttp500) json(result("500", "서버 내부 오류"), 500)
        else status("1", "일시적인 서버 오류로 저장하지 못했습니다. 잠시 후 다시 시도해 주세요.")

    private fun site(code: String) = sites.firstOrNull { it.fieldCode == code }
    private fun worker(id: String) = workers.firstOrNull { it.workonId == id }

    private fun <T> page(list: List<T>, q: Map<String, String>): List<T> {
        val pageNo = q["start_page"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = q["max_row"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        return list.drop(pageNo * size).take(size)
    }

    /** Parts by name: (filename, bytes), or null when the body is not multipart. */
    private fun parseMultipart(contentType: String?, body: ByteArray): Map<String, Pair<String?, ByteArray>>? {
        val type = contentType?.toMediaTypeOrNull() ?: return null
        if (type.type != "multipart") return null
        val boundary = type.parameter("boundary") ?: return null
        val parts = LinkedHashMap<String, Pair<String?, ByteArray>>()
        MultipartReader(Buffer().write(body), boundary).use { reader ->
            while (true) {
                val part = reader.nextPart() ?: break
                val disposition = part.headers["Content-Disposition"].orEmpty()
                val bytes = part.body.readByteArray()
                val name = dispositionParam(disposition, "name") ?: continue
                parts[name] = dispositionParam(disposition, "filename") to bytes
            }
        }
        return parts
    }

    private fun dispositionParam(header: String, key: String): String? =
        Regex("""(?:^|;)\s*$key\s*=\s*(?:"([^"]*)"|([^;\s]*))""", RegexOption.IGNORE_CASE).find(header)
            ?.let { m -> m.groups[1]?.value ?: m.groups[2]?.value }
            ?.let { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate { pair ->
            val i = pair.indexOf('=')
            val k = if (i < 0) pair else pair.substring(0, i)
            val v = if (i < 0) "" else pair.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    private companion object {
        val TYPES = setOf("10", "11", "MO", "LU", "DI", "MS")
        val TYPE_KEYS = listOf("10" to "10", "MO" to "mo", "LU" to "lu", "DI" to "di", "MS" to "ms", "11" to "11")
        val REG_DATE: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

        fun digits(s: String) = s.filter { it.isDigit() }

        /** "HHmmss" as "HH:mm:ss"; other shapes are returned unchanged. */
        fun clockTime(t: String) = if (t.length == 6 && t.all { it.isDigit() }) "${t.substring(0, 2)}:${t.substring(2, 4)}:${t.substring(4)}" else t

        fun JsonObject.str(key: String, default: String = ""): String =
            get(key)?.takeIf { !it.isJsonNull }?.asString ?: default
    }
}
