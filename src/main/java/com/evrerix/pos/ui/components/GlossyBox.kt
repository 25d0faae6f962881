/*
 * Draws a rounded glass-tinted box that shrinks and brightens while pressed. One interaction
 * source feeds both the clickable modifier and the pressed state, so without onClick nothing
 * reports presses and the box stays at rest. The color parameters default down a chain, and only
 * baseColor reaches the tint, so the last one passed wins.
 */
package com.evrerix.pos.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun GlossyBox(
    color: Color = Color.White,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = GlassTokens.cornerLarge,
    onClick: (() -> Unit)? = null,
    background: Color = color,
    backgroundColor: Color = background,
    baseColor: Color = backgroundColor,
    content: @Composable BoxScope.() -> Unit
) {
    val haptics = LocalHapticFeedback.current
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Animates between 1 and 0.97, so a 200 dp box is drawn at 194 dp while held.
    val scale by animateFloatAsState(if (isPressed) 0.97f else 1f, label = "Scale")

    // Padding comes before scale, so the 2 dp margin does not shrink with the press.
    val baseModifier = modifier
        .padding(2.dp)
        .scale(scale)
        .clip(RoundedCornerShape(cornerRadius))
        .glassEffect(
            tintColor = if (isPressed) Color.White else baseColor,
            alpha = if (isPressed) 0.9f else 0.55f,
            cornerRadius = cornerRadius,
            borderAlpha = if (isPressed) 0.6f else 0.3f
        )

    // Keep the clickable modifier stable when possible
    val finalModifier = if (onClick != null) {
        // Keyed on haptics and onClick so a new caller action is picked up; the haptic pulse fires
        // before it.
        val handleClick = remember(haptics, onClick) {
            {
                haptics.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                onClick()
            }
        }
        // With no indication there is no ripple; press feedback comes only from the scale and tint
        // above.
        baseModifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = handleClick
        )
    } else {
        baseModifier
    }

    Box(
        modifier = finalModifier,
        contentAlignment = Alignment.Center,
        content = content
    )
}
