/*
 * Wraps the server's `acc*` callable functions: each public suspend method builds a payload map,
 * usually carrying the caller's session token, and sends it through `call`. It then turns the
 * loosely typed response map into `UserAccount`, `Withdrawal` or simple values through the
 * `str`/`long`/`bool`/`dbl` readers, which fall back to defaults. Failure handling varies by
 * method: some return `Result` with `friendlyError`, `getSession` returns null,
 * `partnerProgramEarnings` returns 0.0, `logout` swallows errors, and the rest let exceptions
 * reach the caller. `wasActiveThisMonth`, `membershipLabel`, `hasActivePromoPrice` and `canManage`
 * work only on account fields, without network calls.
 */
package com.example.impulsetraddingv2.data

import android.content.Context
import android.provider.Settings
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.FirebaseFunctionsException
import java.util.Calendar
import kotlinx.coroutines.tasks.await

/**
 * Gestión de usuarios/roles y retiros (interfaz para la app).
 *
 * El cliente sólo llama a las Cloud Functions `acc*`.
 */
object AccountRepository {

    /**
     * A getter rather than a stored field, so `getInstance()` is called on every access instead of
     * being cached in the object.
     */
    private val functions get() = FirebaseFunctions.getInstance()

    fun userKey(username: String): String = username.trim().removePrefix("@").lowercase()

    /** ID de hardware del dispositivo (Android ID). */
    fun deviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown_device"

    /** Llama a una Cloud Function `acc*` y devuelve su mapa de respuesta. */
    internal suspend fun call(name: String, data: Map<String, Any?>): Map<*, *> {
        // `await` suspends until the task finishes and throws if the call fails; each caller
        // decides whether to catch that.
        val result = functions.getHttpsCallable(name).call(data).await()
        // A response that is not a map becomes an empty map, so later lookups get defaults or fail
        // their casts.
        return (result.data as? Map<*, *>) ?: emptyMap<Any, Any>()
    }

    /**
     * These readers give "", 0, false or 0.0 for missing or wrongly typed keys; they accept any
     * `Number`, so integer and decimal JSON both work, and `long` drops any fraction.
     */
    private fun str(m: Map<*, *>, k: String): String = (m[k] as? String) ?: ""
    private fun long(m: Map<*, *>, k: String): Long = (m[k] as? Number)?.toLong() ?: 0L
    private fun bool(m: Map<*, *>, k: String): Boolean = (m[k] as? Boolean) ?: false
    private fun dbl(m: Map<*, *>, k: String): Double = (m[k] as? Number)?.toDouble() ?: 0.0

    /**
     * A blank role becomes "FREE", and the session token defaults to empty for accounts read from
     * lists.
     */
    private fun mapToAccount(m: Map<*, *>, sessionToken: String = "") = UserAccount(
        username = str(m, "username"),
        role = str(m, "role").ifBlank { "FREE" },
        referredBy = str(m, "referredBy"),
        binanceId = str(m, "binanceId"),
        registrationDate = long(m, "registrationDate"),
        vipSince = long(m, "vipSince"),
        vipUntil = long(m, "vipUntil"),
        trial = bool(m, "trial"),
        createdAt = long(m, "createdAt"),
        deviceId = str(m, "deviceId"),
        promoPrice = dbl(m, "promoPrice"),
        promoPriceUntil = long(m, "promoPriceUntil"),
        aiUnlimited = bool(m, "aiUnlimited"),
        telegramUserId = long(m, "telegramUserId"),
        telegramUsername = str(m, "telegramUsername"),
        telegramFirstName = str(m, "telegramFirstName"),
        sessionToken = sessionToken
    )

    /** Extrae el mensaje legible de un error de Cloud Function. */
    private fun friendlyError(e: Exception): Exception =
        if (e is FirebaseFunctionsException) Exception(e.message ?: "Ocurrió un error. Intentá de nuevo.") else e

    // ─────────────────────────── Autenticación ───────────────────────────

    suspend fun login(context: Context, username: String, password: String): Result<UserAccount> = try {
        // The device ID goes with the credentials on every login.
        val res = call("accLogin", mapOf("username" to username, "password" to password, "deviceId" to deviceId(context)))
        val token = (res["sessionToken"] as? String) ?: ""
        // If "account" is missing or not a map, this cast throws; the catch below returns that
        // exception unchanged as a failure.
        val account = mapToAccount(res["account"] as Map<*, *>, token)
        Result.success(account)
    } catch (e: Exception) {
        // `friendlyError` replaces only function errors, using their message or a generic text;
        // other exceptions pass through as they are.
        Result.failure(friendlyError(e))
    }

    suspend fun register(context: Context, username: String, password: String, referredBy: String?): Result<UserAccount> = try {
        // A null `referredBy` is still sent, as an explicit null entry.
        val res = call("accRegister", mapOf(
            "username" to username,
            "password" to password,
            "referredBy" to referredBy,
            "deviceId" to deviceId(context)
        ))
        val token = (res["sessionToken"] as? String) ?: ""
        val account = mapToAccount(res["account"] as Map<*, *>, token)
        Result.success(account)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    /** Valida la sesión guardada. */
    suspend fun getSession(sessionToken: String): UserAccount? {
        // A blank token returns null at once, with no network call.
        if (sessionToken.isBlank()) return null
        return try {
            val res = call("accGetSession", mapOf("sessionToken" to sessionToken))
            // Any exception here, whether a network error, server rejection or missing account,
            // ends in null.
            mapToAccount(res["account"] as Map<*, *>, sessionToken)
        } catch (e: Exception) { null }
    }

    /** Cierra la sesión en el servidor. */
    suspend fun logout(sessionToken: String) {
        if (sessionToken.isBlank()) return
        // `runCatching` discards every failure, so logout never throws.
        runCatching { call("accLogout", mapOf("sessionToken" to sessionToken)) }
    }

    /**
     * `currentPassword` may be null and is sent as null.
     */
    suspend fun changePassword(sessionToken: String, currentPassword: String?, newPassword: String): Result<Unit> = try {
        call("accChangePassword", mapOf(
            "sessionToken" to sessionToken,
            "currentPassword" to currentPassword,
            "newPassword" to newPassword
        ))
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    /**
     * Inicia el cobro VIP en el servidor. Devuelve la URL de checkout a la
     * que se debe enviar al usuario.
     */
    suspend fun createVipCheckout(sessionToken: String): Result<String> = try {
        val res = call("accCreateVipCheckout", mapOf("sessionToken" to sessionToken))
        val url = res["checkoutUrl"] as? String
        // A missing or blank URL counts as a failure even when the call itself succeeded.
        if (url.isNullOrBlank()) Result.failure(Exception("No se pudo iniciar el pago. Intentá de nuevo."))
        else Result.success(url)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    // ─────────────────────────── Administración ───────────────────────────

    /** Estadísticas de un usuario (filas de la lista de estadísticas). */
    class UserStats

    /** Una página de usuarios con búsqueda y paginación. */
    data class UserPage(val users: List<UserAccount>, val nextCursor: String?)

    /**
     * A missing "users" list gives an empty result, and entries that are not maps are dropped
     * silently.
     */
    private fun usersFrom(res: Map<*, *>): List<UserAccount> {
        val list = res["users"] as? List<*> ?: emptyList<Any>()
        return list.mapNotNull { (it as? Map<*, *>)?.let { m -> mapToAccount(m) } }
    }

    /**
     * Search and cursor are added only when given; `nextCursor` is null when the response has no
     * string value for it.
     */
    suspend fun listUsersPage(sessionToken: String, search: String = "", cursor: String? = null): UserPage {
        val payload = mutableMapOf<String, Any?>("sessionToken" to sessionToken)
        if (search.isNotBlank()) payload["search"] = search
        if (cursor != null) payload["cursor"] = cursor
        val res = call("accListUsers", payload)
        return UserPage(usersFrom(res), res["nextCursor"] as? String)
    }

    /** Todos los usuarios con un rol dado. */
    suspend fun usersByRole(sessionToken: String, role: Role): List<UserAccount> {
        // The role is sent by its enum name, and this call throws on failure.
        return usersFrom(call("accListUsers", mapOf("sessionToken" to sessionToken, "role" to role.name)))
    }

    /** Usuarios referidos (propios o de `targetUsername`). */
    suspend fun myReferrals(sessionToken: String, targetUsername: String? = null): List<UserAccount> {
        val payload = mutableMapOf<String, Any?>("sessionToken" to sessionToken)
        if (targetUsername != null) payload["targetUsername"] = targetUsername
        return usersFrom(call("accMyReferrals", payload))
    }

    // ── Membresías ──

    /** ¿El usuario tuvo una membresía VIP ACTIVA durante el mes calendario actual? */
    fun wasActiveThisMonth(u: UserAccount): Boolean {
        // Without an end date, the membership never counts as active.
        if (u.vipUntil <= 0L) return false
        val cal = Calendar.getInstance()
        // This resets the calendar to the local month start. On 15 March, `monthStart` is 1 March
        // 00:00 and `monthEnd` is 1 April 00:00.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val monthStart = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        val monthEnd = cal.timeInMillis
        // A missing start becomes 0, which is always before `monthEnd`. Example: start 10 Feb, end
        // 5 March gives 5 Mar > 1 Mar and 10 Feb < 1 Apr, so true. An end exactly at `monthStart`
        // gives false because the comparison is strict.
        val periodStart = if (u.vipSince > 0L) u.vipSince else 0L
        // Activo este mes: la membresía siguió vigente DESPUÉS del inicio de
        // mes y comenzó antes del fin de mes.
        return u.vipUntil > monthStart && periodStart < monthEnd
    }

    fun membershipLabel(u: UserAccount): String = when {
        // Only a VIP with a positive end date gets a VIP label, active or expired by the current
        // clock; every other role, or a VIP without an end date, shows "FREE".
        u.roleEnum == Role.VIP && u.vipUntil > 0L ->
            if (u.vipUntil > System.currentTimeMillis()) "VIP activo" else "VIP vencido"
        else -> "FREE"
    }

    /**
     * This has no `Result` wrapper, so failures reach the caller as exceptions, as in the other
     * Unit admin calls.
     */
    suspend fun grantTrial(sessionToken: String, targetUsername: String, days: Int) {
        call("accGrantTrial", mapOf("sessionToken" to sessionToken, "targetUsername" to targetUsername, "days" to days))
    }

    /**
     * Genera un código promocional. `kind` por defecto es "trial"; con
     * [promoPrice] > 0 incluye una promo de [promoMonths] meses (1 si no se
     * indica). Devuelve el código generado.
     */
    suspend fun generatePromoCode(
        sessionToken: String,
        targetUsername: String,
        days: Int,
        kind: String = "trial",
        promoPrice: Double? = null,
        promoMonths: Int? = null
    ): Result<String> = try {
        val payload = mutableMapOf<String, Any?>(
            "sessionToken" to sessionToken,
            "targetUsername" to targetUsername,
            "days" to days,
            "kind" to kind
        )
        // A promo is attached only for a positive price. Price 5.0 with null months sends
        // {"price": 5.0, "months": 1}; price 0 or null sends no promo key.
        if (promoPrice != null && promoPrice > 0.0) {
            payload["promo"] = mapOf("price" to promoPrice, "months" to (promoMonths ?: 1))
        }
        val res = call("accGeneratePromoCode", payload)
        val code = res["code"] as? String
        if (code.isNullOrBlank()) Result.failure(Exception("No se pudo generar el código."))
        else Result.success(code)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    /** Canjea un código promocional. Devuelve los días otorgados. */
    suspend fun redeemPromoCode(sessionToken: String, code: String): Result<Int> = try {
        val res = call("accRedeemPromoCode", mapOf("sessionToken" to sessionToken, "code" to code))
        // A success without a numeric "days" reports 0 days.
        Result.success((res["days"] as? Number)?.toInt() ?: 0)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    suspend fun setRole(sessionToken: String, targetUsername: String, role: Role) {
        call("accSetRole", mapOf("sessionToken" to sessionToken, "targetUsername" to targetUsername, "role" to role.name))
    }

    // ── Vinculación con Telegram per-usuario ──

    data class TelegramLinkInfo(val code: String, val botUsername: String) {
        /**
         * The link is rebuilt from both fields each time it is read.
         */
        val deepLink: String get() = "https://t.me/$botUsername?start=$code"
    }

    /**
     * Inicia la vinculación del Telegram del usuario: el servidor devuelve un
     * código y el nombre del bot; [TelegramLinkInfo.deepLink] arma el enlace
     * `https://t.me/<bot>?start=<code>`.
     */
    suspend fun startTelegramLink(sessionToken: String): Result<TelegramLinkInfo> = try {
        val res = call("accStartTelegramLink", mapOf("sessionToken" to sessionToken))
        val code = res["code"] as? String
        val bot = res["botUsername"] as? String
        // Both the code and the bot name must be non-blank, otherwise a failure is returned.
        if (code.isNullOrBlank() || bot.isNullOrBlank()) Result.failure(Exception("No se pudo generar el código de vinculación."))
        else Result.success(TelegramLinkInfo(code, bot))
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    /** Le envía un mensaje privado al usuario vía el bot de Telegram. */
    suspend fun sendTelegramMessage(sessionToken: String, targetUsername: String, text: String): Result<Unit> = try {
        call("accSendTelegramMessage", mapOf(
            "sessionToken" to sessionToken, "targetUsername" to targetUsername, "text" to text
        ))
        Result.success(Unit)
    } catch (e: Exception) {
        Result.failure(friendlyError(e))
    }

    /** Asigna a [targetUsername] un precio promocional por [months] meses. */
    suspend fun setPromoPrice(sessionToken: String, targetUsername: String, price: Double, months: Int) {
        call("accSetPromoPrice", mapOf(
            "sessionToken" to sessionToken, "targetUsername" to targetUsername,
            "price" to price, "months" to months
        ))
    }

    suspend fun clearPromoPrice(sessionToken: String, targetUsername: String) {
        call("accClearPromoPrice", mapOf("sessionToken" to sessionToken, "targetUsername" to targetUsername))
    }

    /**
     * Both conditions are needed: a future end date with price 0 is false, and so is a positive
     * price whose date has passed.
     */
    fun hasActivePromoPrice(u: UserAccount): Boolean =
        u.promoPriceUntil > System.currentTimeMillis() && u.promoPrice > 0.0

    suspend fun clearDevice(sessionToken: String, targetUsername: String) {
        call("accClearDevice", mapOf("sessionToken" to sessionToken, "targetUsername" to targetUsername))
    }

    suspend fun setAiUnlimited(sessionToken: String, targetUsername: String, enabled: Boolean) {
        call("accSetAiUnlimited", mapOf("sessionToken" to sessionToken, "targetUsername" to targetUsername, "enabled" to enabled))
    }

    /**
     * ADMIN can manage anyone. SOCIO can manage only users whose `referredBy` exactly equals its
     * own username, with no `userKey` normalization. Every other role gets false.
     */
    fun canManage(current: UserAccount, target: UserAccount): Boolean =
        current.roleEnum == Role.ADMIN ||
        (current.roleEnum == Role.SOCIO && target.referredBy == current.username)

    // ─────────────────────────── Retiros ───────────────────────────

    /** Comisión en USD por referido activo. */
    const val COMMISSION_PER_ACTIVE_REFERRAL_USD = 10.0

    /**
     * The optional target is added only when given, and failures propagate to the caller.
     */
    suspend fun requestWithdrawal(sessionToken: String, binanceData: String, targetUsername: String? = null) {
        val payload = mutableMapOf<String, Any?>("sessionToken" to sessionToken, "binanceData" to binanceData)
        if (targetUsername != null) payload["targetUsername"] = targetUsername
        call("accRequestWithdrawal", payload)
    }

    private fun withdrawalsFrom(res: Map<*, *>): List<Withdrawal> {
        val list = res["withdrawals"] as? List<*> ?: emptyList<Any>()
        return list.mapNotNull {
            // Non-map entries are skipped, and a blank status defaults to "PENDING".
            val m = it as? Map<*, *> ?: return@mapNotNull null
            Withdrawal(
                id = str(m, "id"), username = str(m, "username"), binanceData = str(m, "binanceData"),
                timestamp = long(m, "timestamp"), status = str(m, "status").ifBlank { "PENDING" },
                paidAt = long(m, "paidAt"), paidBy = str(m, "paidBy")
            )
        }
    }

    suspend fun listWithdrawals(sessionToken: String): List<Withdrawal> =
        withdrawalsFrom(call("accListWithdrawals", mapOf("sessionToken" to sessionToken)))

    /**
     * Without `targetUsername`, only the session token is sent.
     */
    suspend fun myWithdrawals(sessionToken: String, targetUsername: String? = null): List<Withdrawal> {
        val payload = mutableMapOf<String, Any?>("sessionToken" to sessionToken)
        if (targetUsername != null) payload["targetUsername"] = targetUsername
        return withdrawalsFrom(call("accMyWithdrawals", payload))
    }

    /**
     * The status is passed as a free string with no check on the client.
     */
    suspend fun setWithdrawalStatus(sessionToken: String, withdrawalId: String, status: String) {
        call("accSetWithdrawalStatus", mapOf("sessionToken" to sessionToken, "withdrawalId" to withdrawalId, "status" to status))
    }

    // ─────────────── Programa de socios ───────────────

    /**
     * Ganancias del programa de socios calculadas en el servidor para
     * [period] ("last" por defecto). Devuelve 0.0 si la llamada falla.
     */
    suspend fun partnerProgramEarnings(sessionToken: String, period: String = "last"): Double {
        // Every failure gives 0.0, which looks the same as real zero earnings.
        return try {
            val res = call("accPartnerProgramEarnings", mapOf("sessionToken" to sessionToken, "period" to period))
            dbl(res, "partnerProgramEarningsUsd")
        } catch (e: Exception) {
            0.0
        }
    }
}
