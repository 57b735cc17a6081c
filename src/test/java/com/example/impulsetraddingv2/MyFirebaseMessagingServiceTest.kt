/*
 * Runs MyFirebaseMessagingService under Robolectric and reads posted notifications through the
 * shadow NotificationManager. A data-only RemoteMessage must post nothing. A message built from a
 * bundle with notification fields must post exactly one notification on "signals_channel", with
 * the same title and body and a tap intent that opens MainActivity.
 */
package com.example.impulsetraddingv2

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class MyFirebaseMessagingServiceTest {

    private val manager = ApplicationProvider.getApplicationContext<Context>()
        .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Test
    fun notificationMessageIsShownOnTheSignalsChannelAndDataOnlyIsNot() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)

        // Data-only message: a single key/value pair and no notification fields.
        service.onMessageReceived(RemoteMessage.Builder("topic").addData("k", "v").build())
        assertTrue(shadowOf(manager).allNotifications.isEmpty())

        // RemoteMessage reads its notification title and body from these gcm.n.* bundle keys.
        val bundle = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Señal EUR/USD")
            putString("gcm.n.body", "ARRIBA a las 10:05")
        }
        service.onMessageReceived(RemoteMessage(bundle))

        // single() also fails if the earlier data-only message had posted anything.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("signals_channel", notification.channelId)
        assertEquals("Señal EUR/USD", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("ARRIBA a las 10:05", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the Intent Robolectric kept when the PendingIntent was made, so its
        // component shows which activity a tap opens.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
    }
}
