/*
 * Renders a login form with username and password fields, checks for blank input on the client,
 * and submits asynchronously to a suspend function the caller supplies. LoginScreen keeps all form
 * state in remembered Compose state. Its local submit() validates the input, raises a submitting
 * flag, launches the callback in the composition's coroutine scope, and shows any non-blank string
 * the callback returns as a message under the fields. LoginField wraps OutlinedTextField with
 * shared styling and routes the keyboard Done action to an optional submit callback. Spacing
 * adapts to the available width and height through BoxWithConstraints, and a preview supplies a
 * callback that returns null.
 */
package com.example.nexusrfid.ui.screens.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.Visibility
import androidx.compose.material.icons.outlined.VisibilityOff
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.nexusrfid.ui.components.ActionButtonPrimary
import com.example.nexusrfid.ui.components.NexusRfidBrandLockup
import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes
import com.example.nexusrfid.ui.theme.AppSpacing
import com.example.nexusrfid.ui.theme.NexusRFIDTheme
import kotlinx.coroutines.launch

/**
 * The screen passes onLoginRequest the trimmed, lowercased login and the trimmed password.
 * Whatever the callback returns becomes the message under the fields, and a null or blank return
 * shows no message.
 */
@Composable
fun LoginScreen(
    onLoginRequest: suspend (login: String, senha: String) -> String?,
    modifier: Modifier = Modifier,
) {
    // Coroutines launched by submit() belong to this scope and are cancelled when LoginScreen
    // leaves the composition.
    val scope = rememberCoroutineScope()
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var passwordVisible by remember { mutableStateOf(false) }
    // Field errors stay hidden until a submit is attempted. Any edit to either field resets this
    // flag, so red borders disappear as soon as the user types.
    var submitAttempted by remember { mutableStateOf(false) }
    // Holds the text returned by the last onLoginRequest call. It is cleared by every edit and at
    // the start of every accepted submit.
    var serverError by remember { mutableStateOf<String?>(null) }
    // Guards against double submission. submit() returns early while this is true, and it is reset
    // only after onLoginRequest returns.
    var isSubmitting by remember { mutableStateOf(false) }

    // Both error flags are recomputed on every recomposition from the raw field values. They can
    // only be true after a submit attempt that found the matching field blank.
    val usernameError = submitAttempted && username.isBlank()
    val passwordError = submitAttempted && password.trim().isBlank()

    // Normalises the input before sending it. For example, a username of "  Admin " is sent as
    // "admin" and a password of " abc " is sent as "abc". Both the Entrar button and the keyboard
    // Done action on the password field call this.
    fun submit() {
        submitAttempted = true
        val normalizedUser = username.trim().lowercase()
        val normalizedPassword = password.trim()
        // submitAttempted is set before this check, so a blank field still shows its error even
        // though nothing is sent. The isSubmitting test drops taps that arrive while a request is
        // pending.
        if (normalizedUser.isBlank() || normalizedPassword.isBlank() || isSubmitting) {
            return
        }
        isSubmitting = true
        // Clears the previous message so that a stale error is not shown while the new attempt
        // runs.
        serverError = null
        // The result is stored only after the suspend call returns. A null result therefore clears
        // the message, and the button label switches back to "Entrar".
        scope.launch {
            val error = onLoginRequest(normalizedUser, normalizedPassword)
            serverError = error
            isSubmitting = false
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.screenBackground),
    ) {
        // Screens shorter than 640dp use tighter values. For example, a maxHeight of 600dp gives
        // 28dp top padding, 24dp section spacing and a 240dp gradient, instead of 52dp, 32dp and
        // 320dp.
        val compactHeight = maxHeight < 640.dp
        // Only the width decides the side padding: under 360dp gives 20dp, otherwise 28dp.
        val horizontalPadding = if (maxWidth < 360.dp) {
            20.dp
        } else {
            28.dp
        }
        val topPadding = if (compactHeight) {
            28.dp
        } else {
            52.dp
        }
        val headerSpacing = if (compactHeight) {
            AppSpacing.md
        } else {
            AppSpacing.lg
        }
        val sectionSpacing = if (compactHeight) 24.dp else 32.dp
        val gradientHeight = if (compactHeight) 240.dp else 320.dp

        // The gradient box is the first child of BoxWithConstraints, so the Column drawn after it
        // sits on top. The gradient stays fixed at the top and does not scroll with the form.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(gradientHeight)
                .align(Alignment.TopCenter)
                .background(
                    brush = Brush.verticalGradient(
                        colors = listOf(
                            AppColors.brandSignalBlue.copy(alpha = 0.08f),
                            Color.Transparent,
                        ),
                    ),
                ),
        )

        // verticalScroll is applied before imePadding and padding, so the insets and padding
        // become part of the scrollable content. When the on-screen keyboard opens, the extra
        // bottom space lets the fields scroll clear of it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = horizontalPadding, vertical = topPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = "PLATAFORMA NEXUS",
                modifier = Modifier
                    .background(
                        color = AppColors.cardSurfaceHighlight,
                        shape = AppShapes.button,
                    )
                    .border(
                        width = 1.dp,
                        color = AppColors.divider,
                        shape = AppShapes.button,
                    )
                    .padding(horizontal = AppSpacing.md, vertical = AppSpacing.xxs),
                color = AppColors.brandSignalBlue,
                style = MaterialTheme.typography.labelLarge,
            )

            Spacer(modifier = Modifier.height(headerSpacing))

            NexusRfidBrandLockup(
                tagline = "Operação segura para leitura e inventário",
            )

            Spacer(modifier = Modifier.height(sectionSpacing))

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .widthIn(max = 320.dp),
                shape = AppShapes.card,
                colors = CardDefaults.cardColors(containerColor = AppColors.cardSurface),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
                border = androidx.compose.foundation.BorderStroke(1.dp, AppColors.accentBorder),
            ) {
                Column(
                    modifier = Modifier.padding(AppSpacing.xl),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.sm),
                ) {
                    Text(
                        text = "ACESSO SEGURO",
                        modifier = Modifier.fillMaxWidth(),
                        color = AppColors.brandSignalBlue,
                        fontSize = 10.sp,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Text(
                        text = "Entrar no Sistema",
                        modifier = Modifier.fillMaxWidth(),
                        color = AppColors.topBarOnBlue,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.headlineSmall,
                    )

                    Spacer(modifier = Modifier.height(AppSpacing.xs))

                    // Typing clears both the attempt flag and the server message, so no error from
                    // an earlier submit stays visible against the new text.
                    LoginField(
                        value = username,
                        onValueChange = {
                            username = it
                            if (submitAttempted) submitAttempted = false
                            serverError = null
                        },
                        placeholder = "Usuário",
                        icon = Icons.Outlined.Person,
                        isError = usernameError,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next,
                    )

                    // Only this field passes onSubmit and uses ImeAction.Done, so pressing Done
                    // here submits the form. The username field uses Next, and LoginField handles
                    // only onDone, so its key never submits.
                    LoginField(
                        value = password,
                        onValueChange = {
                            password = it
                            if (submitAttempted) submitAttempted = false
                            serverError = null
                        },
                        placeholder = "Senha",
                        icon = Icons.Outlined.Lock,
                        isError = passwordError,
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                        visualTransformation = if (passwordVisible) {
                            VisualTransformation.None
                        } else {
                            PasswordVisualTransformation()
                        },
                        trailingIcon = {
                            IconButton(onClick = { passwordVisible = !passwordVisible }) {
                                // The icon shows the action a tap will perform: VisibilityOff
                                // while the password is shown, Visibility while it is masked. The
                                // content description follows the same state.
                                Icon(
                                    imageVector = if (passwordVisible) {
                                        Icons.Outlined.VisibilityOff
                                    } else {
                                        Icons.Outlined.Visibility
                                    },
                                    contentDescription = if (passwordVisible) "Ocultar senha" else "Mostrar senha",
                                    tint = AppColors.textSecondary,
                                )
                            }
                        },
                        onSubmit = { submit() },
                    )

                    // This hint appears only after a submit found a blank field. It disappears on
                    // the next edit because edits reset submitAttempted.
                    if (submitAttempted && (usernameError || passwordError)) {
                        Text(
                            text = "Preencha usuário e senha.",
                            modifier = Modifier.fillMaxWidth(),
                            color = AppColors.textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    // A blank string from onLoginRequest is treated the same as null and displays
                    // nothing.
                    if (!serverError.isNullOrBlank()) {
                        Text(
                            text = serverError.orEmpty(),
                            modifier = Modifier.fillMaxWidth(),
                            color = AppColors.textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    Spacer(modifier = Modifier.height(AppSpacing.md))

                    // The label reads "Entrando..." while a request is pending. The button stays
                    // clickable, and repeat taps are dropped inside submit().
                    ActionButtonPrimary(
                        text = if (isSubmitting) "Entrando..." else "Entrar",
                        onClick = { submit() },
                        modifier = Modifier.height(48.dp),
                    )
                }
            }

        }
    }
}

/**
 * Single-line text field fixed at 54dp high. A null placeholder leaves the placeholder slot empty
 * instead of rendering empty text. The leading icon has no content description because the
 * placeholder names the field.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String?,
    icon: ImageVector,
    isError: Boolean,
    keyboardType: KeyboardType,
    imeAction: ImeAction,
    modifier: Modifier = Modifier,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: @Composable (() -> Unit)? = null,
    onSubmit: (() -> Unit)? = null,
) {
    // keyboardActions handles only onDone. Other IME actions such as Next keep their default
    // behaviour, and Done does nothing when onSubmit is null.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier
            .fillMaxWidth()
            .height(54.dp),
        textStyle = MaterialTheme.typography.bodyMedium,
        placeholder = placeholder?.let { placeholderText ->
            {
                Text(
                    text = placeholderText,
                    color = AppColors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        leadingIcon = {
            Icon(
                imageVector = icon,
                contentDescription = null,
                tint = AppColors.textSecondary,
            )
        },
        trailingIcon = trailingIcon,
        isError = isError,
        visualTransformation = visualTransformation,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction,
        ),
        keyboardActions = KeyboardActions(
            onDone = { onSubmit?.invoke() },
        ),
        singleLine = true,
        shape = AppShapes.input,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = AppColors.textPrimary,
            unfocusedTextColor = AppColors.textPrimary,
            errorTextColor = AppColors.textPrimary,
            focusedContainerColor = AppColors.fieldBackground,
            unfocusedContainerColor = AppColors.fieldBackground,
            disabledContainerColor = AppColors.fieldBackground,
            errorContainerColor = AppColors.fieldBackground,
            focusedBorderColor = AppColors.brandSignalBlue.copy(alpha = 0.44f),
            unfocusedBorderColor = AppColors.divider,
            errorBorderColor = AppColors.primaryActionBlue,
            cursorColor = AppColors.primaryActionBlue,
            focusedLeadingIconColor = AppColors.textSecondary,
            unfocusedLeadingIconColor = AppColors.textSecondary,
            errorLeadingIconColor = AppColors.textSecondary,
        ),
    )
}

/**
 * The preview callback returns null, so pressing Entrar shows no message and the label returns to
 * "Entrar" straight away.
 */
@Preview
@Composable
private fun LoginScreenPreview() {
    NexusRFIDTheme {
        LoginScreen(onLoginRequest = { _, _ -> null })
    }
}
