package com.example.nexusrfid.data.supabase

/**
 * Contexto del operador autenticado: id, permisos, rol, departamento
 * y preferencias del usuario.
 */
data class OperatorContext(
    val operatorId: String,
    val fullName: String,
    val departmentId: String?,
    val role: String,
    val isActive: Boolean,
    val permissions: Set<String>,
    val allowedDepartmentIds: Set<String>,
    val defaultDepartmentId: String?,
    val defaultReaderModel: String?,
    val defaultReaderPower: Int?,
    val soundEnabled: Boolean?,
    val defaultInitialRoute: String?,
    val showAdvancedRfid: Boolean,
    val theme: String?
)
