package com.example.impulsetraddingv2

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.random.Random

/**
 * The balance is debited by the stake in openPosition. On close it is credited with stake +
 * dynamicProfit, which equals stake × multiplier.
 */
class MultiplierViewModel : ViewModel() {

    var accountBalance by mutableStateOf(10000.0)
    var currentPrice by mutableStateOf(100.0)
    var selectedStake by mutableStateOf(2.0)

    // Historial de precios dinámico para gráficas
    var priceHistory: SnapshotStateList<Double> = mutableStateListOf<Double>()

    // Estados de ciclo de vida de la posición abierta
    var isPositionOpen by mutableStateOf(false)
    var entryPrice by mutableStateOf(0.0)
    var orderType by mutableStateOf("BUY") // BUY (ALZA) vs SELL (BAJA)
    var multiplier by mutableStateOf(1.0)
    var dynamicProfit by mutableStateOf(0.0)

    init {
        // Inicializar 30 puntos en el historial para gráfico fluido de entrada
        for (i in 0 until 30) {
            priceHistory.add(100.0)
        }
    }

    // Simulador de mercado (emite un precio nuevo cada 300ms)
    val priceTickerFlow: Flow<Double> = flow {
        var lastPrice = 100.0
        while (true) {
            // Variación aleatoria entre -1.96% y +2.04%
            val jitter = (Random.nextDouble() - 0.49) * 0.04
            lastPrice += (lastPrice * jitter)
            // The floor keeps prices at or above 1.0, so the later division by entryPrice never
            // divides by zero.
            if (lastPrice < 1.0) lastPrice = 1.0
            emit(lastPrice)
            delay(300) // Actualización cada 300ms
        }
    }

    /**
     * Actualiza el punto actual en memoria, recalcula multiplicadores y controla cierres automáticos.
     */
    fun updatePrice(newPrice: Double) {
        currentPrice = newPrice
        
        // Mantener el historial en 30 puntos
        if (priceHistory.size >= 30) {
            priceHistory.removeAt(0)
        }
        priceHistory.add(newPrice)

        if (isPositionOpen) {
            // Example: entry 100, price 101 gives 0.01. A BUY then has multiplier 2.5, and a stake
            // of 2 yields profit 3.0. At price 99 the multiplier is 0.2. A loss of 1.25% (1/80)
            // reaches zero.
            val percentChange = (currentPrice - entryPrice) / entryPrice

            if (orderType == "BUY") {
                if (percentChange >= 0) {
                    // Sube el precio -> Multiplicador escala hiper rápido (Factor de Apalancamiento 150x)
                    multiplier = 1.0 + (percentChange * 150.0)
                } else {
                    // Baja el precio -> Multiplicador decae rápido (Penalización de Pérdida Multiplicada)
                    multiplier = maxOf(0.0, 1.0 + (percentChange * 80.0))
                }
            } else {
                // Orden SELL (Apostando a la baja)
                if (percentChange <= 0) {
                    // Baja el precio -> Multiplicador escala hiper rápido
                    multiplier = 1.0 + (-percentChange * 150.0)
                } else {
                    // Sube el precio -> Multiplicador decae rápido
                    multiplier = maxOf(0.0, 1.0 - (percentChange * 80.0))
                }
            }

            // Calcular ganancia liquida absoluta: (Apuesta x Multiplicador) - Apuesta Original
            dynamicProfit = (selectedStake * multiplier) - selectedStake
            // Si el multiplicador llega a cero, se cierra la posición (el pago es cero)
            if (multiplier <= 0.0) {
                closePosition()
            }
        }
    }

    /**
     * Abre una posición simulada al precio de mercado instantáneo
     */
    fun openPosition(type: String) {
        // If the balance cannot cover the stake, nothing changes and no position opens.
        if (accountBalance >= selectedStake) {
            accountBalance -= selectedStake
            entryPrice = currentPrice
            orderType = type
            multiplier = 1.0
            dynamicProfit = 0.0
            isPositionOpen = true
        }
    }

    /**
     * Cierra la posición liquidando la inversión dinámica con multiplicador
     */
    fun closePosition() {
        if (isPositionOpen) {
            // This reads selectedStake at close time, so it only balances if the stake equals the
            // amount debited at open.
            val payout = selectedStake + dynamicProfit
            accountBalance += payout
            isPositionOpen = false
            multiplier = 1.0
            dynamicProfit = 0.0
        }
    }
}
