/*
 * Round-trips a promotion through the Compose-state helpers savePromotion and loadPromotion and
 * through PromotionRepository, on a freshly reset CloudFunctions backend. save fills every form
 * field with fixed values and varies only the price string. loadedPrice runs loadPromotion into
 * fresh states and asserts that it clears its loading flag. The test also checks that a FREE
 * account's save throws the permission message and leaves the stored price unchanged.
 */
package com.example.impulsetraddingv2.data

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import backend.CloudFunctions
import com.example.impulsetraddingv2.loadPromotion
import com.example.impulsetraddingv2.savePromotion
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class PromotionTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() = CloudFunctions.reset()

    private suspend fun save(token: String, price: String) =
        savePromotion(token, mutableStateOf(price), mutableStateOf(true), mutableStateOf("Black Friday"),
            mutableStateOf("VIP a mitad de precio"), mutableStateOf(0L), mutableStateOf(null))

    private suspend fun loadedPrice(): String {
        val price = mutableStateOf("")
        val loading = mutableStateOf(true)
        loadPromotion(mutableStateOf(false), mutableStateOf(""), mutableStateOf(""), price, mutableStateOf(0L), loading)
        assertFalse(loading.value)
        return price.value
    }

    @Test
    fun savedPromotionLoadsBack() = runBlocking<Unit> {
        // No promotion is active before the first save.
        assertFalse(PromotionRepository.get().active)
        val admin = AccountRepository.login(context, "admin", "admin123").getOrThrow().sessionToken
        save(admin, "25.0")
        // "25.0" loads back as "25", so a zero fraction is dropped while "19.99" keeps its
        // decimals.
        assertEquals("25", loadedPrice())
        val promotion = PromotionRepository.get()
        assertTrue(promotion.isCurrentlyActive)
        assertEquals("Black Friday", promotion.title)
        save(admin, "19.99")
        assertEquals("19.99", loadedPrice())

        val free = AccountRepository.register(context, "pepe", "secreto1", null).getOrThrow().sessionToken
        // savePromotion throws when refused instead of returning a failure, hence runCatching.
        assertEquals("No tenés permiso para esta acción.", runCatching { save(free, "1") }.exceptionOrNull()?.message)
        assertEquals("19.99", loadedPrice())
    }
}
