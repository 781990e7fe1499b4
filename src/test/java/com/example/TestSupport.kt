package com.example

import android.os.Looper
import com.example.data.QuranDatabase
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [condition] holds, letting Room's and the IO threads work meanwhile. */
fun waitUntil(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(10)
    }
}

/** Robolectric gives each test new app files; the process-wide database must follow them. */
fun forgetDatabase() {
    val field = QuranDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
    (field.get(null) as QuranDatabase?)?.close()
    field.set(null, null)
}
