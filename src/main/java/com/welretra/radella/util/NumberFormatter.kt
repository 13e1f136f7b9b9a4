/*
 * Formats cash amounts with comma grouping every three digits, creating the plain and signed
 * DecimalFormat instances lazily.
 */
package com.welretra.radella.util

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

class NumberFormatter {

    private val formatter by lazy {
        createFormatter(",###")
    }

    private fun createFormatter(pattern: String): DecimalFormat {
        return (NumberFormat.getInstance(Locale.ENGLISH) as DecimalFormat).apply {
            applyLocalizedPattern(pattern)
        }
    }

    private val signedFormatter by lazy {
        // Positive values get a leading "+" and negative values a "-".
        createFormatter("+,###;-,###")
    }

    fun formatCash(cash: Long, sign: Boolean): String {
        // Zero is never signed, so formatCash(0, true) gives "0" while formatCash(1234567, true)
        // gives "+1,234,567".
        if (sign && cash != 0L) {
            return signedFormatter.format(cash)
        }
        return formatter.format(cash)
    }
}
