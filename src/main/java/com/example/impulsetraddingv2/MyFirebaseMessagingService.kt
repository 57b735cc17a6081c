package com.example.impulsetraddingv2

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Messages without a notification payload produce nothing here. Data-only messages are
     * ignored.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Verificar si el mensaje tiene contenido de notificación visual
        remoteMessage.notification?.let {
            val title = it.title ?: "Nueva Señal"
            val message = it.body ?: "Revisa Impulse Trading"
            showNotification(title, message)
        }
    }

    private fun showNotification(title: String, message: String) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // En Androids Oreo o superiores se debe crear el canal de notificación
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID must match the one passed to the builder below. Re-creating an existing
            // channel does not change its importance.
            val channelId = "signals_channel"
            val channelName = "Señales VIP"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(channelId, channelName, importance)
            notificationManager.createNotificationChannel(channel)
        }

        // Construir el intent para abrir la app al tocar la notificación
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_IMMUTABLE is required when targeting Android 12+. Request code 0 makes every
        // notification share one PendingIntent.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        // Construir la notificación
        val notification = NotificationCompat.Builder(this, "signals_channel")
            .setSmallIcon(R.drawable.ic_launcher_foreground) // Ícono de la aplicación en la barra de estado
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // The fixed ID 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0, notification)
    }
}
