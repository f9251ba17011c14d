/*
 * Builds a Dockerfile for a Spring Boot module from a wizard and a file template, as a
 * project-level service. generateDockerfile fills a model through the wizard and reads the
 * project's Spring Boot version. Those two inputs become the template's variable map. The rendered
 * text is written to the chosen directory inside an undoable write command, and a matching
 * .dockerignore may follow. calculateRelativePath turns the build working directory into a path
 * relative to the project base.
 */
package com.telsaria.ampsbb.docker.dockerfile

import com.telsaria.ampdepl.util.findProjectBaseDir
import com.telsaria.ampintellij.docker.ignorefile.DockerIgnoreFileCreator
import com.telsaria.ampjpb.util.toPsiDir
import com.telsaria.ampsbb.docker.ignorefile.SpringBootDockerIgnoreFileTemplate
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.structure.ModuleProvider
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import java.io.OutputStreamWriter
import kotlin.text.Charsets

@Service(Service.Level.PROJECT)
class SpringBootDockerfileGenerator(val project: Project) {

    companion object {
        @JvmStatic
        fun getInstance(project: Project) = project.service<SpringBootDockerfileGenerator>()

        val DOCKERFILE_TEMPLATE: String =
            "com.telsaria.ampsbb.docker.SpringBootDockerfile"
    }

    /**
     * Returns null when the wizard is cancelled or the chosen directory cannot be resolved to a
     * PSI directory. Otherwise it returns the created Dockerfile.
     */
    fun generateDockerfile(application: ModuleProvider.SpringBootModule? = null): VirtualFile? {
        val model = SpringBootDockerfileModel(appModule = application)
        val wizard = SpringBootDockerfileWizard(project, model)
        if (wizard.showAndGet()) {
            val template = FileTemplateManager.getInstance(project).getCodeTemplate(DOCKERFILE_TEMPLATE)

            val bootVersion = SpringUtil.bootVersion(project)
            // The JarLauncher class location depends on the Spring Boot version
            val useNewLauncher = bootVersion != null && bootVersion >= SpringVersion("3.2.0")
            // For example, version 3.2.0 or later selects the launch package. Versions below
            // 3.2.0, or an unknown version (null), select the older loader path.
            val jarLauncherPath = if (useNewLauncher) "org.springframework.boot.loader.launch.JarLauncher"
            else "org.springframework.boot.loader.JarLauncher"

            // With CDS support available, layertools are not used
            val cdsSupport = bootVersion != null && bootVersion >= SpringVersion("3.3.0")

            // Each key is a variable read by the code template, so renaming a key here requires
            // the same change in the template.
            val map = buildMap {
                put("baseImage", model.baseImage)
                put("buildSystem", model.buildSystem)
                put("useLayers", model.enableLayers)
                // Layertools stay on when the version is unknown or below 3.3.0. With 3.3.0 or
                // later they are off.
                put("useLayertools", !cdsSupport)
                // CDS is emitted only when the user enabled it and the version supports it, so
                // choosing it on 3.2.x yields false.
                put("cds", model.enableCds && cdsSupport)
                put("layers", listOf("dependencies", "spring-boot-loader", "snapshot-dependencies", "application"))
                put("customUser", model.customUser)
                // Matching ignores case, and a null base image gives false for both flags.
                put("isAlpine", model.baseImage?.contains("alpine", true) == true)
                put("isCorretto", model.baseImage?.contains("amazoncorretto", true) == true)
                put("includeBuildStage", model.build != null)
                put("jarLauncherPath", jarLauncherPath)

                model.build?.also { build ->
                    put("builderImage", build.image)
                    put("buildUsingWrapper", build.useWrapper)
                    // Null when there is no working directory, or when it is itself the base
                    // directory and the relative path is blank.
                    put("buildWorkDir", calculateRelativePath(build.workingDirectory))
                    put("cacheLibs", true)
                    put("buildArgs", build.buildCommandArgs)
                }
                // Memory sizes are rendered in megabytes, so a heapSize of 512 becomes "512M".
                put("useMemoryOptions", model.memoryOptions != null)
                model.memoryOptions?.also { memoryOptions ->
                    put("reservedCodeCacheSize", "${memoryOptions.codeCache}M")
                    put("maxDirectMemorySize", "${memoryOptions.directMemory}M")
                    put("maxMetaspaceSize", "${memoryOptions.metaspaceMemory}M")
                    put("xss", "${memoryOptions.stackSize}M")
                    put("xmx", "${memoryOptions.heapSize}M")
                }

                val options = model.troubleshootingOptions
                put("heapDumpOnOutOfMemoryError", options.enableHeapDump)
                put("heapDumpPath", options.heapDumpPath)
                // Exit and crash are exclusive. With exitOnOom set, crashOnOom picks crash,
                // otherwise exit. With exitOnOom off, both are false.
                put("exitOnOutOfMemoryError", options.exitOnOom && !options.crashOnOom)
                put("crashOnOutOfMemoryError", options.exitOnOom && options.crashOnOom)
                put("errorFile", options.errorFilePath)
                put("nativeMemoryTracking", options.enableNmt)
                put("printNMTStatistics", options.printNmtStats)
                put("jfr", options.enableJfr)
                put("jfrDumpOnExit", options.jfrDumpOnExit)
                put("jfrDumpPath", options.jfrDumpPath)
                put("remoteJmx", options.enableRemoteJmx)
                put("remoteJmxPort", options.remoteJmxPort)
                put("gcLog", options.enableGcLog)
                put("gcLogPath", options.gcLogPath)
            }

            val dir = model.directory
            val outputDir = dir?.toPsiDir(project)
            if (outputDir != null) {
                // The file is created as one named, globally undoable command. The template text
                // is written as UTF-8 through the virtual file's output stream, with this action
                // as requestor.
                val file = WriteCommandAction
                    .writeCommandAction(project)
                    .withName("Create Dockerfile")
                    .withGlobalUndo()
                    .compute<VirtualFile, Throwable> {
                        outputDir.createFile(model.name).also { created ->
                            OutputStreamWriter(created.virtualFile.getOutputStream(this), Charsets.UTF_8).use { w ->
                                w.write(template.getText(map))
                            }
                        }.virtualFile
                    }

                // The ignore file is created only when a build stage was configured and
                // generateIgnore is set. It sits beside the Dockerfile and is named after it plus
                // ".dockerignore".
                model.build?.also { build ->
                    if (build.generateIgnore)
                        DockerIgnoreFileCreator.getInstance(project).createFileFromTemplate(
                            model.name + ".dockerignore",
                            dir,
                            SpringBootDockerIgnoreFileTemplate::class.java
                        )
                }
                return file
            }
        }
        return null
    }

    /**
     * The base directory falls back in order: the argument, then the project base found from the
     * file, then the file itself. That last case yields a blank path, which is returned as null.
     */
    private fun calculateRelativePath(file: VirtualFile?, baseDir: VirtualFile? = null): String? {
        return file?.let {
            val baseDirToUse = baseDir ?: it.findProjectBaseDir(project) ?: it
            val relativePath = VfsUtilCore.getRelativePath(it, baseDirToUse)
            if (relativePath?.isNotBlank() == true) relativePath else null
        }
    }
}
