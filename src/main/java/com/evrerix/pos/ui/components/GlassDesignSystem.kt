/*
 * Builds a glass-styled set of Compose pieces for a point-of-sale screen: a reusable drawing
 * modifier, a panel, a button and a product card. The colours derive from one accent through
 * rememberBubbleGlassColors. That palette must be supplied through LocalBubbleGlassColors above
 * any panel, button or card, because each one reads it while composing. Every component paints its
 * look with glassEffect. The button and the card feed one MutableInteractionSource into their
 * click handling, so its press state drives both the shrink animation and the tint swap, and
 * haptic feedback fires before the caller's click handler.
 */
package com.evrerix.pos.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale

/**
 * Corner radii used as defaults by the components below, so panels get the larger rounding and
 * buttons and cards the smaller.
 */
object GlassTokens {
    val cornerLarge = 24.dp
    val cornerMedium = 16.dp
}

/**
 * Marked immutable so Compose can skip recomposing readers when an equal palette is supplied
 * again.
 */
@Immutable
data class BubbleGlassColors(
    val accent: Color,
    val pressedAccent: Color,
    val pressedMenuTint: Color,
    val glassTint: Color,
    val glowTint: Color,
    val tabTint: Color
)

/**
 * Has no fallback value, so composing any component without a provider fails with this error;
 * being static, a new value recomposes the whole provided subtree.
 */
val LocalBubbleGlassColors = staticCompositionLocalOf<BubbleGlassColors> {
    error("No BubbleGlassColors provided")
}

@Composable
fun rememberBubbleGlassColors(accentColor: Color, glowIntensity: Float): BubbleGlassColors {
    // Keyed on both inputs, so the palette is rebuilt only when the accent or the intensity
    // changes. For example, an intensity of 0.5 gives glowTint an alpha of 0.2.
    return remember(accentColor, glowIntensity) {
        BubbleGlassColors(
            accent = accentColor,
            pressedAccent = accentColor
                .copy(alpha = 0.8f)
                .compositeOver(Color.White.copy(alpha = 0.4f)),
            pressedMenuTint = accentColor
                .copy(alpha = 0.8f)
                .compositeOver(Color.Black.copy(alpha = 0.3f)),
            glassTint = accentColor.copy(alpha = 0.6f),
            glowTint = accentColor.copy(alpha = glowIntensity * 0.4f),
            tabTint = accentColor.copy(alpha = 0.12f)
        )
    }
}

/**
 * The chained parameters are aliases: tint defaults to color, tintColor to tint, tintAlpha to
 * alpha to opacity, and radius to cornerRadius. Only the last name in each chain reaches the
 * drawing, so it overrides the earlier names. It draws behind the content and does not clip it.
 */
fun Modifier.glassEffect(
    color: Color = Color.White,
    opacity: Float = 0.2f,
    cornerRadius: Dp = GlassTokens.cornerMedium,
    borderAlpha: Float = 0.3f,
    showHighlight: Boolean = true,
    accentColor: Color? = null,
    tint: Color = color,
    tintColor: Color = tint,
    alpha: Float = opacity,
    tintAlpha: Float = alpha,
    radius: Dp = cornerRadius
) = this.drawBehind {
    val r = radius.toPx()
    // A non-null accent replaces the tint colour for the fill outright, keeping the same alpha.
    drawRoundRect(color = accentColor?.copy(alpha = tintAlpha) ?: tintColor.copy(alpha = tintAlpha), cornerRadius = CornerRadius(r))
    // Sheen layered over the fill, going from faint white at the top, through clear, to faint
    // black at the bottom.
    drawRoundRect(brush = Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.12f), Color.Transparent, Color.Black.copy(alpha = 0.12f))), cornerRadius = CornerRadius(r))
    
    // An accented edge is boosted by 1.8; for example, a borderAlpha of 0.4 becomes 0.72.
    val edgeAlpha = if (accentColor != null) borderAlpha * 1.8f else borderAlpha
    val edgeColor = accentColor ?: Color.White
    
    // The border fades diagonally from the top-left to the bottom-right: full edge alpha, then 40%
    // of it, then black at 30%.
    drawRoundRect(brush = Brush.linearGradient(listOf(edgeColor.copy(alpha = edgeAlpha), edgeColor.copy(alpha = edgeAlpha * 0.4f), Color.Black.copy(alpha = edgeAlpha * 0.3f)), start = Offset.Zero, end = Offset(size.width, size.height)), cornerRadius = CornerRadius(r), style = Stroke(1.2.dp.toPx()))
    
    if (showHighlight) {
        // Inset by the corner radius at each end so the highlight stays on the straight part of
        // the top edge.
        drawLine(
            color = edgeColor.copy(alpha = edgeAlpha),
            start = Offset(r, 0.6.dp.toPx()),
            end = Offset(size.width - r, 0.6.dp.toPx()),
            strokeWidth = 1.2.dp.toPx()
        )
    }
}

/**
 * Only tintColor, tintAlpha, shape and borderAlpha reach the drawing. When the tint is exactly
 * white, the panel takes the palette's glassTint as its accent, so default panels follow the theme
 * accent. Any other tint is drawn as given.
 */
@Composable
fun GlassPanel(
    modifier: Modifier = Modifier, color: Color = Color.White, opacity: Float = 0.55f, cornerRadius: Dp = GlassTokens.cornerLarge,
    tint: Color = color, tintColor: Color = tint, alpha: Float = opacity, baseOpacity: Float = alpha, tintAlpha: Float = baseOpacity,
    blur: Dp = 0.dp, borderAlpha: Float = 0.3f, shape: Dp = cornerRadius,
    content: @Composable BoxScope.() -> Unit
) {
    val glassColors = LocalBubbleGlassColors.current
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(shape))
            .glassEffect(tintColor, tintAlpha, shape, borderAlpha, accentColor = if (tintColor == Color.White) glassColors.glassTint else null),
        contentAlignment = Alignment.Center,
        content = content
    )
}

/**
 * The accentColor parameter defaults through containerColor, tintColor and tint back to color,
 * which starts as the theme primary.
 */
@Composable
fun GlassButton(
    onClick: () -> Unit, modifier: Modifier = Modifier, color: Color = MaterialTheme.colorScheme.primary, enabled: Boolean = true, cornerRadius: Dp = GlassTokens.cornerMedium,
    tint: Color = color, tintColor: Color = tint, containerColor: Color = tintColor, accentColor: Color = containerColor, isActive: Boolean = true,
    content: @Composable RowScope.() -> Unit
) {
    val haptic = LocalHapticFeedback.current
    val glassColors = LocalBubbleGlassColors.current
    // The same source is handed to the Surface, so its press events drive the scale and brightness
    // animations.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    
    val scale by animateFloatAsState(if (isPressed) 0.95f else 1f, label = "Scale")
    val pressedBrightness by animateFloatAsState(if (isPressed) 0.15f else 0f, label = "Brightness")

    // Keyed on haptic and onClick, so the wrapper lambda stays the same across recompositions
    // until either one changes.
    val handleClick = remember(haptic, onClick) {
        {
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
            onClick()
        }
    }

    // The Surface is transparent and only supplies the click, the shape and the enabled state; all
    // the glass painting happens in the inner Box.
    Surface(
        onClick = handleClick,
        modifier = modifier
            .scale(scale)
            .padding(2.dp),
        enabled = enabled,
        shape = RoundedCornerShape(cornerRadius),
        color = Color.Transparent,
        interactionSource = interactionSource
    ) {
        // The theme primary, whether it comes from the default or is passed in explicitly, is
        // swapped for the palette accent, so default buttons follow the supplied accent.
        val baseColor = if (accentColor == MaterialTheme.colorScheme.primary) glassColors.accent else accentColor
        val displayColor = if (isPressed) baseColor.copy(alpha = 1f) else baseColor
        
        // Fill opacity is the product of three factors. For the palette accent at full alpha on an
        // active button it is 1 × 1 × 1 = 1. For an opaque custom colour on an inactive button it
        // is 0.96 × 1 × 0.35 = 0.336. The white overlay brightens the button by up to 0.15 alpha
        // while it is pressed.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .glassEffect(
                    color = displayColor,
                    opacity = (if (accentColor == glassColors.accent) 1f else 0.96f) * baseColor.alpha * (if (isActive) 1f else 0.35f),
                    cornerRadius = cornerRadius,
                    borderAlpha = if (isActive) 0.6f else 0.25f,
                    accentColor = baseColor
                )
                .background(Color.White.copy(alpha = pressedBrightness)),
            contentAlignment = Alignment.Center
        ) {
            // Content gets a 22 sp, black-weight text style through the local, so plain Text
            // inside inherits it unless it sets its own.
            Row(
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    CompositionLocalProvider(
                        LocalTextStyle provides LocalTextStyle.current.copy(
                            fontSize = 22.sp, 
                            fontWeight = FontWeight.Black
                        )
                    ) {
                        content()
                    }
                }
            )
        }
    }
}

/**
 * The parameter name feeds title, color feeds colorTint and stock feeds stockQty. The click has no
 * ripple indication, so pressing shows only through the scale change and the swap to a white,
 * accented glass.
 */
@Composable
fun GlassProductCard(
    name: String = "", price: Double, color: Color = Color.White, stock: Double? = null, onClick: () -> Unit, modifier: Modifier = Modifier, unit: String = "",
    title: String = name, colorTint: Color = color, stockQty: Double? = stock
) {
    val haptic = LocalHapticFeedback.current
    val glassColors = LocalBubbleGlassColors.current
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val scale by animateFloatAsState(if (isPressed) 0.95f else 1f, label = "Scale")
    
    val handleClick = remember(haptic, onClick) {
        {
            // This uses the LongPress feedback type even on a normal tap, unlike the button's
            // lighter type.
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onClick()
        }
    }

    // Both checks ignore case and can be true together. For example, the unit "Half Pint" sets
    // both flags, and the badge reads HALF because isHalfPint is tested first.
    val isPint = unit.contains("Pint", true) || title.contains("Pint", true)
    val isHalfPint = unit.contains("Half", true) || title.contains("1/2", true)

    Box(
        modifier = modifier
            .scale(scale)
            .padding(4.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = handleClick
            )
            .glassEffect(
                color = if (isPressed) Color.White else colorTint,
                opacity = if (isPressed) 0.95f else 0.88f,
                cornerRadius = GlassTokens.cornerMedium,
                borderAlpha = if (isPressed) 0.7f else 0.4f,
                accentColor = if (isPressed) glassColors.accent else null
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            if (isPint || isHalfPint) {
                Box(
                    modifier = Modifier
                        .padding(bottom = 6.dp)
                        .glassEffect(Color.Black, opacity = 0.5f, cornerRadius = 8.dp, borderAlpha = 0.4f)
                        .padding(horizontal = 10.dp, vertical = 4.dp)
                ) {
                    Text(
                        text = if (isHalfPint) "HALF" else "PINT",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Black
                    )
                }
            }

            // Hyphens become spaces, so "pale-ale" shows as "PALE ALE". A title longer than ten
            // characters drops to the smaller font.
            val cleanName = title.uppercase().replace("-", " ")
            val nameFontSize = if (title.length > 10) 15.sp else 18.sp
            
            Text(
                text = cleanName,
                modifier = Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = nameFontSize,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp,
                maxLines = 2
            )
            Spacer(modifier = Modifier.height(6.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The UK locale fixes the decimal point and two decimal places, so 3.5 shows as
                // "£3.50".
                Text(
                    text = "£${String.format(Locale.UK, "%.2f", price)}",
                    color = Color.White,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Black
                )
            }
        }

        // The stock badge appears only when a quantity is given. It is aligned to the bottom-right
        // corner of the outer Box, on top of the centred column.
        stockQty?.let {
            // Low stock is red, medium stock amber
            val stockColor = when {
                // The thresholds are strict, so 9.5 is red, 10 is amber, and 25 or more is white.
                it < 10.0 -> Color(0xFFFF3B30)
                it < 25.0 -> Color(0xFFFFCC00)
                else -> Color.White
            }
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(6.dp)
                    .glassEffect(Color.Black, opacity = 0.95f, cornerRadius = 8.dp, borderAlpha = 0.8f)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
            ) {
                // The conversion truncates toward zero, so 9.9 displays as "9" even though the
                // colour was chosen from the unrounded 9.9.
                Text(text = it.toInt().toString(), color = stockColor, fontSize = 16.sp, fontWeight = FontWeight.Black)
            }
        }
    }
}
