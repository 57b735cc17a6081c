// Stand-in for the IMPULSE BROKER demo server (trading-host.example) that BrokerViewModel calls:
// REST at BROKER_API_BASE and the live feed at BROKER_WS_URL. It runs on loopback and start() points
// the app at it through the JVM properties impulse.broker.api / impulse.broker.ws.
package broker

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.util.Timer
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.timer
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Protocol (JSON bodies; errors are HTTP 400/404 with {"error": "..."} in Spanish):
 *   POST {base}/users {username}              -> {id, status: "demo", balance}   (new demo account: 10000)
 *   GET  {base}/users/{id}/balance            -> {balance}
 *   GET  {base}/candles?tf=1m|5m|15m|30m|1h|4h|1d|1w -> [{openTime, open, high, low, close}], oldest first
 *   POST {base}/trades {userId, direction: "UP"|"DOWN", stake, durationSec: 60|300|900|1800}
 *                                             -> {id, expiryTime, balance}   (stake taken from the balance)
 *   WS   {base}/ws: every 500 ms, for each timeframe, {"type": "candle", "tf": "1m", "candle": {...}}
 *        (the candle in progress, or a new one when its period starts).
 * "Impulse Crypto" is a random walk. At expiry a trade in the right direction pays stake x 1.85.
 */
class BrokerServer {
    private val server = MockWebServer()
    private val sockets = CopyOnWriteArraySet<WebSocket>()
    private var price = 100.0
    private val candles = PERIODS.mapValues { (_, period) -> history(period) }
    private val accounts = mutableMapOf<String, Account>()
    private val trades = mutableListOf<Trade>()
    private var lastTradeId = 0L
    private var ticker: Timer? = null

    /** Test-only: scales trade durations (0.05 turns 1 min into 3 s). */
    @Volatile var durationFactor = 1.0

    val apiBase get() = "http://127.0.0.1:${server.port}/broker"
    val wsUrl get() = "ws://127.0.0.1:${server.port}/broker/ws"

    private val feed = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) { sockets += webSocket }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets -= webSocket
            webSocket.close(1000, null)
        }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= webSocket }
    }

    /** Listens on a free loopback port and points the app at it. */
    fun start(): BrokerServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = handle(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        System.setProperty("impulse.broker.api", apiBase)
        System.setProperty("impulse.broker.ws", wsUrl)
        ticker = timer("broker-feed", daemon = true, period = 500) { tick() }
        return this
    }

    fun close() {
        ticker?.cancel()
        server.shutdown()
    }

    /** Test-only: the demo balance of a username, after settling what has expired. */
    @Synchronized fun balance(username: String): Double {
        settle()
        return account(username).balance
    }

    /** Test-only: sets the demo balance of a username. */
    @Synchronized fun setBalance(username: String, value: Double) {
        account(username).balance = value
    }

    private fun account(username: String) = accounts.values.first { it.username == username }

    @Synchronized private fun handle(request: RecordedRequest): MockResponse {
        settle()
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/broker")
        val body = if (request.method == "POST") JSONObject(request.body.readUtf8()) else JSONObject()
        return when {
            path == "/ws" -> MockResponse().withWebSocketUpgrade(feed)
            request.method == "POST" && path == "/users" -> {
                val username = body.getString("username")
                val acc = accounts.values.find { it.username == username }
                    ?: Account((accounts.size + 1).toString(), username, 10_000.0).also { accounts[it.id] = it }
                ok(JSONObject().put("id", acc.id).put("status", "demo").put("balance", acc.balance))
            }
            path.matches(Regex("/users/[^/]+/balance")) ->
                accounts[path.split("/")[2]]?.let { ok(JSONObject().put("balance", it.balance)) }
                    ?: fail(404, "Cuenta demo no encontrada")
            path == "/candles" -> candles[url.queryParameter("tf")]?.let { list -> ok(JSONArray(list.map { it.json() })) }
                ?: fail(400, "Temporalidad no válida")
            request.method == "POST" && path == "/trades" -> trade(body)
            else -> fail(404, "Ruta no encontrada")
        }
    }

    private fun trade(body: JSONObject): MockResponse {
        val acc = accounts[body.optString("userId")] ?: return fail(404, "Cuenta demo no encontrada")
        val direction = body.optString("direction")
        val stake = body.optDouble("stake")
        val duration = body.optInt("durationSec")
        if (direction !in listOf("UP", "DOWN") || !(stake >= 1) || duration !in DURATIONS) {
            return fail(400, "Operación no válida")
        }
        if (stake > acc.balance) return fail(400, "Saldo insuficiente")
        acc.balance -= stake
        val expiry = System.currentTimeMillis() + (duration * 1000 * durationFactor).toLong()
        val t = Trade(++lastTradeId, acc, direction, stake, price, expiry)
        trades += t
        return ok(JSONObject().put("id", t.id).put("expiryTime", t.expiry).put("balance", acc.balance))
    }

    // Expired trades: the right direction pays stake x 1.85 (the stake was taken when it opened).
    private fun settle() {
        val now = System.currentTimeMillis()
        trades.filter { it.expiry <= now }.forEach { t ->
            if (if (t.direction == "UP") price > t.entry else price < t.entry) t.account.balance += t.stake * PAYOUT
            trades -= t
        }
    }

    // The price moves; each timeframe's candle in progress follows it (or a new one starts) and goes out.
    @Synchronized private fun tick() {
        price *= 1 + (Random.nextDouble() - 0.5) * 0.002
        settle()
        candles.forEach { (tf, list) ->
            val openTime = bucket(PERIODS.getValue(tf))
            val last = list.last()
            if (last.openTime == openTime) {
                last.high = max(last.high, price)
                last.low = min(last.low, price)
                last.close = price
            } else {
                list += Candle(openTime, last.close, max(last.close, price), min(last.close, price), price)
            }
            val msg = JSONObject().put("type", "candle").put("tf", tf).put("candle", list.last().json()).toString()
            sockets.forEach { it.send(msg) }
        }
    }

    // 60 synthetic candles ending at the current price; the last one is the period in progress.
    private fun history(period: Long): MutableList<Candle> {
        val now = bucket(period)
        var close = price
        return (0 until 60).map { i ->
            val open = close * (1 + (Random.nextDouble() - 0.5) * 0.01)
            val high = max(open, close) * (1 + Random.nextDouble() * 0.002)
            val low = min(open, close) * (1 - Random.nextDouble() * 0.002)
            Candle(now - i * period, open, high, low, close).also { close = open }
        }.reversed().toMutableList()
    }

    private fun bucket(period: Long) = System.currentTimeMillis() / period * period

    private fun ok(json: Any) = MockResponse().setHeader("Content-Type", "application/json").setBody(json.toString())

    private fun fail(code: Int, error: String) = ok(JSONObject().put("error", error)).setResponseCode(code)
}

private class Account(val id: String, val username: String, var balance: Double)

private class Trade(
    val id: Long, val account: Account, val direction: String, val stake: Double, val entry: Double, val expiry: Long,
)

private class Candle(val openTime: Long, val open: Double, var high: Double, var low: Double, var close: Double) {
    fun json() = JSONObject().put("openTime", openTime).put("open", open).put("high", high).put("low", low)
        .put("close", close)
}

private const val PAYOUT = 1.85
private val DURATIONS = setOf(60, 300, 900, 1800)
private val PERIODS = mapOf(
    "1m" to 60_000L, "5m" to 300_000L, "15m" to 900_000L, "30m" to 1_800_000L,
    "1h" to 3_600_000L, "4h" to 14_400_000L, "1d" to 86_400_000L, "1w" to 604_800_000L,
)
