/*
 * Holds, as mutable fields with defaults, the settings that describe one Spring Boot Dockerfile:
 * target module, build system, output directory, base image, image features and three nested
 * option groups. The nested types are plain data holders, and the model has no logic of its own,
 * so every default here is what a fresh instance starts with.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampsbb.structure.ModuleProvider
import com.intellij.openapi.vfs.VirtualFile

/**
 * name starts empty and six of the other fields start null, so readers must handle unset values;
 * troubleshootingOptions is the only nested group that is never null.
 */
data class SpringBootDockerfileModel(
    var name: String = "",
    var appModule: ModuleProvider.SpringBootModule? = null,
    var buildSystem: BuildSystem? = null,
    var directory: VirtualFile? = null,
    var baseImage: String? = null,
    var enableLayers: Boolean = true,
    var enableCds: Boolean = true,
    var customUser: String? = "spring-user",
    var build: BuildStepOptions? = null,
    var memoryOptions: MemoryOptions? = null,
    var troubleshootingOptions: JvmOptions = JvmOptions()
) {
    /**
     * Only these two build systems can be selected.
     */
    enum class BuildSystem {
        GRADLE,
        MAVEN
    }

    /**
     * Heap dumps, native memory tracking and OOM exit start enabled, while JFR, remote JMX and GC
     * logging start disabled.
     */
    data class JvmOptions(
        var enableHeapDump: Boolean = true,
        var heapDumpPath: String = "/tmp",

        var enableNmt: Boolean = true,
        var printNmtStats: Boolean = true,

        var exitOnOom: Boolean = true,
        var crashOnOom: Boolean = false,
        var errorFilePath: String = "/tmp/java_error.log",

        var enableJfr: Boolean = false,
        var jfrDumpOnExit: Boolean = true,
        var jfrDumpPath: String = "/tmp/",

        var enableRemoteJmx: Boolean = false,
        var remoteJmxPort: Int = 5005,

        var enableGcLog: Boolean = false,
        var gcLogPath: String = "/tmp/gc.log"
    )

    /**
     * Integer sizing inputs with no unit stated here; headRoom, metaspaceMemory and heapSize start
     * at zero.
     */
    data class MemoryOptions(
        var totalMemory: Int = 1024,
        var headRoom: Int = 0,
        var classesNumber: Int = 30000,
        var threadCount: Int = 250,
        var codeCache: Int = 240,
        var directMemory: Int = 10,
        var metaspaceMemory: Int = 0,
        var stackSize: Int = 1,
        var heapSize: Int = 0
    )

    /**
     * image starts empty and workingDirectory null, while useWrapper and generateIgnore start
     * true.
     */
    data class BuildStepOptions(
        var image: String = "",
        var useWrapper: Boolean = true,
        var buildCommandArgs: String = "",
        var workingDirectory: VirtualFile? = null,
        var generateIgnore: Boolean = true
    )
}
