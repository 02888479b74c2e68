package com.practice.studymaterial.utils

object CommonObj {

    /**
     * "HH:MM:SS" as words, leaving out the parts that are zero: "01:30:00" gives "1 hr 30 min".
     */
    fun convertTimeIntoDuration(time: String): String {
        // A part that is not a number counts as 0, so "1:x:30" gives "1 hr 30 sec".
        val parts = time.split(":").map { it.trim().toIntOrNull() ?: 0 }
        // Anything without exactly two colons comes back unchanged.
        if (parts.size != 3) return time
        val duration = listOf("hr", "min", "sec").zip(parts)
            .filter { it.second > 0 }
            .joinToString(" ") { "${it.second} ${it.first}" }
        // All parts zero, as in "00:00:00", gives "0 min".
        return if (duration.isEmpty()) "0 min" else duration
    }
}
