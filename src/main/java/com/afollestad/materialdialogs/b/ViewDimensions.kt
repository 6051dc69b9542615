package com.afollestad.materialdialogs.b

import android.util.TypedValue
import android.view.View

internal fun View.dp(value: Int) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics
)
