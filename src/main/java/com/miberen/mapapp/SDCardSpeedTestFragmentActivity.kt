/*
 * Times writing and then reading a scratch file on a background thread, then shows both speeds or
 * the error text. onCreate adds a PathFragment for the folder and launches the coroutine whose IO
 * part runs measure.
 */
package com.miberen.mapapp

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.ExceptionMessages

/**
 * Measures how fast the storage of a folder (the file Uri in the extra "pUri") writes and reads:
 * writes a file of [TEST_MB] MB there, syncs it, reads it back and deletes it.
 */
class SDCardSpeedTestFragmentActivity : BaseLayoutActivity(R.layout.activity_sdcard_speed_test) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val uri: Uri? = intent.getParcelableExtra("pUri")
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so adding again would duplicate it.
        if (savedInstanceState == null) {
            val pathFragment = PathFragment().apply { arguments = Bundle().apply { putParcelable("pUri", uri) } }
            supportFragmentManager.beginTransaction().add(R.id.path_container, pathFragment).commit()
        }
        val tvSpeed: TextView = findViewById(R.id.tv_speed)
        tvSpeed.text = getString(R.string.speed_test_running, TEST_MB)
        val dir = File(uri?.path ?: "")

        CoroutineScope(Dispatchers.Main).launch {
            // Any exception from measure, including the size check, becomes the shown text in
            // place of the result.
            tvSpeed.text = try {
                val mbPerS = withContext(Dispatchers.IO) { measure(dir) }
                getString(R.string.speed_test_result, mbPerS[0], mbPerS[1])
            } catch (e: Exception) {
                ExceptionMessages.getMessage(e, this@SDCardSpeedTestFragmentActivity)
            }
        }
    }

    /** @return the write and the read speed in MB/s */
    private fun measure(dir: File): DoubleArray {
        val f = File(dir, "speedtest.tmp")
        // One 64 KiB buffer, reused for every write and as the read buffer.
        val block = ByteArray(64 * 1024) { it.toByte() }
        // 16 blocks of 64 KiB make one MB: 8 × 16 = 128 blocks, or 8,388,608 bytes.
        val blocks = TEST_MB * 16
        try {
            var start = System.nanoTime()
            FileOutputStream(f).use { out ->
                repeat(blocks) { out.write(block) }
                // Syncing before the clock is read makes the write time include flushing to
                // storage.
                out.fd.sync()
            }
            val write = TEST_MB / seconds(start)
            start = System.nanoTime()
            var read = 0L
            FileInputStream(f).use { inp ->
                while (true) {
                    val n = inp.read(block)
                    if (n < 0) break
                    read += n
                }
            }
            // A short read throws instead of reporting a speed for less data.
            check(read == blocks.toLong() * block.size) { "Read $read of ${blocks * block.size} bytes" }
            return doubleArrayOf(write, TEST_MB / seconds(start))
        } finally {
            // The scratch file is removed whether the test succeeds or throws.
            f.delete()
        }
    }

    /**
     * Converts nanoseconds to seconds, with at least 1 ns so the speed division never divides by
     * zero.
     */
    private fun seconds(startNs: Long) = maxOf(System.nanoTime() - startNs, 1L) / 1e9

    companion object {
        const val TEST_MB = 8
    }
}
