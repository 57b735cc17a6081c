// Stand-in for the app's Cloud Functions server (the acc* callables) with its Firestore documents and
// the outside services it talks to: billing (checkout URL, never paid), the Telegram bot (messages kept,
// not sent), FCM sending (kept), the broker's affiliate records (a table in /seed.json) and the AI (a
// plain text built from the request). Everything is in memory and starts from /seed.json.
package backend

import com.example.impulsetraddingv2.data.AccountRepository
import com.google.firebase.functions.FirebaseFunctionsException
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import java.util.Calendar

private typealias Req = Map<String, Any?>

object CloudFunctions {
    private const val DAY = 24 * 60 * 60 * 1000L
    private const val USERS_PAGE = 20
    private const val REELS_PAGE = 10
    private const val NO_PERMISSION = "No tenés permiso para esta acción."
    private val OK = mapOf("ok" to true)
    private val ROLES = listOf("FREE", "VIP", "SOCIO", "ADMIN")
    private val random = SecureRandom()
    private val filesDir get() = File(System.getProperty("java.io.tmpdir"), "impulse-functions")

    private class Account(val username: String) {
        var salt = ""; var hash = ""
        var role = "FREE"; var referredBy = ""; var binanceId = ""; var deviceId = ""
        var registrationDate = System.currentTimeMillis(); var vipSince = 0L; var vipUntil = 0L; var trial = false
        var promoPrice = 0.0; var promoPriceUntil = 0L; var aiUnlimited = false
        var telegramUserId = 0L; var telegramUsername = ""; var telegramFirstName = ""

        /** A VIP whose vipUntil has passed counts as FREE. */
        fun access() = if (role == "VIP" && vipUntil <= System.currentTimeMillis()) "FREE" else role

        /** VIP for [days] more days (from now when the membership is not running). */
        fun addVip(days: Int) {
            val now = System.currentTimeMillis()
            if (vipUntil <= now) { vipSince = now; vipUntil = now }
            vipUntil += days * DAY
            if (role == "FREE") role = "VIP"
        }

        fun setPromo(price: Double, months: Int) {
            promoPrice = price; promoPriceUntil = System.currentTimeMillis() + months * 30 * DAY
        }

        fun toMap() = mapOf(
            "username" to username, "role" to role, "referredBy" to referredBy, "binanceId" to binanceId,
            "registrationDate" to registrationDate, "vipSince" to vipSince, "vipUntil" to vipUntil, "trial" to trial,
            "createdAt" to registrationDate, "deviceId" to deviceId, "promoPrice" to promoPrice,
            "promoPriceUntil" to promoPriceUntil, "aiUnlimited" to aiUnlimited, "telegramUserId" to telegramUserId,
            "telegramUsername" to telegramUsername, "telegramFirstName" to telegramFirstName
        )
    }

    private class PromoCode(val username: String, val days: Int, val kind: String, val price: Double, val months: Int) {
        var used = false
    }

    private val users = mutableMapOf<String, Account>()          // by AccountRepository.userKey
    private val sessions = mutableMapOf<String, String>()        // session token -> username
    private val documents = mutableMapOf<String, Map<String, Any?>>()
    private val promoCodes = mutableMapOf<String, PromoCode>()
    private val telegramCodes = mutableMapOf<String, String>()   // link code -> username
    private val withdrawals = mutableListOf<MutableMap<String, Any?>>()
    private val educational = mutableListOf<Map<String, Any?>>()
    private val reels = mutableListOf<Map<String, Any?>>()
    private val affiliates = mutableMapOf<String, String>()      // broker id -> "ftd" | "reg"
    private val usedBrokerIds = mutableSetOf<String>()
    private val failures = mutableMapOf<String, String>()
    private val sentTelegram = mutableListOf<Map<String, Any?>>()
    private val sentNotifications = mutableListOf<Map<String, Any?>>()
    private var botUsername = ""

    /** Telegram messages the bot was asked to send: targetUsername, text. */
    val telegramMessages: List<Map<String, Any?>>
        @Synchronized get() = sentTelegram.toList()

    /** Push notifications sent: topic, title, message. */
    val notifications: List<Map<String, Any?>>
        @Synchronized get() = sentNotifications.toList()

    init { reset() }

    // ─────────────────────────── Test hooks ───────────────────────────

    /** Back to the seed. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun reset() {
        users.clear(); sessions.clear(); documents.clear(); promoCodes.clear(); telegramCodes.clear()
        withdrawals.clear(); educational.clear(); reels.clear(); affiliates.clear(); usedBrokerIds.clear()
        failures.clear(); sentTelegram.clear(); sentNotifications.clear()
        val text = CloudFunctions::class.java.getResourceAsStream("/seed.json")!!.bufferedReader().use { it.readText() }
        val seed = plain(JSONObject(text)) as Map<String, Any?>
        for (a in seed["accounts"] as List<Map<String, Any?>>) {
            newAccount(a["username"] as String, a["password"] as String).role = a["role"] as String
        }
        documents.putAll(seed["documents"] as Map<String, Map<String, Any?>>)
        affiliates.putAll(seed["affiliates"] as Map<String, String>)
        botUsername = seed["telegramBot"] as String
    }

    /** A Firestore document by path ("promotions/current"), or null when it does not exist. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun document(path: String): Map<String, Any?>? = documents[path]?.let { plain(it) as Map<String, Any?> }

    @Synchronized
    fun publishUpdate(versionCode: Int, versionName: String, apkUrl: String, notes: String) {
        documents["config/app_update"] =
            mapOf("versionCode" to versionCode, "versionName" to versionName, "apkUrl" to apkUrl, "notes" to notes)
    }

    /** Billing: the payment of [username]'s checkout went through (a month of VIP). */
    @Synchronized
    fun markVipPaid(username: String) {
        user(username).apply { addVip(30); trial = false }
    }

    /** The Telegram bot got `/start <code>` from this Telegram user. */
    @Synchronized
    fun linkTelegram(code: String, telegramUserId: Long, telegramUsername: String) {
        val a = telegramCodes.remove(code)?.let { users[it] } ?: fail("Código de vinculación inválido.")
        a.telegramUserId = telegramUserId; a.telegramUsername = telegramUsername
    }

    /** The next call of [name] fails with [message]. */
    @Synchronized
    fun failNext(name: String, message: String) { failures[name] = message }

    // ─────────────────────────── Callables ───────────────────────────

    /** Runs callable [name]; its errors are FirebaseFunctionsException with a readable message. */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun call(name: String, data: Any?): Map<String, Any?> {
        failures.remove(name)?.let { fail(it) }
        val r = plain(data) as? Req ?: emptyMap()
        val res = when (name) {
            "accRegister" -> register(r)
            "accLogin" -> login(r)
            "accGetSession" -> mapOf("account" to me(r).toMap())
            "accLogout" -> { sessions.remove(r.str("sessionToken")); OK }
            "accChangePassword" -> changePassword(r)
            "accCreateVipCheckout" -> { me(r); mapOf("checkoutUrl" to "https://checkout.impulse.invalid/vip?session=${token(12)}") }
            "accListUsers" -> listUsers(r)
            "accMyReferrals" -> self(r).let { t -> mapOf("users" to sorted(users.values.filter { it.referredBy == t.username })) }
            "accSetRole" -> setRole(r)
            "accGrantTrial" -> managed(r).let { it.addVip(days(r)); it.trial = true; OK }
            "accGeneratePromoCode" -> generatePromoCode(r)
            "accRedeemPromoCode" -> redeemPromoCode(r)
            "accSetPromoPrice" -> setPromoPrice(r)
            "accClearPromoPrice" -> managed(r).let { it.promoPrice = 0.0; it.promoPriceUntil = 0L; OK }
            "accClearDevice" -> managed(r).let { it.deviceId = ""; OK }
            "accSetAiUnlimited" -> managed(r).let { it.aiUnlimited = r["enabled"] == true; OK }
            "accStartTelegramLink" -> code().let { telegramCodes[it] = me(r).username; mapOf("code" to it, "botUsername" to botUsername) }
            "accSendTelegramMessage" -> sendTelegramMessage(r)
            "accRequestWithdrawal" -> requestWithdrawal(r)
            "accListWithdrawals" -> { admin(r); mapOf("withdrawals" to withdrawals.reversed()) }
            "accMyWithdrawals" -> self(r).let { t -> mapOf("withdrawals" to withdrawals.filter { it["username"] == t.username }.reversed()) }
            "accSetWithdrawalStatus" -> setWithdrawalStatus(r)
            "accPartnerProgramEarnings" -> partnerProgramEarnings(r)
            "accSavePromotion" -> { admin(r); documents["promotions/current"] = r["promotion"] as? Req ?: fail("Promoción inválida."); OK }
            "accCreateDeposit" -> createDeposit(r)
            "accReviewTransaction" -> reviewTransaction(r)
            "accListEducational" -> me(r).access().let { if (it == "FREE") mapOf("locked" to true, "items" to emptyList<Any>())
                else mapOf("locked" to false, "items" to educational.reversed()) }
            "accUploadEducational" -> uploadEducational(r)
            "accDeleteEducational" -> deleteEducational(r)
            "accListReels" -> listReels(r)
            "accUploadReel" -> uploadReel(r)
            "accSendGlobalNotification" -> sendGlobalNotification(r)
            "accVerifyBrokerId" -> mapOf("status" to (affiliates[r.str("profileId").trim()] ?: "none"))
            "accActivateAutoVip" -> activateAutoVip(r)
            "accAnalyzeTrading" -> analyzeTrading(r)
            else -> fail("Función desconocida: $name")
        }
        return plain(res) as Map<String, Any?>
    }

    // ── Accounts and sessions ──

    private fun register(r: Req): Map<String, Any?> {
        val name = AccountRepository.userKey(r.str("username"))
        val referrer = AccountRepository.userKey(r.str("referredBy"))
        when {
            name.isEmpty() -> fail("Ingresá un usuario.")
            r.str("password").length < 6 -> fail("La contraseña debe tener al menos 6 caracteres.")
            name in users -> fail("Ese usuario ya existe.")
            referrer.isNotEmpty() && referrer !in users -> fail("El código de referido no existe.")
        }
        val a = newAccount(name, r.str("password"))
        a.referredBy = referrer; a.deviceId = r.str("deviceId")
        return openSession(a)
    }

    private fun login(r: Req): Map<String, Any?> {
        val a = users[AccountRepository.userKey(r.str("username"))]
        if (a == null || a.hash != hash(a.salt, r.str("password"))) fail("Usuario o contraseña incorrectos.")
        val device = r.str("deviceId")
        if (a.deviceId.isEmpty()) a.deviceId = device
        else if (a.deviceId != device) fail("Esta cuenta ya está vinculada a otro dispositivo. Pedí al administrador que la libere.")
        return openSession(a)
    }

    private fun changePassword(r: Req): Map<String, Any?> {
        val a = me(r)
        if (a.hash != hash(a.salt, r.str("currentPassword"))) fail("La contraseña actual no es correcta.")
        if (r.str("newPassword").length < 6) fail("La contraseña debe tener al menos 6 caracteres.")
        setPassword(a, r.str("newPassword"))
        return OK
    }

    private fun newAccount(name: String, password: String) = Account(name).also { setPassword(it, password); users[name] = it }

    private fun setPassword(a: Account, password: String) {
        a.salt = token(8); a.hash = hash(a.salt, password)
    }

    private fun openSession(a: Account): Map<String, Any?> {
        val t = token(24)
        sessions[t] = a.username
        return mapOf("sessionToken" to t, "account" to a.toMap())
    }

    /** The caller's account. */
    private fun me(r: Req): Account =
        sessions[r.str("sessionToken")]?.let { users[it] } ?: fail("Tu sesión expiró. Iniciá sesión de nuevo.")

    private fun admin(r: Req) = me(r).also { if (it.role != "ADMIN") fail(NO_PERMISSION) }

    private fun user(name: String) = users[AccountRepository.userKey(name)] ?: fail("El usuario no existe.")

    /** targetUsername (oneself, or anyone for an ADMIN), else the caller. */
    private fun self(r: Req): Account {
        val me = me(r)
        val target = (r["targetUsername"] as? String)?.let { user(it) } ?: return me
        if (target !== me && me.role != "ADMIN") fail(NO_PERMISSION)
        return target
    }

    /** targetUsername when the caller may manage it (as AccountRepository.canManage): ADMIN, or the SOCIO who referred it. */
    private fun managed(r: Req): Account {
        val me = me(r)
        val target = user(r.str("targetUsername"))
        if (me.role != "ADMIN" && !(me.role == "SOCIO" && target.referredBy == me.username)) fail(NO_PERMISSION)
        return target
    }

    // ── Administration ──

    private fun sorted(list: Collection<Account>) =
        list.sortedWith(compareByDescending<Account> { it.registrationDate }.thenBy { it.username }).map { it.toMap() }

    /** All users of a role, or a page of 20 whose name holds the search; the cursor is the next index. */
    private fun listUsers(r: Req): Map<String, Any?> {
        admin(r)
        if (r.str("role").isNotEmpty()) return mapOf("users" to sorted(users.values.filter { it.role == r.str("role") }))
        val search = AccountRepository.userKey(r.str("search"))
        val all = sorted(users.values.filter { search in it.username })
        val from = r.str("cursor").toIntOrNull() ?: 0
        val res = mutableMapOf<String, Any?>("users" to all.drop(from).take(USERS_PAGE))
        if (from + USERS_PAGE < all.size) res["nextCursor"] = (from + USERS_PAGE).toString()
        return res
    }

    private fun setRole(r: Req): Map<String, Any?> {
        admin(r)
        val target = user(r.str("targetUsername"))
        val role = r.str("role")
        if (role !in ROLES) fail("Rol inválido.")
        target.role = role
        if (role == "VIP" && target.vipUntil <= System.currentTimeMillis()) target.addVip(30)
        return OK
    }

    private fun days(r: Req) = (r["days"] as? Number)?.toInt()?.takeIf { it > 0 } ?: fail("Indicá una cantidad de días válida.")

    private fun generatePromoCode(r: Req): Map<String, Any?> {
        val target = managed(r)
        val promo = r["promo"] as? Map<*, *>
        val code = code()
        promoCodes[code] = PromoCode(
            target.username, days(r), r.str("kind").ifEmpty { "trial" },
            (promo?.get("price") as? Number)?.toDouble() ?: 0.0, (promo?.get("months") as? Number)?.toInt() ?: 1
        )
        return mapOf("code" to code)
    }

    private fun redeemPromoCode(r: Req): Map<String, Any?> {
        val a = me(r)
        val p = promoCodes[r.str("code").trim().uppercase()] ?: fail("Código inválido.")
        if (p.used) fail("Este código ya fue usado.")
        if (p.username != a.username) fail("Este código no corresponde a tu cuenta.")
        p.used = true
        a.addVip(p.days)
        a.trial = p.kind == "trial"
        if (p.price > 0.0) a.setPromo(p.price, p.months)
        return mapOf("days" to p.days)
    }

    private fun setPromoPrice(r: Req): Map<String, Any?> {
        val target = managed(r)
        val price = (r["price"] as? Number)?.toDouble() ?: 0.0
        val months = (r["months"] as? Number)?.toInt() ?: 0
        if (price <= 0.0 || months <= 0) fail("Indicá un precio y una cantidad de meses válidos.")
        target.setPromo(price, months)
        return OK
    }

    private fun sendTelegramMessage(r: Req): Map<String, Any?> {
        val target = managed(r)
        if (r.str("text").isBlank()) fail("Escribí un mensaje.")
        if (target.telegramUserId == 0L) fail("Este usuario no tiene Telegram vinculado.")
        sentTelegram += mapOf("targetUsername" to target.username, "text" to r.str("text"))
        return OK
    }

    // ── Withdrawals and partner program (SOCIO or ADMIN) ──

    private fun requestWithdrawal(r: Req): Map<String, Any?> {
        val target = self(r)
        if (target.role != "SOCIO" && target.role != "ADMIN") fail(NO_PERMISSION)
        val data = r.str("binanceData").trim()
        if (data.isEmpty()) fail("Ingresá tus datos de Binance.")
        target.binanceId = data
        withdrawals += mutableMapOf(
            "id" to token(8), "username" to target.username, "binanceData" to data,
            "timestamp" to System.currentTimeMillis(), "status" to "PENDING", "paidAt" to 0L, "paidBy" to ""
        )
        return OK
    }

    private fun setWithdrawalStatus(r: Req): Map<String, Any?> {
        val me = admin(r)
        val w = withdrawals.firstOrNull { it["id"] == r.str("withdrawalId") } ?: fail("El retiro no existe.")
        val paid = when (r.str("status")) { "PAID" -> true; "PENDING" -> false; else -> fail("Estado inválido.") }
        w["status"] = r.str("status")
        w["paidAt"] = if (paid) System.currentTimeMillis() else 0L
        w["paidBy"] = if (paid) me.username else ""
        return OK
    }

    /** Commission per referral whose VIP ran during the month ("current", else the last one). */
    private fun partnerProgramEarnings(r: Req): Map<String, Any?> {
        val me = me(r)
        if (me.role != "SOCIO" && me.role != "ADMIN") fail(NO_PERMISSION)
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1); cal.set(Calendar.HOUR_OF_DAY, 0); cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
        if (r.str("period") != "current") cal.add(Calendar.MONTH, -1)
        val start = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        val end = cal.timeInMillis
        val active = users.values.count { it.referredBy == me.username && it.vipUntil > start && it.vipSince < end }
        return mapOf("partnerProgramEarningsUsd" to active * AccountRepository.COMMISSION_PER_ACTIVE_REFERRAL_USD)
    }

    // ── Deposits ──

    private fun createDeposit(r: Req): Map<String, Any?> {
        val a = me(r)
        val amount = (r["amount"] as? Number)?.toDouble()?.takeIf { it > 0.0 } ?: fail("Ingresá un monto válido.")
        val id = token(8)
        documents["transactions/$id"] = mapOf(
            "username" to a.username, "amount" to amount, "reference" to r.str("reference"), "method" to r.str("method"),
            "date" to r.str("date"), "status" to "PENDING", "createdAt" to System.currentTimeMillis()
        )
        return mapOf("id" to id)
    }

    private fun reviewTransaction(r: Req): Map<String, Any?> {
        val me = admin(r)
        val path = "transactions/${r.str("docId")}"
        val doc = documents[path] ?: fail("La transacción no existe.")
        documents[path] = doc + mapOf(
            "status" to if (r["approve"] == true) "APPROVED" else "REJECTED",
            "reviewedBy" to me.username, "reviewedAt" to System.currentTimeMillis()
        )
        return OK
    }

    // ── Educational content and reels (files under java.io.tmpdir/impulse-functions) ──

    private fun saveFile(r: Req): File {
        val bytes = runCatching { Base64.getDecoder().decode(r.str("fileBase64")) }.getOrNull()
        if (bytes == null || bytes.isEmpty()) fail("Elegí un archivo.")
        val name = token(6) + "_" + r.str("fileName").replace(Regex("[^A-Za-z0-9._-]"), "_")
        return File(filesDir.apply { mkdirs() }, name).apply { writeBytes(bytes) }
    }

    private fun uploadEducational(r: Req): Map<String, Any?> {
        val a = admin(r)
        val title = r.str("title").trim()
        if (title.isEmpty()) fail("Ingresá un título.")
        if (r.str("type") != "VIDEO" && r.str("type") != "PDF") fail("Tipo de contenido inválido.")
        val file = saveFile(r)
        val item = mapOf(
            "id" to token(8), "title" to title, "type" to r.str("type"), "url" to file.toURI().toString(),
            "serverFileName" to file.name, "fileName" to r.str("fileName"), "uploadedAt" to System.currentTimeMillis(),
            "uploadedByName" to a.username, "uploadedByRole" to a.role
        )
        educational += item
        return mapOf("item" to item)
    }

    private fun deleteEducational(r: Req): Map<String, Any?> {
        admin(r)
        val item = educational.firstOrNull { it["id"] == r.str("id") } ?: fail("El contenido no existe.")
        educational.remove(item)
        File(filesDir, item["serverFileName"] as String).delete()
        return OK
    }

    /** Newest first, 10 a page; the cursor is the createdAt of the page's last reel. */
    private fun listReels(r: Req): Map<String, Any?> {
        me(r)
        val cursor = (r["cursor"] as? Number)?.toLong() ?: Long.MAX_VALUE
        val older = reels.reversed().filter { (it["createdAt"] as Long) < cursor }
        val page = older.take(REELS_PAGE)
        val res = mutableMapOf<String, Any?>("reels" to page)
        if (older.size > page.size) res["nextCursor"] = page.last()["createdAt"]
        return res
    }

    private fun uploadReel(r: Req): Map<String, Any?> {
        val a = me(r)
        val file = saveFile(r)
        val createdAt = maxOf(System.currentTimeMillis(), (reels.lastOrNull()?.get("createdAt") as? Long ?: 0L) + 1)
        val reel = mapOf(
            "id" to token(8), "username" to a.username, "imageUrl" to file.toURI().toString(),
            "serverFileName" to file.name, "createdAt" to createdAt
        )
        reels += reel
        return mapOf("reel" to reel)
    }

    // ── Push, broker ids, AI ──

    private fun sendGlobalNotification(r: Req): Map<String, Any?> {
        if (r.str("title").isBlank() || r.str("message").isBlank()) fail("Completá el título y el mensaje.")
        sentNotifications += mapOf("topic" to "anuncios_globales", "title" to r.str("title"), "message" to r.str("message"))
        return OK
    }

    private fun activateAutoVip(r: Req): Map<String, Any?> {
        val a = me(r)
        val id = r.str("brokerId").trim()
        if (affiliates[id] != "ftd") fail("Ese ID no tiene un depósito registrado con nuestro enlace.")
        if (!usedBrokerIds.add(id)) fail("Ese ID ya fue usado para activar un VIP.")
        val now = System.currentTimeMillis()
        if (a.role == "FREE") a.role = "VIP"
        a.vipSince = now; a.vipUntil = now + 30 * DAY; a.trial = false
        return mapOf("ok" to true, "vipUntil" to a.vipUntil)
    }

    private fun analyzeTrading(r: Req): Map<String, Any?> {
        me(r)
        val images = (r["imagesBase64"] as? List<*>).orEmpty()
        if (images.isEmpty()) fail("Subí al menos una captura para analizar.")
        val tf = if (r["is5"] == true) "5 minutos" else "1 minuto"
        return mapOf("text" to "Análisis de ${images.size} captura(s), velas de $tf, entre ${r.str("startTime")} y " +
            "${r.str("endTime")}: esperá la confirmación de la vela y operá sólo a favor de la tendencia.")
    }

    // ── Helpers ──

    private fun fail(message: String): Nothing = throw FirebaseFunctionsException(message)

    private fun Req.str(key: String) = (this[key] as? String).orEmpty()

    private fun hash(salt: String, password: String) =
        MessageDigest.getInstance("SHA-256").digest((salt + password).toByteArray()).joinToString("") { "%02x".format(it) }

    private fun token(bytes: Int) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

    private fun code() = (1..8).map { "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"[random.nextInt(32)] }.joinToString("")

    /** A plain copy, the way values cross the wire: JSON objects and maps become maps, arrays become lists. */
    private fun plain(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
        is Map<*, *> -> v.entries.associate { it.key.toString() to plain(it.value) }
        is List<*> -> v.map { plain(it) }
        JSONObject.NULL -> null
        else -> v
    }
}
