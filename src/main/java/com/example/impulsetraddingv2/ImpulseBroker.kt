/*
 * Renders a demo trading screen and runs the view model that feeds it. The screen reads only
 * Compose state held by BrokerViewModel and sends user actions back to it. Two effects drive the
 * model: one calls start with a username, and the other calls a purge every second. The model
 * loads the account and candle history over REST and keeps the chart current from a WebSocket
 * candle stream. Trades are posted to the server and tracked locally until they expire, and then
 * the balance is read again. The start call must come before any trade, because placeTrade does
 * nothing until the account id has arrived.
 */
package com.example.impulsetraddingv2

import android.content.Context
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.impulsetraddingv2.data.AccountRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.Locale
import kotlin.math.floor
import kotlin.math.roundToInt

// IMPULSE BROKER — simulador educativo con saldo demo virtual
// (Impulse Crypto, índice sintético). No involucra dinero real.
private const val BROKER_API_BASE = "https://trading-host.example/broker"
/**
 * Default feed address; BrokerViewModel uses it unless the JVM property impulse.broker.ws is set.
 */
private const val BROKER_WS_URL = "wss://trading-host.example/broker/ws"
/**
 * Multiplier for the payout shown on screen: a stake of 10 displays 18.50, which is the stake plus
 * 85% and matches the "PAGO (85%)" label.
 */
private const val PAYOUT_FACTOR = 1.85

private val BG_DARK = Color(0xFF0A0E14)
private val BG_CARD = Color(0xFF161B22)
/**
 * Declared internal rather than private, so other files in the same module can use this accent
 * color.
 */
internal val ACCENT_CYAN = Color(0xFF00E5FF)
private val GREEN_UP = Color(0xFF00C97B)
private val RED_DOWN = Color(0xFFFF5252)

/**
 * Each entry pairs a key with a chip label. The key is sent as the tf query parameter and compared
 * with the feed's "tf" field, and the label is only displayed.
 */
private val TIMEFRAMES = listOf(
    Timeframe("1m", "1m"), Timeframe("5m", "5m"), Timeframe("15m", "15m"),
    Timeframe("30m", "30m"), Timeframe("1h", "1H"), Timeframe("4h", "4H"),
    Timeframe("1d", "1D"), Timeframe("1w", "1S"),
)
/**
 * Pairs of duration in seconds and chip label; the first pair (60 s) is the initial
 * selectedDurationSec.
 */
private val DURATIONS = listOf(60 to "1 min", 300 to "5 min", 900 to "15 min", 1800 to "30 min")

/**
 * Root composable of the broker screen. It lays out the header, timeframe chips, chart, duration
 * chips, stake controls, trade buttons, open trades, error text and disclaimer, and it takes every
 * value from the view model's observable state.
 */
@Composable
fun ImpulseBrokerScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // viewModel() returns the instance scoped to the current owner, so the model and its socket
    // survive recomposition.
    val model: BrokerViewModel = viewModel()

    // Inicializa el saldo demo y el feed cuando el usuario entra a la pantalla.
    LaunchedEffect(Unit) {
        // The username comes from the account preferences; a missing or blank value falls back to
        // the device id.
        val prefs = context.getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
        val username = prefs.getString("account_username", null)?.takeIf { it.isNotBlank() }
            ?: AccountRepository.deviceId(context)
        // start returns early once a socket exists, so running this effect again does not open a
        // second feed or load the account twice.
        model.start(username)
    }
    // Barrido de operaciones vencidas (cada segundo).
    LaunchedEffect(Unit) {
        // The loop ends only when the composable leaves composition and its coroutine is
        // cancelled.
        while (true) {
            delay(1_000)
            // Expired trades are removed here rather than in OpenTradeRow, whose countdown only
            // stops at zero.
            model.purgeExpiredAndMaybeRefresh()
        }
    }
    // Auto-dismiss del mensaje de error.
    model.errorMessage?.let { msg ->
        LaunchedEffect(msg) { delay(3_000); model.errorMessage = null }
    }

    // The root Column fills the height, so the chart Box below takes all space the other rows
    // leave free, through weight(1f).
    Surface(modifier = Modifier.fillMaxSize(), color = BG_DARK) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .systemBarsPadding(),
        ) {
            // CABECERA: título + saldo demo
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.Default.ArrowBack,
                            contentDescription = null,
                            tint = ACCENT_CYAN,
                        )
                    }
                    Column {
                        Text(
                            text = "IMPULSE BROKER",
                            color = Color.White,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(
                            text = "Impulse Crypto · Demo",
                            color = ACCENT_CYAN,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(text = "SALDO DEMO", color = Color.Gray, fontSize = 10.sp)
                    // Locale.US with %,.2f gives a fixed format: a balance of 1234.5 shows as
                    // $1,234.50 whatever the device locale.
                    Text(
                        text = "$${String.format(Locale.US, "%,.2f", model.balance)}",
                        color = GREEN_UP,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // TIMEFRAMES
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The selection test compares keys, not labels; a tap calls selectTimeframe, which
                // clears the chart and reloads history for the new key.
                TIMEFRAMES.forEach { tf ->
                    val selected = model.selectedTf == tf.key
                    Text(
                        text = tf.label,
                        color = if (selected) Color.Black else Color(0xFF9AA4B2),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier
                            .clip(RoundedCornerShape(20.dp))
                            .background(if (selected) ACCENT_CYAN else BG_CARD)
                            .clickableNoRipple { model.selectTimeframe(tf.key) }
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                    )
                }
            }

            Spacer(Modifier.height(10.dp))

            // CHART EN VIVO
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .background(BG_CARD, RoundedCornerShape(16.dp))
                    .padding(8.dp),
            ) {
                // The Row after the chart is drawn on top of it in the Box's top-left corner as a
                // status badge.
                CandlestickChart(candles = model.candles, modifier = Modifier.fillMaxSize())
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .background(Color.Black.copy(alpha = 0.4f), RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                ) {
                    // The dot is green while the WebSocket is open and gray after it closes or
                    // fails.
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .background(
                                if (model.connected) GREEN_UP else Color.Gray,
                                RoundedCornerShape(50.dp),
                            ),
                    )
                    Spacer(Modifier.width(4.dp))
                    // currentPrice is set only by feed candles, so the badge shows "…" until the
                    // first live update, even when history has loaded.
                    Text(
                        text = "Impulse Crypto: ${model.currentPrice?.let { String.format(Locale.US, "%.3f", it) } ?: "…"}",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // SELECTOR DE DURACIÓN
            Text(text = "TEMPORIZADOR", color = Color.Gray, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Duration chips write selectedDurationSec directly; placeTrade reads the value
                // when the request body is built.
                DURATIONS.forEach { (sec, label) ->
                    val selected = model.selectedDurationSec == sec
                    Text(
                        text = label,
                        color = if (selected) Color.Black else Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .weight(1f)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (selected) ACCENT_CYAN else BG_CARD)
                            .clickableNoRipple { model.selectedDurationSec = sec }
                            .padding(vertical = 10.dp),
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // MONTO + PAGO
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(text = "INVERSIÓN", color = Color.Gray, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    Row(
                        modifier = Modifier
                            .background(BG_CARD, RoundedCornerShape(10.dp))
                            .padding(horizontal = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // changeStake floors and clamps the result, so the stake shown stays a
                        // whole number of at least 1.
                        TextButton(onClick = { model.changeStake(-1.0) }) {
                            Text("−", color = ACCENT_CYAN, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        }
                        // toInt drops any fraction, but changeStake already keeps the stake whole.
                        Text(
                            text = "$${model.stake.toInt()}",
                            color = Color.White,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                            modifier = Modifier.padding(horizontal = 8.dp),
                        )
                        TextButton(onClick = { model.changeStake(1.0) }) {
                            Text("+", color = GREEN_UP, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
                Column(horizontalAlignment = Alignment.End) {
                    Text(text = "PAGO (85%)", color = Color.Gray, fontSize = 10.5.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(6.dp))
                    // Example: a stake of 25 displays $46.25 (25 × 1.85).
                    Text(
                        text = "$${String.format(Locale.US, "%,.2f", model.stake * PAYOUT_FACTOR)}",
                        color = GREEN_UP,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            Spacer(Modifier.height(14.dp))

            // BOTONES CALL / PUT
            Row(
                modifier = Modifier.fillMaxWidth().height(55.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Both buttons are disabled while a request is in flight, so a second trade cannot
                // be posted before the first returns; "UP" and "DOWN" are sent to the server and
                // also compared in OpenTradeRow.
                Button(
                    onClick = { model.placeTrade("UP") },
                    enabled = !model.placingTrade,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = GREEN_UP),
                    modifier = Modifier.weight(1f),
                ) {
                    Text("▲  ARRIBA", color = Color.Black, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                Button(
                    onClick = { model.placeTrade("DOWN") },
                    enabled = !model.placingTrade,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = RED_DOWN),
                    modifier = Modifier.weight(1f),
                ) {
                    Text("▼  ABAJO", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }

            // OPERACIONES ABIERTAS
            if (model.openTrades.isNotEmpty()) {
                Spacer(Modifier.height(10.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start) {
                    // One row per locally tracked trade; rows disappear when the one-second purge
                    // drops expired entries.
                    model.openTrades.forEach { trade -> OpenTradeRow(trade) }
                }
            }

            // The message stays visible until the LaunchedEffect keyed on it clears it after 3 s;
            // a different message restarts that timer.
            model.errorMessage?.let { msg ->
                Spacer(Modifier.height(8.dp))
                Text(text = msg, color = RED_DOWN, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(Modifier.height(8.dp))
            Text(
                text = "IMPULSE BROKER es un simulador educativo con saldo demo virtual (Impulse Crypto, índice sintético). No involucra dinero real ni ejecuta operaciones en ningún broker.",
                color = Color(0xFF6B7280),
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Shows one open trade with its direction, stake and a mm:ss countdown to expiryTime.
 */
@Composable
private fun OpenTradeRow(trade: OpenBrokerTrade) {
    // The state is keyed on trade.id, so a different trade shown in the same slot starts with its
    // own remaining time.
    var remainingSec by remember(trade.id) {
        mutableStateOf(((trade.expiryTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0))
    }
    LaunchedEffect(trade.id) {
        while (remainingSec > 0) {
            delay(1_000)
            // Each tick recomputes the value from the wall clock instead of subtracting one, so
            // delays in the loop do not pile up as drift.
            remainingSec = ((trade.expiryTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
        }
    }
    val isUp = trade.direction == "UP"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BG_CARD, RoundedCornerShape(10.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = "${if (isUp) "▲ ARRIBA" else "▼ ABAJO"} · $${trade.stake.toInt()}",
            color = if (isUp) GREEN_UP else RED_DOWN,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
        // Example: 125 remaining seconds give "02" and "05", shown as 02:05.
        val mm = (remainingSec / 60).toString().padStart(2, '0')
        val ss = (remainingSec % 60).toString().padStart(2, '0')
        Text(text = "$mm:$ss", color = Color(0xFF9AA4B2), fontSize = 12.sp)
    }
}

/**
 * Chart de velas con soporte de zoom (pinch) y paneo (drag horizontal):
 * parte mostrando las últimas N velas y sigue la más reciente mientras el
 * usuario no haya retrocedido en el historial.
 */
@Composable
private fun CandlestickChart(candles: List<BrokerCandle>, modifier: Modifier = Modifier) {
    // Number of candles in the visible window; pinching changes it and it never drops below 8.
    var visibleCount by remember { mutableStateOf(40) }
    // Exclusive end index of the window in candles; equal to candles.size when showing the newest
    // candle.
    var endIndex by remember { mutableStateOf(candles.size) }
    // True while the window ends at the newest candle; a pan backwards clears it and a pan back to
    // the end sets it again.
    var followLatest by remember { mutableStateOf(true) }

    // Sigue la vela más reciente mientras el usuario no haya desplazado el chart.
    LaunchedEffect(candles.size) {
        // Runs whenever the list length changes, including when selectTimeframe empties it and
        // history reloads, so the view keeps tracking new candles unless the user has panned away.
        if (followLatest) endIndex = candles.size
    }

    Canvas(
        modifier = modifier.pointerInput(Unit) {
            // Pinch divides the count by zoom: 40 visible with zoom 2 gives 20, with the upper
            // limit at the list size or 8, whichever is larger. Pan turns pixels into candles: at
            // 800 px wide and 40 visible, each candle is 20 px, so dragging 60 px to the right
            // moves endIndex back by 3. endIndex stays between visibleCount (or the list size if
            // smaller) and the list size.
            detectTransformGestures(
                panZoomLock = true,
                onGesture = { _, pan, zoom, _ ->
                    if (candles.isEmpty()) return@detectTransformGestures
                    visibleCount = (visibleCount / zoom).roundToInt()
                        .coerceIn(8, maxOf(8, candles.size.coerceAtLeast(1)))
                    val candleWidth = size.width.toFloat() / visibleCount
                    val shift = (-pan.x / candleWidth).roundToInt()
                    endIndex = (endIndex + shift)
                        .coerceIn(minOf(visibleCount, candles.size), candles.size)
                    followLatest = endIndex >= candles.size
                },
            )
        },
    ) {
        // Nothing is drawn until history or feed candles exist, which also keeps subList and maxOf
        // below away from an empty list.
        if (candles.isEmpty()) return@Canvas
        // Clamping again here covers a stale endIndex after the list has shrunk or been replaced.
        val end = endIndex.coerceIn(1, candles.size)
        // Keeps at least one candle: with 100 candles, end 100 and 40 visible, start is 60 and
        // candles 60 to 99 are drawn.
        val start = (end - visibleCount).coerceIn(0, end - 1)
        val visible = candles.subList(start, end)

        val maxPrice = visible.maxOf { it.high }
        val minPrice = visible.minOf { it.low }
        // A window where every high equals every low would give a zero range, so 1.0 is used to
        // avoid dividing by zero.
        val priceRange = (maxPrice - minPrice).takeIf { it > 0 } ?: 1.0

        val candleWidth = size.width / visible.size
        // The body takes 60% of the slot width but never less than 2 px, so thin slots still show
        // a body.
        val bodyWidth = (candleWidth * 0.6f).coerceAtLeast(2f)

        // Maps the lowest price to the bottom edge and the highest to the top, because canvas y
        // grows downward. With min 100, max 110 and height 200, price 105 maps to y 100.
        fun y(price: Double): Float =
            size.height - (((price - minPrice) / priceRange).toFloat() * size.height)

        visible.forEachIndexed { index, candle ->
            val cx = index * candleWidth + candleWidth / 2f
            // A candle whose close equals its open counts as up and is drawn green.
            val isUp = candle.close >= candle.open
            val color = if (isUp) GREEN_UP else RED_DOWN

            // The wick is a vertical line from high to low through the slot's center.
            drawLine(color = color, start = Offset(cx, y(candle.high)), end = Offset(cx, y(candle.low)), strokeWidth = 2f)

            val openY = y(candle.open)
            val closeY = y(candle.close)
            val top = minOf(openY, closeY)
            // The body is at least 1 px tall, so a candle with open equal to close still shows a
            // visible bar.
            val bottom = maxOf(openY, closeY).coerceAtLeast(top + 1f)
            drawRect(
                color = color,
                topLeft = Offset(cx - bodyWidth / 2f, top),
                size = Size(bodyWidth, bottom - top),
            )
        }
    }
}

// Versión sin ripple para Text clickeables (los chips de timeframe/duración).
private fun Modifier.clickableNoRipple(onClick: () -> Unit): Modifier = composed {
    // composed gives each modified element its own remembered interaction source; indication =
    // null removes the press ripple.
    val interactionSource = remember { MutableInteractionSource() }
    this.clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
}

/**
 * Cuenta demo, velas y operaciones de IMPULSE BROKER: REST en BROKER_API_BASE y feed en vivo por
 * WebSocket en BROKER_WS_URL (las propiedades de JVM impulse.broker.api / impulse.broker.ws los
 * reemplazan, p. ej. por un servidor local).
 */
class BrokerViewModel : ViewModel() {
    /**
     * The JVM properties, when set, override the default REST base and feed URL for this instance.
     */
    private val apiBase = System.getProperty("impulse.broker.api", BROKER_API_BASE)
    private val wsUrl = System.getProperty("impulse.broker.ws", BROKER_WS_URL)
    private val http = OkHttpClient()
    /**
     * Holds the id and status from the /users response; its id is used in the trade and balance
     * requests.
     */
    private var user: BrokerUser? = null
    /**
     * A non-null socket makes start single-shot. No code here opens a new socket after onClosed or
     * onFailure, because start returns early while this field is set.
     */
    private var socket: WebSocket? = null

    var errorMessage by mutableStateOf<String?>(null)
    var balance by mutableStateOf(0.0)
    var selectedTf by mutableStateOf(TIMEFRAMES.first().key)
    /**
     * Holds candles for selectedTf only; it is replaced by loadCandles and extended or patched by
     * addCandle.
     */
    var candles by mutableStateOf<List<BrokerCandle>>(emptyList())
    var connected by mutableStateOf(false)
    var currentPrice by mutableStateOf<Double?>(null)
    var selectedDurationSec by mutableStateOf(DURATIONS.first().first)
    /**
     * Starts at 10; only changeStake floors and clamps it against the balance.
     */
    var stake by mutableStateOf(10.0)
    var placingTrade by mutableStateOf(false)
    var openTrades by mutableStateOf<List<OpenBrokerTrade>>(emptyList())

    // Feed en vivo: velas de todas las temporalidades; solo se usa la seleccionada.
    private val feed = object : WebSocketListener() {
        // OkHttp calls listener methods on its own threads, so each state change is moved onto
        // viewModelScope through onMain.
        override fun onOpen(webSocket: WebSocket, response: Response) = onMain { connected = true }
        override fun onMessage(webSocket: WebSocket, text: String) {
            val msg = JSONObject(text)
            // Messages whose type is not "candle" are ignored; the timeframe check runs inside
            // onMain, so it compares against selectedTf at the moment the update is applied.
            if (msg.getString("type") == "candle") onMain {
                if (msg.getString("tf") == selectedTf) addCandle(candle(msg.getJSONObject("candle")))
            }
        }
        // Both a normal close and a failure only clear the connected flag that drives the badge
        // dot.
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = onMain { connected = false }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = onMain { connected = false }
    }

    /**
     * Opens the feed first, then posts the username to /users and takes the account id, status and
     * balance from the reply before loading history for the current timeframe. Any failure in that
     * chain becomes errorMessage through launchCatching.
     */
    fun start(username: String) {
        if (socket != null) return
        socket = http.newWebSocket(Request.Builder().url(wsUrl).build(), feed)
        launchCatching {
            val account = JSONObject(call("/users", JSONObject().put("username", username)))
            user = BrokerUser(account.getString("id"), account.getString("status"))
            balance = account.getDouble("balance")
            loadCandles(selectedTf)
        }
    }

    /**
     * Clearing the candles right away stops the old timeframe's chart from showing under the new
     * chip. loadCandles discards a response whose timeframe no longer matches, so after quick
     * switches only the latest selection fills the chart.
     */
    fun selectTimeframe(key: String) {
        selectedTf = key
        candles = emptyList()
        launchCatching { loadCandles(key) }
    }

    // La inversión es entera, mínimo 1 y nunca mayor que el saldo.
    fun changeStake(delta: Double) {
        // Example: stake 10, balance 7.6 and delta +1 give floor(11) = 11, capped at floor(7.6) =
        // 7. With a balance below 1 the cap is 0, but the final clamp raises the stake to 1.
        stake = floor(stake + delta).coerceAtMost(floor(balance)).coerceAtLeast(1.0)
    }

    /**
     * Posts userId, direction, stake and durationSec to /trades. On success it appends the trade
     * with the server's id and expiryTime and takes the new balance from the reply.
     */
    fun placeTrade(direction: String) {
        val userId = user?.id ?: return
        // The stake is copied before the request, so changing it while the call is in flight does
        // not change the recorded trade.
        val amount = stake
        placingTrade = true
        launchCatching {
            try {
                val body = JSONObject().put("userId", userId).put("direction", direction)
                    .put("stake", amount).put("durationSec", selectedDurationSec)
                val trade = JSONObject(call("/trades", body))
                openTrades = openTrades + OpenBrokerTrade(trade.getLong("id"), direction, amount, trade.getLong("expiryTime"))
                balance = trade.getDouble("balance")
            } finally {
                placingTrade = false
            }
        }
    }

    // Quita las operaciones vencidas; si quitó alguna, el servidor ya las liquidó: relee el saldo.
    fun purgeExpiredAndMaybeRefresh() {
        val now = System.currentTimeMillis()
        // A trade counts as expired once now reaches its expiryTime; when the size is unchanged,
        // nothing expired and no request is made.
        val live = openTrades.filter { it.expiryTime > now }
        if (live.size == openTrades.size) return
        openTrades = live
        // Reads the balance again from /users/{id}/balance, because the server settles expired
        // trades on its own side.
        launchCatching { balance = JSONObject(call("/users/${user!!.id}/balance")).getDouble("balance") }
    }

    override fun onCleared() {
        // Cancelling the socket stops the feed when the view model is destroyed.
        socket?.cancel()
    }

    private suspend fun loadCandles(tf: String) {
        // Fetches the full history for the timeframe and replaces the list instead of merging it;
        // this path does not update currentPrice.
        val list = JSONArray(call("/candles?tf=$tf"))
        if (tf == selectedTf) candles = List(list.length()) { candle(list.getJSONObject(it)) }
    }

    // Una vela nueva (otro openTime) se agrega; la actualización de la última la reemplaza.
    private fun addCandle(c: BrokerCandle) {
        // Example: if the last candle opened at 1000, an update with openTime 1000 replaces it,
        // while 1060 is appended. The chart's size-keyed effect then runs only on appends.
        candles = if (candles.lastOrNull()?.openTime == c.openTime) candles.dropLast(1) + c else candles + c
        currentPrice = c.close
    }

    private fun candle(o: JSONObject) =
        BrokerCandle(o.getLong("openTime"), o.getDouble("open"), o.getDouble("high"), o.getDouble("low"), o.getDouble("close"))

    // Llamada REST: devuelve el cuerpo, o lanza IOException con el texto de error del servidor.
    private suspend fun call(path: String, body: JSONObject? = null): String = withContext(Dispatchers.IO) {
        // A null body leaves the builder at its default GET; a body switches it to a JSON POST.
        val request = Request.Builder().url(apiBase + path)
        if (body != null) request.post(body.toString().toRequestBody("application/json".toMediaType()))
        // execute blocks, which is why the whole call runs on Dispatchers.IO; use closes the
        // response after the body is read.
        http.newCall(request.build()).execute().use { res ->
            val text = res.body!!.string()
            // A non-success status is expected to carry a JSON body with an "error" field, and
            // that text becomes the exception message shown on screen.
            if (!res.isSuccessful) throw IOException(JSONObject(text).getString("error"))
            text
        }
    }

    /**
     * Runs a suspend block in viewModelScope and turns any exception into errorMessage, using a
     * fixed Spanish fallback when the exception has no message.
     */
    private fun launchCatching(block: suspend () -> Unit) {
        viewModelScope.launch {
            try {
                block()
            } catch (e: Exception) {
                errorMessage = e.message ?: "Error de conexión con el broker"
            }
        }
    }

    /**
     * Launches the block in viewModelScope, whose dispatcher is Android's main thread, so listener
     * callbacks from OkHttp's threads can write Compose state.
     */
    private fun onMain(block: () -> Unit) {
        viewModelScope.launch { block() }
    }
}
