package com.example.nexusrfid.data.supabase

import java.util.UUID

/**
 * Stand-in for the Supabase sign-in service, which can't be reached here: it checks a user and password
 * pair against the small operator list below and hands back an in-memory session, or the error text the
 * login form shows.
 */
object SupabaseAuthService {
    private data class Operator(val userId: String, val username: String, val password: String, val email: String)

    private val operators = listOf(
        Operator("op-001", "operador", "nexus123", "operador@nexus.local"),
        Operator("op-002", "supervisor", "rfid2024", "supervisor@nexus.local")
    )

    private const val SessionLengthMillis = 60 * 60 * 1000L

    fun signIn(username: String, password: String): Result<SupabaseSession> {
        val operator = operators.firstOrNull { it.username == username && it.password == password }
            ?: return Result.failure(IllegalArgumentException("Usuário ou senha inválidos."))
        return Result.success(
            SupabaseSession(
                accessToken = UUID.randomUUID().toString(),
                refreshToken = UUID.randomUUID().toString(),
                userId = operator.userId,
                username = operator.username,
                email = operator.email,
                expiresAtMillis = System.currentTimeMillis() + SessionLengthMillis
            )
        )
    }
}
