/*
 * Holds one reel's username, image URL, server file name and creation time.
 */
package com.example.impulsetraddingv2.data

data class Reel(
    val id: String = "",
    val username: String = "",
    val imageUrl: String = "",
    val serverFileName: String = "",
    val createdAt: Long = 0L
)
