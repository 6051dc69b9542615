/*
 * Converts dp to pixels by this view's display density, e.g. dp(8) is 16f at density 2.
 */
package com.afollestad.materialdialogs.utils

import android.util.TypedValue
import android.view.View

internal fun View.dp(value: Int) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
)
