package com.example.impulsetraddingv2

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Inicialización del SDK de AdMob
        MobileAds.initialize(this) {}
        
        // 1. Solicitar permiso de notificaciones para Android 13+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // Runs on every launch while the permission is missing. The request is
                // asynchronous, so the code below continues without waiting for the user's answer.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 101)
            }
        }

        val userSharedPref = getSharedPreferences("user_prefs", Context.MODE_PRIVATE)
        val accountSharedPref = getSharedPreferences("socio_account_prefs", Context.MODE_PRIVATE)
        // The username is read once here. The role is read inside the coroutine, and
        // pre_alerts_enabled comes from the separate user_prefs file.
        val username = accountSharedPref.getString("account_username", null)

        // 2. Suscribir siempre al canal global de anuncios libre para todos
        FirebaseMessaging.getInstance().subscribeToTopic("anuncios_globales")
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    Log.d("FCM", "Suscrito a canal de anuncios globales")
                }
            }

        // Ajustar las suscripciones según el rol guardado de la cuenta de socio
        lifecycleScope.launch {
            val currentRole = accountSharedPref.getString("account_role", null)
            
            // A missing role counts as free. In that case the else branch drops "signals" and
            // "pre_alerts" on every launch, but it never touches the "user_$username" topic.
            if (username != null && currentRole != null && currentRole != "FREE") {
                // Socio VIP: Suscribir a señales
                FirebaseMessaging.getInstance().subscribeToTopic("signals")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Log.d("FCM", "Suscrito a señales VIP")
                        }
                    }
                // Suscribir al socio a su canal personal individual
                FirebaseMessaging.getInstance().subscribeToTopic("user_$username")
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            Log.d("FCM", "Suscrito a canal personal: user_$username")
                        }
                    }
                
                // Suscribir a pre-alertas si el usuario marcó la opción en la configuración
                val preAlertsEnabled = userSharedPref.getBoolean("pre_alerts_enabled", false)
                // When the flag is off, this branch leaves any earlier pre_alerts subscription in
                // place.
                if (preAlertsEnabled) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pre_alerts")
                }
            } else {
                // Sin cuenta de socio o cuenta FREE: desuscribir de tópicos VIP
                FirebaseMessaging.getInstance().unsubscribeFromTopic("signals")
                FirebaseMessaging.getInstance().unsubscribeFromTopic("pre_alerts")
            }
        }

        // The subscribe calls above only queue work. The UI is set without waiting for them to
        // finish.
        setContent {
            App()
        }
    }
}
