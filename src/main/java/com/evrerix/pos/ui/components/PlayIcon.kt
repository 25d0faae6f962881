package com.evrerix.pos.ui.components

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

@Composable
fun PlayIcon(imageVector: ImageVector, contentDescription: String?, tint: Color = LocalContentColor.current) =
    Icon(imageVector = imageVector, contentDescription = contentDescription, tint = tint)
