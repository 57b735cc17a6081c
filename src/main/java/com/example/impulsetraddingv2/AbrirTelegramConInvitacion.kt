package com.example.impulsetraddingv2

import android.content.Context
import android.content.Intent
import android.net.Uri

/** Abre el enlace de invitación al canal VIP de Telegram. */
fun abrirTelegramConInvitacion(context: Context) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.vip_telegram_invite)))
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
