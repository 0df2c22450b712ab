package com.example.nexusrfid.data.supabase

/**
 * Sesión de Supabase en memoria.
 */
data class SupabaseSession(
    val accessToken: String,
    val refreshToken: String?,
    val userId: String,
    val username: String,
    val email: String? = null,
    /** Epoch ms de expiración del access_token; null si se desconoce. */
    val expiresAtMillis: Long? = null
)
