/*
 * Draws the app's top bar: a full-width blue strip holding a Material3 TopAppBar with an optional
 * uppercase label above the title, an optional navigation button, caller actions, an optional
 * settings button and an optional divider underneath. The file also holds two private Canvas
 * decorations that paint an animated sky into the Box they sit in: a night sky of drifting,
 * twinkling stars over nebula glows, and a morning sky with a sun crossing in an arc and clouds
 * scrolling left. Each decoration drives its motion from a rememberInfiniteTransition and draws
 * from a star or cloud list that is built once with remember. The star list comes from a
 * fixed-seed generator, and the cloud list is hard-coded.
 */
package com.example.nexusrfid.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.nexusrfid.ui.theme.AppColors
import com.example.nexusrfid.ui.theme.AppShapes

import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.random.Random

/**
 * The navigation button, and the 12dp left padding before the title, appear only when
 * onNavigationClick is non-null. The settings button appears only when onSettingsClick is
 * non-null, and it follows any caller actions. AppColors.isDark, not a parameter, picks the dark
 * or light variant of the label style, the label color and the navigation icon tint.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppTopBar(
    title: String,
    onNavigationClick: (() -> Unit)? = null,
    navigationIcon: ImageVector = Icons.Outlined.Menu,
    navigationContentDescription: String? = "Abrir menu",
    eyebrow: String? = "NEXUS RFID",
    navigationIconBackground: Boolean = true,
    showDivider: Boolean = true,
    isDarkMode: Boolean = false,
    onDarkModeToggle: (() -> Unit)? = null,
    onSettingsClick: (() -> Unit)? = null,
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The transparent Surface adds no fill of its own. It sets topBarOnBlue as the default content
    // color for any child that does not give its own color.
    Surface(
        color = Color.Transparent,
        contentColor = AppColors.topBarOnBlue,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The blue fill is painted by this Box, because the TopAppBar's container color is set
            // to transparent below. This lets the blue span the full width behind the whole bar.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppColors.topBarBlue),
                contentAlignment = Alignment.TopStart,
            ) {
                TopAppBar(
                    title = {
                        Column(
                            modifier = Modifier.padding(
                                start = if (onNavigationClick != null) 12.dp else 0.dp,
                                top = 6.dp,
                                bottom = 6.dp
                            ),
                            verticalArrangement = Arrangement.spacedBy(2.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            // isNullOrBlank drops the label for null, empty or whitespace-only
                            // text, which leaves only the title. It also smart-casts eyebrow to a
                            // non-null String for the uppercase call.
                            if (!eyebrow.isNullOrBlank()) {
                                // The label is forced to 10sp and a single line, and it is cut
                                // with an ellipsis when it is too long. Its text is always shown
                                // in uppercase, whatever case the caller passes.
                                Text(
                                    text = eyebrow.uppercase(),
                                    style = MaterialTheme.typography.labelLarge.let { base ->
                                        if (AppColors.isDark) {
                                            // In dark mode the labelLarge style is used unchanged,
                                            // with no shadow.
                                            base
                                        } else {
                                            // In light mode a faint white glow is added under the
                                            // label. It is offset 1.5 px down with a 10 px blur,
                                            // since Shadow takes pixels, not dp.
                                            base.copy(
                                                shadow = Shadow(
                                                    color = Color.White.copy(alpha = 0.42f),
                                                    offset = Offset(0f, 1.5f),
                                                    blurRadius = 10f,
                                                )
                                            )
                                        }
                                    },
                                    color = if (AppColors.isDark) {
                                        // The dark-mode label color is slightly transparent, while
                                        // the light-mode color below is opaque.
                                        AppColors.brandBlue300.copy(alpha = 0.92f)
                                    } else {
                                        AppColors.brandSignalBlue
                                    },
                                    fontSize = 10.sp,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                            // The title is limited to one line with an ellipsis, so a long title
                            // never wraps the bar onto a second row.
                            Text(
                                text = title,
                                style = MaterialTheme.typography.titleMedium,
                                color = AppColors.topBarOnBlue,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    },
                    navigationIcon = {
                        if (onNavigationClick != null) {
                            // The button stays 44dp whether or not navigationIconBackground is
                            // set. When the flag is false, the fill is transparent and the border
                            // width is zero, so only the look changes, not the tap area.
                            IconButton(
                                onClick = onNavigationClick,
                                modifier = Modifier
                                    .size(44.dp)
                                    .background(
                                        if (navigationIconBackground) AppColors.cardSurface.copy(alpha = 0.74f) else Color.Transparent,
                                        shape = AppShapes.input
                                    )
                                    .border(
                                        width = if (navigationIconBackground) 0.5.dp else 0.dp,
                                        color = if (navigationIconBackground) AppColors.accentBorder else Color.Transparent,
                                        shape = AppShapes.input
                                    )
                            ) {
                                // This tint is set on the Icon itself, so it takes precedence over
                                // the navigationIconContentColor given in the bar colors below.
                                androidx.compose.material3.Icon(
                                    imageVector = navigationIcon,
                                    contentDescription = navigationContentDescription,
                                    tint = if (AppColors.isDark) AppColors.starlight else AppColors.brandSignalBlue,
                                )
                            }
                        }
                    },
                    actions = {
                        androidx.compose.foundation.layout.Row(
                            modifier = Modifier.padding(end = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                        ) {
                            // Caller actions are laid out first, so the settings button, when
                            // present, is always the rightmost item, with 8dp gaps between items.
                            actions()
                            if (onSettingsClick != null) {
                                // Unlike the navigation button, this button always has the card
                                // fill and the 0.5dp accent border.
                                IconButton(
                                    onClick = onSettingsClick,
                                    modifier = Modifier
                                        .size(44.dp)
                                        .background(AppColors.cardSurface.copy(alpha = 0.74f), shape = AppShapes.input)
                                        .border(0.5.dp, AppColors.accentBorder, shape = AppShapes.input)
                                ) {
                                    // The accessibility label is a fixed string here and cannot be
                                    // changed through a parameter.
                                    androidx.compose.material3.Icon(
                                        imageVector = Icons.Outlined.Settings,
                                        contentDescription = "Configurações",
                                        tint = AppColors.brandSignalBlue,
                                    )
                                }
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        navigationIconContentColor = AppColors.brandSignalBlue,
                        titleContentColor = AppColors.topBarOnBlue,
                        actionIconContentColor = AppColors.topBarOnBlue,
                    ),
                )
            }

            // The divider sits below the blue Box, not inside it, so it is drawn under the bar as
            // a 1dp accentBorder line.
            if (showDivider) {
                HorizontalDivider(
                    thickness = 1.dp,
                    color = AppColors.accentBorder,
                )
            }
        }
    }
}

/**
 * As a BoxScope extension, it can use matchParentSize to cover the enclosing Box without changing
 * how that Box is measured. Each frame it paints three nebula glows first and then every star, so
 * the stars sit on top.
 */
@Composable
private fun BoxScope.NightSkyDecoration() {
    // One transition runs two independent clocks. Drift goes from 0 to 1 over 52 s to move the
    // stars sideways, and twinkle goes from 0 to 1 over 6.8 s to drive brightness. Both restart at
    // 0 when they end.
    val transition = rememberInfiniteTransition(label = "night-sky")
    val drift by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 52000,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "star-drift",
    )
    val twinkle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 6800,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "star-twinkle",
    )
    // The 340 stars (220 main plus 120 faint) are built once per composition, not on every frame.
    // Because the seed is fixed, the layout is the same each time.
    val stars = remember { buildNightSkyStars() }

    Canvas(
        modifier = Modifier
            .matchParentSize()
            .clip(AppShapes.modal),
    ) {
        // Each glow is a radial gradient over the whole rect that fades to transparent at its
        // radius. The centers and radii are fractions of the canvas, so the glows scale with the
        // bar.
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(NightNebulaBlue.copy(alpha = 0.18f), Color.Transparent),
                center = Offset(size.width * 0.28f, size.height * 0.18f),
                radius = size.width * 0.34f,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(NightNebulaMist.copy(alpha = 0.16f), Color.Transparent),
                center = Offset(size.width * 0.48f, size.height * 0.50f),
                radius = size.width * 0.42f,
            ),
        )
        drawRect(
            brush = Brush.radialGradient(
                colors = listOf(NightNebulaViolet.copy(alpha = 0.12f), Color.Transparent),
                center = Offset(size.width * 0.82f, size.height * 0.46f),
                radius = size.width * 0.26f,
            ),
        )

        // Star size is scaled by the shorter side, which is the height for a wide bar. For
        // example, on a 400×64 canvas a radiusFactor of 0.005 gives a radius of 0.32 px.
        val scale = size.minDimension
        // twinklePhase runs from 0 to 2π over each 6.8 s twinkle cycle, so a star with
        // twinkleSpeed 1 completes exactly one sine period per cycle.
        val twinklePhase = twinkle * (2f * Math.PI.toFloat())
        stars.forEach { star ->
            val radius = scale * star.radiusFactor
            // The star moves right by speed × drift canvas widths and wraps using modulo 1. For
            // example, x = 0.95 with speed 0.1 at drift 0.8 gives 1.03 % 1 = 0.03, which places
            // the star at the left edge.
            val x = (((star.x + (drift * star.speed)) % 1f) * size.width)
            val y = star.y * size.height
            // Each sine is mapped from the range −1..1 to the range 0..1. The second wave runs
            // 2.15 times faster with a scaled phase, so the two waves rarely peak together and the
            // flicker looks irregular.
            val twinkleA = ((sin((star.twinkleSpeed * twinklePhase) + star.twinkleOffset) + 1f) * 0.5f)
            val twinkleB = ((sin((star.twinkleSpeed * 2.15f * twinklePhase) + (star.twinkleOffset * 1.7f)) + 1f) * 0.5f)
            // The weights bound the factor between 0.42 (both waves at 0) and 1.0 (0.42 + 0.38 +
            // 0.20). A star therefore never dims below 42% of its base alpha.
            val twinkleFactor = (0.42f + (twinkleA * 0.38f) + (twinkleB * 0.20f))
            val flicker = twinkleFactor
            val starAlpha = star.alpha * flicker
            drawStarAt(
                star = star,
                x = x,
                y = y,
                radius = radius,
                alpha = starAlpha,
                tint = star.tint,
            )
            // Repeat stars near the right edge on the left so the drift wraps seamlessly.
            if (x > size.width - (radius * 3f)) {
                // For example, with width 400, x = 398 and radius 1, the check 398 > 397 passes,
                // so a second copy is drawn at x = −2. That copy shows the halo and spikes that
                // would otherwise be cut off past the right edge.
                drawStarAt(
                    star = star,
                    x = x - size.width,
                    y = y,
                    radius = radius,
                    alpha = starAlpha,
                    tint = star.tint,
                )
            }
        }
    }
}

/**
 * Three clocks drive this sky. The cloud drift runs once per MorningCloudLoopDurationMs, and the
 * sun crosses the sky in 72 s. The shimmer uses Reverse mode over 12 s, so the glow swells and
 * fades smoothly instead of snapping back.
 */
@Composable
private fun BoxScope.MorningSkyDecoration() {
    val transition = rememberInfiniteTransition(label = "morning-sky")
    // The drift runs from 0 to MorningCloudLoopSpan, so each restart shifts every cloud by exactly
    // one span. The copies drawn one span to either side below make that shift invisible.
    val cloudDrift by transition.animateFloat(
        initialValue = 0f,
        targetValue = MorningCloudLoopSpan,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = MorningCloudLoopDurationMs,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "cloud-drift",
    )
    val sunJourney by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 72000,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "sun-journey",
    )
    val shimmer by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 12000,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "sun-shimmer",
    )
    val clouds = remember { buildMorningClouds() }

    Canvas(
        modifier = Modifier
            .matchParentSize()
            .clip(AppShapes.modal),
    ) {
        val minDimension = size.minDimension
        val sunPathValue = sunJourney
        // The sun travels from 0.08 widths left of the canvas to 0.08 widths past the right edge,
        // so it enters and leaves fully hidden. At sunJourney = 0.5, sunX = 0.5 × width.
        val sunX = size.width * (-0.08f + (sunPathValue * 1.16f))
        // sin(π·t) rises from 0 to 1 and falls back to 0 over one journey. This lifts sunY from
        // 0.30 × height at the edges to 0.20 × height at the midpoint.
        val sunArc = sin(sunPathValue * Math.PI).toFloat()
        val sunY = size.height * (0.30f - (sunArc * 0.10f))
        // glowPulse moves between 0.88 and 1.04 and scales every glow and ray alpha below. The sun
        // core and the white highlight do not use it.
        val glowPulse = 0.88f + (shimmer * 0.16f)

        // The beam is a curved wedge from just below the sun down to 96% of the height. It widens
        // from 0.14 × minDimension at the top to 0.48 × minDimension at the base, and its base
        // extends farther to the right than to the left.
        val lightBeam = Path().apply {
            moveTo(sunX - (minDimension * 0.07f), sunY + (minDimension * 0.02f))
            quadraticTo(
                sunX - (minDimension * 0.18f),
                sunY + (minDimension * 0.24f),
                sunX - (minDimension * 0.22f),
                size.height * 0.96f,
            )
            lineTo(sunX + (minDimension * 0.26f), size.height * 0.96f)
            quadraticTo(
                sunX + (minDimension * 0.22f),
                sunY + (minDimension * 0.24f),
                sunX + (minDimension * 0.07f),
                sunY + (minDimension * 0.02f),
            )
            close()
        }
        // A vertical gradient from sunY to the bottom fades the beam from its peak alpha to
        // transparent near the bottom edge.
        drawPath(
            path = lightBeam,
            brush = Brush.verticalGradient(
                colors = listOf(
                    MorningSunLightBeam.copy(alpha = 0.22f * glowPulse),
                    MorningSunLightBeam.copy(alpha = 0.10f * glowPulse),
                    Color.Transparent,
                ),
                startY = sunY,
                endY = size.height,
            ),
        )
        // The brush radius matches the circle radius, so the glow fades to zero exactly at the
        // circle's edge with no hard rim.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(MorningSunGlow.copy(alpha = 0.28f * glowPulse), Color.Transparent),
                center = Offset(sunX, sunY),
                radius = minDimension * 0.42f,
            ),
            radius = minDimension * 0.42f,
            center = Offset(sunX, sunY),
        )

        // Ten rays sit 36° apart. Shimmer rotates them by at most 0.12 rad. Even-numbered rays are
        // longer (0.06 versus 0.044 of minDimension), which alternates long and short rays.
        repeat(10) { index ->
            val angle = ((index / 10f) * 2f * Math.PI + (shimmer * 0.12f)).toFloat()
            // The inner radius equals the edge disc radius drawn below, so each ray starts on the
            // sun's rim.
            val innerRadius = minDimension * 0.086f
            val outerRadius = innerRadius + (if (index % 2 == 0) minDimension * 0.06f else minDimension * 0.044f)
            drawLine(
                color = MorningSunRay.copy(alpha = 0.42f * glowPulse),
                start = Offset(sunX + (cos(angle) * innerRadius), sunY + (sin(angle) * innerRadius)),
                end = Offset(sunX + (cos(angle) * outerRadius), sunY + (sin(angle) * outerRadius)),
                strokeWidth = minDimension * 0.008f,
                cap = StrokeCap.Round,
            )
        }

        drawCircle(
            color = MorningSunEdge.copy(alpha = 0.34f * glowPulse),
            radius = minDimension * 0.086f,
            center = Offset(sunX, sunY),
        )
        // The core gradient reaches out to 0.11 × minDimension, which is past the 0.086 edge disc,
        // so the bright center blends softly into the rim.
        drawCircle(
            brush = Brush.radialGradient(
                colors = listOf(
                    MorningSunCore.copy(alpha = 0.92f),
                    MorningSunHalo.copy(alpha = 0.80f),
                    Color.Transparent,
                ),
                center = Offset(sunX, sunY),
                radius = minDimension * 0.11f,
            ),
            radius = minDimension * 0.11f,
            center = Offset(sunX, sunY),
        )
        // A small white spot offset up and to the left gives the sun a fixed highlight that does
        // not pulse.
        drawCircle(
            color = Color.White.copy(alpha = 0.32f),
            radius = minDimension * 0.024f,
            center = Offset(sunX - (minDimension * 0.026f), sunY - (minDimension * 0.026f)),
        )

        clouds.forEach { cloud ->
            val cloudWidth = size.width * cloud.widthFactor
            // As the drift grows, clouds move left. Subtracting 0.58 × cloudWidth shifts each
            // cloud left of its anchor. For example, on a 400 px canvas a cloud at x = 0.46 with
            // widthFactor 0.22 is 88 px wide and starts at 184 − 51.04 = 132.96 at drift 0.
            val baseX = ((cloud.x - cloudDrift) * size.width) - (cloudWidth * 0.58f)
            // Each cloud bobs vertically by at most 0.0035 × minDimension. The phase is offset by
            // its x value, so neighboring clouds do not bob in step.
            val baseY = size.height * cloud.y + (sin((cloudDrift * 0.55f) + (cloud.x * Math.PI).toFloat()) * minDimension * 0.0035f)
            // Each cloud is drawn one loop span to either side so the drift wraps without gaps.
            listOf(-MorningCloudLoopSpan * size.width, 0f, MorningCloudLoopSpan * size.width).forEach { wrapOffset ->
                val drawX = baseX + wrapOffset
                // A copy is skipped unless its left edge lies between −1.2 × cloudWidth and width
                // + cloudWidth. The drawn puffs reach only about 0.05 × width past either end, so
                // partly visible clouds are still drawn.
                if (drawX > -cloudWidth * 1.2f && drawX < size.width + cloudWidth) {
                    drawCloudAt(
                        x = drawX,
                        y = baseY,
                        width = cloudWidth,
                        alpha = cloud.alpha,
                    )
                }
            }
        }
    }
}

/**
 * The star is built in layers: an optional soft halo, optional cross spikes, optional diagonal
 * spikes, a tinted disc at 80% of the radius, and a white core. Radii are in pixels, so the 1.4
 * and 1.9 thresholds depend on canvas size as well as on the star.
 */
private fun DrawScope.drawStarAt(
    star: NightSkyStar,
    x: Float,
    y: Float,
    radius: Float,
    alpha: Float,
    tint: Color,
) {
    val center = Offset(x, y)

    // Only stars with a radius of at least 1.4 px get the faint halo, at 2.4 times their radius
    // and 10% of their alpha.
    if (radius >= 1.4f) {
        drawCircle(
            color = tint.copy(alpha = (alpha * 0.10f)),
            radius = radius * 2.4f,
            center = center,
        )
    }

    // A spikeAlpha of 0 turns spikes off completely. The generator gives that value to every star
    // outside the two brightest tiers.
    if (star.spikeAlpha > 0f) {
        val spikeLength = radius * star.spikeLengthFactor
        // The thickness is clamped to at least 0.7 px so that thin spikes on small stars do not
        // drop below one visible stroke.
        val spikeThickness = max(radius * 0.22f, 0.7f)
        drawLine(
            color = Color.White.copy(alpha = alpha * star.spikeAlpha),
            start = Offset(x - spikeLength, y),
            end = Offset(x + spikeLength, y),
            strokeWidth = spikeThickness,
            cap = StrokeCap.Round,
        )
        drawLine(
            color = Color.White.copy(alpha = alpha * star.spikeAlpha),
            start = Offset(x, y - spikeLength),
            end = Offset(x, y + spikeLength),
            strokeWidth = spikeThickness,
            cap = StrokeCap.Round,
        )

        // Diagonal spikes are drawn only on stars with a radius of at least 1.9 px. They have 58%
        // of the length, 48% of the alpha and 72% of the thickness of the cross spikes.
        if (radius >= 1.9f) {
            val diagonalLength = spikeLength * 0.58f
            drawLine(
                color = Color.White.copy(alpha = alpha * star.spikeAlpha * 0.48f),
                start = Offset(x - diagonalLength, y - diagonalLength),
                end = Offset(x + diagonalLength, y + diagonalLength),
                strokeWidth = spikeThickness * 0.72f,
                cap = StrokeCap.Round,
            )
            drawLine(
                color = Color.White.copy(alpha = alpha * star.spikeAlpha * 0.48f),
                start = Offset(x - diagonalLength, y + diagonalLength),
                end = Offset(x + diagonalLength, y - diagonalLength),
                strokeWidth = spikeThickness * 0.72f,
                cap = StrokeCap.Round,
            )
        }
    }

    drawCircle(
        color = tint.copy(alpha = alpha * 0.94f),
        radius = radius * 0.80f,
        center = center,
    )

    // The core radius is clamped to at least 0.62 px, so even a star whose scaled radius is far
    // below one pixel still shows a dot.
    drawCircle(
        color = Color.White.copy(alpha = alpha * star.coreAlpha),
        radius = max(radius * star.coreRadiusFactor, 0.62f),
        center = center,
    )
}

/**
 * Cloud height is always 0.32 × width. For example, a width of 88 gives a height of 28.16 and puts
 * baseY 13.5 px below y. Later shapes paint over earlier ones: shadow bar, body bar, highlight
 * strip, then four puffs from left to right.
 */
private fun DrawScope.drawCloudAt(
    x: Float,
    y: Float,
    width: Float,
    alpha: Float,
) {
    val height = width * 0.32f
    // Alpha is not applied as transparency here. It only chooses the color set: above 0.82 the
    // brighter body and highlight colors are used. Four of the ten built clouds (0.84, 0.86, 0.88,
    // 0.92) meet that bar.
    val body = if (alpha > 0.82f) MorningCloudWarmBright else MorningCloudWarm
    val highlight = if (alpha > 0.82f) MorningCloudWhiteBright else MorningCloudWhite
    val baseY = y + (height * 0.48f)

    drawRoundRect(
        color = MorningCloudShadow,
        topLeft = Offset(x + (width * 0.2f), baseY - (height * 0.04f)),
        size = androidx.compose.ui.geometry.Size(width * 0.60f, height * 0.36f),
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(height * 0.28f, height * 0.28f),
    )
    drawRoundRect(
        color = body,
        topLeft = Offset(x + (width * 0.16f), baseY - (height * 0.16f)),
        size = androidx.compose.ui.geometry.Size(width * 0.68f, height * 0.4f),
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(height * 0.30f, height * 0.30f),
    )
    drawRoundRect(
        color = MorningCloudHighlight,
        topLeft = Offset(x + (width * 0.22f), baseY - (height * 0.12f)),
        size = androidx.compose.ui.geometry.Size(width * 0.52f, height * 0.14f),
        cornerRadius = androidx.compose.ui.geometry.CornerRadius(height * 0.12f, height * 0.12f),
    )

    drawCircle(
        color = highlight,
        radius = height * 0.60f,
        center = Offset(x + (width * 0.24f), baseY + (height * 0.02f)),
    )
    drawCircle(
        color = highlight,
        radius = height * 0.80f,
        center = Offset(x + (width * 0.48f), baseY - (height * 0.10f)),
    )
    drawCircle(
        color = body,
        radius = height * 0.72f,
        center = Offset(x + (width * 0.72f), baseY),
    )
    drawCircle(
        color = highlight,
        radius = height * 0.54f,
        center = Offset(x + (width * 0.88f), baseY + (height * 0.06f)),
    )
}

/**
 * Cloud x values are in canvas widths and run past 1 across the 3.4-width loop. Neighbors are 0.28
 * to 0.38 widths apart, including the gap across the wrap from 3.16 to 3.50, so the spacing stays
 * even when the loop repeats.
 */
private fun buildMorningClouds(): List<MorningCloud> = listOf(
    MorningCloud(x = 0.10f, y = 0.18f, widthFactor = 0.18f, alpha = 0.76f),
    MorningCloud(x = 0.46f, y = 0.34f, widthFactor = 0.22f, alpha = 0.88f),
    MorningCloud(x = 0.82f, y = 0.16f, widthFactor = 0.15f, alpha = 0.70f),
    MorningCloud(x = 1.16f, y = 0.30f, widthFactor = 0.19f, alpha = 0.84f),
    MorningCloud(x = 1.52f, y = 0.22f, widthFactor = 0.16f, alpha = 0.72f),
    MorningCloud(x = 1.90f, y = 0.38f, widthFactor = 0.24f, alpha = 0.92f),
    MorningCloud(x = 2.18f, y = 0.20f, widthFactor = 0.17f, alpha = 0.78f),
    MorningCloud(x = 2.52f, y = 0.31f, widthFactor = 0.20f, alpha = 0.86f),
    MorningCloud(x = 2.88f, y = 0.14f, widthFactor = 0.14f, alpha = 0.74f),
    MorningCloud(x = 3.16f, y = 0.26f, widthFactor = 0.18f, alpha = 0.80f),
)

/**
 * With the fixed seed, every call returns the same stars. The order and number of nextFloat and
 * nextInt calls decide every value, so adding, removing or reordering a call, including the ones
 * inside the when branches, reshuffles all the stars after it.
 */
private fun buildNightSkyStars(): List<NightSkyStar> {
    val random = Random(80226)
    return buildList {
        repeat(220) {
            // Every fourth main star (index % 4 == 0) goes into the high band at 0.04 to 0.24 of
            // the height. The other three quarters fill the band at 0.34 to 0.70.
            val inHorizon = it % 4 != 0
            val y = if (inHorizon) {
                0.34f + (random.nextFloat() * 0.36f)
            } else {
                0.04f + (random.nextFloat() * 0.20f)
            }

            // One sparkle draw sets the tier for all of a star's properties. Values above 0.985
            // (about 1.5%) make large spiked stars, values above 0.93 (about 5.5%) make medium
            // spiked stars, and the rest are small stars without spikes.
            val sparkle = random.nextFloat()
            val radiusFactor = when {
                sparkle > 0.985f -> 0.016f + (random.nextFloat() * 0.006f)
                sparkle > 0.93f -> 0.009f + (random.nextFloat() * 0.004f)
                else -> 0.0028f + (random.nextFloat() * 0.0038f)
            }
            val alpha = when {
                sparkle > 0.985f -> 0.95f
                sparkle > 0.93f -> 0.82f
                else -> 0.28f + (random.nextFloat() * 0.42f)
            }

            add(
                NightSkyStar(
                    x = random.nextFloat(),
                    y = y,
                    radiusFactor = radiusFactor,
                    alpha = alpha,
                    speed = 0.04f + (random.nextFloat() * 0.12f),
                    twinkleOffset = random.nextFloat() * (2f * Math.PI.toFloat()),
                    tint = NightStarPalette[random.nextInt(NightStarPalette.size)],
                    twinkleSpeed = 0.86f + (random.nextFloat() * 0.78f),
                    spikeAlpha = when {
                        sparkle > 0.985f -> 0.58f
                        sparkle > 0.93f -> 0.34f
                        else -> 0f
                    },
                    spikeLengthFactor = when {
                        sparkle > 0.985f -> 6.8f + (random.nextFloat() * 1.6f)
                        sparkle > 0.93f -> 4.6f + (random.nextFloat() * 1.2f)
                        else -> 0f
                    },
                    coreAlpha = when {
                        sparkle > 0.985f -> 0.98f
                        sparkle > 0.93f -> 0.90f
                        else -> 0.76f + (random.nextFloat() * 0.12f)
                    },
                    coreRadiusFactor = when {
                        sparkle > 0.985f -> 0.40f
                        sparkle > 0.93f -> 0.34f
                        else -> 0.28f + (random.nextFloat() * 0.06f)
                    },
                )
            )
        }

        // The 120 faint stars sit in the band at 0.30 to 0.72 of the height. They are tiny and
        // dim, drift more slowly than the main stars, share one tint and never get spikes.
        repeat(120) {
            add(
                NightSkyStar(
                    x = random.nextFloat(),
                    y = 0.30f + (random.nextFloat() * 0.42f),
                    radiusFactor = 0.0012f + (random.nextFloat() * 0.0015f),
                    alpha = 0.10f + (random.nextFloat() * 0.18f),
                    speed = 0.02f + (random.nextFloat() * 0.06f),
                    twinkleOffset = random.nextFloat() * (2f * Math.PI.toFloat()),
                    tint = NightMicroStar,
                    twinkleSpeed = 1.1f + (random.nextFloat() * 0.9f),
                    spikeAlpha = 0f,
                    spikeLengthFactor = 0f,
                    coreAlpha = 0.72f,
                    coreRadiusFactor = 0.24f,
                )
            )
        }
    }
}

/**
 * x and y are fractions of the canvas width and height. radiusFactor is a fraction of the shorter
 * side. speed is the fraction of the width traveled per 52 s drift cycle. twinkleOffset is a phase
 * in radians. A spike value of 0 means the star has no spikes.
 */
private data class NightSkyStar(
    val x: Float,
    val y: Float,
    val radiusFactor: Float,
    val alpha: Float,
    val speed: Float,
    val twinkleOffset: Float,
    val tint: Color,
    val twinkleSpeed: Float,
    val spikeAlpha: Float,
    val spikeLengthFactor: Float,
    val coreAlpha: Float,
    val coreRadiusFactor: Float,
)

/**
 * x is measured in canvas widths and may exceed 1 within the loop span. y is a fraction of the
 * height, and widthFactor is a fraction of the canvas width. alpha only chooses the cloud's color
 * set.
 */
private data class MorningCloud(
    val x: Float,
    val y: Float,
    val widthFactor: Float,
    val alpha: Float,
)

/**
 * Each main star picks one of these tints at random, and the choice is fixed by the seeded
 * generator.
 */
private val NightStarPalette = listOf(
    Color(0xFFF7FAFF),
    Color(0xFFDCE6FF),
    Color(0xFFB8C7FF),
    Color(0xFFA6B7FF),
    Color(0xFFFFE2BC),
)

private val NightMicroStar = Color(0xFFEFF4FF)
private val NightNebulaBlue = Color(0xFF243A78)
private val NightNebulaMist = Color(0xFF7D8FB8)
private val NightNebulaViolet = Color(0xFF3E2F63)
private val MorningSkyTop = Color(0xFF7FC9FF)
private val MorningSkyMid = Color(0xFFB5E2FF)
private val MorningSkyHorizon = Color(0xFFF2FBFF)
private val MorningBrandTitleBlue = Color(0xFF0A67BE)
private val MorningSunCore = Color(0xFFFFDF70)
private val MorningSunHalo = Color(0xFFFFF1B5)
private val MorningSunGlow = Color(0xFFFFD36B)
private val MorningSunEdge = Color(0xFFFFF3AE)
private val MorningSunRay = Color(0xFFFFF7C8)
private val MorningSunLightBeam = Color(0xFFFFF3BE)
private val MorningCloudWhite = Color(0xFFFDFEFF)
private val MorningCloudWhiteBright = Color(0xFFFFFFFF)
private val MorningCloudWarm = Color(0xFFF7FBFF)
private val MorningCloudWarmBright = Color(0xFFFBFDFF)
private val MorningCloudHighlight = Color(0xFFF3F8FF)
private val MorningCloudShadow = Color(0xFFD8EAF8)

/**
 * The cloud pattern repeats every this many canvas widths. It must stay above the largest cloud x
 * (3.16) so that clouds do not overlap their own wrapped copies.
 */
private const val MorningCloudLoopSpan = 3.4f
/**
 * One span every 228 s is about 0.0149 widths per second. On a 400 px wide bar, that is roughly 6
 * px per second of leftward cloud motion.
 */
private const val MorningCloudLoopDurationMs = 228_000
