/*
 * Checks that the Kafka config is read from the bundled copy when no stored file exists and the
 * network cannot be reached. The offline helper, which other tests in this package also use, swaps
 * three system properties for the length of a block and then restores them.
 */
package com.telsaria.ampintellij.yc

import com.telsaria.ampintellij.yc.configs.YCKafkaConfig
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.test.assertEquals

/** Runs [block] with no stored config under [folder] and the remote out of reach (a proxy that refuses stands for a machine without network). */
fun <T> offline(folder: Path, block: () -> T): T {
    val properties = mapOf("idea.config.path" to folder.toString(), "https.proxyHost" to "localhost", "https.proxyPort" to "9")
    // System.setProperty returns the previous value, or null if the key was unset, so the map
    // holds what each key must go back to.
    val previous = properties.mapValues { (key, value) -> System.setProperty(key, value) }
    return try { block() } finally {
        // A key that was unset is cleared rather than set back, because setProperty throws on a
        // null value.
        previous.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }
    }
}

class YCConfigLoaderTest {

    @Test
    fun `with no stored config and the remote out of reach the bundled config is read`(@TempDir folder: Path) {
        val config = offline(folder) { YCKafkaConfig.load() }
        // Both values come from the bundled Kafka config, since the stored config folder is empty
        // and the remote is unreachable.
        assertEquals("3.6", config.defaultVersion)
        assertEquals(8, config.defaultPreset!!.memoryGb)
    }
}
