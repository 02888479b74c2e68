package com.practice.studymaterial

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper until the condition holds, while network replies arrive on other threads.
 */
fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Work posted to the main thread runs only when the looper is idled here.
        ShadowLooper.idleMainLooper()
        // The condition is checked after each pass, so { true } returns after a single pass.
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("not reached in $timeoutMs ms")
        // The 20 ms pause lets replies on background threads arrive.
        Thread.sleep(20)
    }
}
