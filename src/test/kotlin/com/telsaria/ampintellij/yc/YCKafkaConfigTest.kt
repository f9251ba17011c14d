/*
 * Tests the stored Kafka config. One test writes a kafka.json under the IDE config path and checks
 * that the versions and the default preset are read from it. The other ages a file in
 * YCConfigFileCache to check that a file past CACHE_VALIDITY is no longer returned.
 */
package com.telsaria.ampintellij.yc

import com.telsaria.ampintellij.yc.configs.YCConfigFileCache
import com.telsaria.ampintellij.yc.configs.YCKafkaConfig
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import kotlin.test.assertEquals
import kotlin.test.assertNull

class YCKafkaConfigTest {

    @Test
    fun `Kafka settings are read from the stored config, the default preset picked by its id`(@TempDir folder: Path) {
        // With idea.config.path set to the temp folder, load finds kafka.json under
        // amplicode/yc/configs; the extra "unknown" key in the second preset shows that unknown
        // fields are ignored.
        val configs = Files.createDirectories(folder.resolve("amplicode/yc/configs"))
        Files.writeString(configs.resolve("kafka.json"), """
            {"resourcePresets": [
               {"presetId": "s3-c2-m8", "cpuLimit": "2", "memoryLimit": "68719476736"},
               {"presetId": "s3-c4-m16", "cpuLimit": "4", "memoryLimit": "137438953472", "unknown": 1}],
             "versions": ["3.5", "3.6"], "defaultVersion": "3.6",
             "defaultResources": {"resourcePresetId": "s3-c4-m16", "diskSize": "34359738368"}}
        """.trimIndent())
        // setProperty returns the previous value, which the finally block restores, or clears the
        // key if it was unset.
        val previous = System.setProperty("idea.config.path", folder.toString())
        val config = try { YCKafkaConfig.load() } finally {
            if (previous == null) System.clearProperty("idea.config.path") else System.setProperty("idea.config.path", previous)
        }

        assertEquals(listOf("3.5", "3.6"), config.versions)
        // defaultResources.resourcePresetId picks s3-c4-m16 from the preset list, and its cpuLimit
        // string "4" is read as the number 4.
        assertEquals("s3-c4-m16", config.defaultPreset!!.presetId)
        assertEquals(4, config.defaultPreset!!.cpuLimit)
    }

    @Test
    fun `a stored config a day old is not read`(@TempDir folder: Path) {
        val cache = YCConfigFileCache(folder.toString())
        cache.store("kafka", "{}".byteInputStream())
        // A fresh file must first be returned, which shows that only its age changes the outcome;
        // the stream is closed so the file is not held open.
        cache.getForService("kafka")!!.close()
        // The modification time is set back by exactly CACHE_VALIDITY, so a file at that limit
        // already counts as expired.
        folder.resolve("kafka.json").toFile().setLastModified(System.currentTimeMillis() - YCConfigFileCache.CACHE_VALIDITY)
        assertNull(cache.getForService("kafka"))
    }
}
