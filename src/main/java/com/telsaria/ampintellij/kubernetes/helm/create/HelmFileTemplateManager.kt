/*
 * Project service that copies a Helm chart skeleton from the classpath folder
 * templates/helm/<name> into a PSI directory, walking zip entries for packaged templates or a file
 * tree for unpacked ones. Both walks share createDirectory, which reuses or creates each path
 * segment, and createFile, which renders .ft files with params and copies other files verbatim.
 */
package com.telsaria.ampintellij.kubernetes.helm.create

import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.ide.fileTemplates.impl.UrlUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.util.io.URLUtil

import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

@Service(Service.Level.PROJECT)
class HelmFileTemplateManager(val project: Project) {

    companion object {
        private const val TEMPLATES_DIR = "templates/helm"
        fun getInstance(project: Project): HelmFileTemplateManager = project.service<HelmFileTemplateManager>()
    }

    fun createFromTemplate(
        templateName: String,
        target: PsiDirectory,
        params: Map<String, Any?> = mapOf(),
        excludePaths: List<String> = listOf()
    ) {
        // Only the first resource found is used. If none exists, or its protocol is neither jar
        // nor file, nothing is created.
        val templateUrls = javaClass.classLoader.getResources("$TEMPLATES_DIR/$templateName")

        if (templateUrls.hasMoreElements()) {
            val templateUrl = templateUrls.nextElement()
            when {
                templateUrl.protocol.equals("jar", ignoreCase = true) -> {
                    handleTemplateFromJar(templateUrl, target, params, excludePaths)
                }
                templateUrl.protocol.equals("file", ignoreCase = true) -> {
                    handleTemplateFromFiles(templateUrl, target, params, excludePaths)
                }
            }
        }
    }

    private fun handleTemplateFromJar(
        templateUrl: URL,
        target: PsiDirectory,
        params: Map<String, Any?>,
        excludePaths: List<String>
    ) {
        val path = templateUrl.path

        val rootPath = path
        // A jar URL path looks like file:/plugin.jar!/templates/helm/chart. The part before !/
        // opens the archive, and the part after becomes the entry prefix. The prefix gets a
        // trailing slash so that a sibling such as chart2 does not match.
        val jarSeparatorIdx = rootPath.indexOf("!/")
        if (jarSeparatorIdx > 0) {
            val jarUrl = URL(rootPath.substring(0, jarSeparatorIdx))
            val rootDirName = rootPath.substring(jarSeparatorIdx + 2)
                .let {
                    if (it.endsWith('/')) {
                        it
                    } else {
                        "$it/"
                    }
                }
            ZipInputStream(jarUrl.openStream()).use { zipInputStream ->
                var entry = zipInputStream.nextEntry
                while (entry != null) {
                    val path = entry.name
                    // The prefix's own directory entry maps to an empty relative path, which
                    // createDirectory resolves to the target itself.
                    if (path.startsWith(rootDirName)) {
                        val relativePath = path.substring(rootDirName.length)
                            .trimEnd('/')

                        // An entry is skipped when its relative path equals or merely starts with
                        // an exclude string, so excluding templates also drops
                        // templates/service.yaml.
                        if (!excludePaths.contains(relativePath) && !excludePaths.any {exclude -> relativePath.startsWith(exclude)}) {
                            val entryUrl = URL(templateUrl.toExternalForm() + "/" + relativePath)

                            if (entry.isDirectory) {
                                createDirectory(relativePath, target)
                            } else {
                                // For example, templates/deployment.yaml.ft splits into the parent
                                // templates and the file deployment.yaml.ft. The parent chain is
                                // ensured before writing, because zip entries need not list their
                                // directories first.
                                val parentDirPath = relativePath.substringBeforeLast('/', "")
                                val filename = relativePath.substringAfterLast('/')

                                createFile(
                                    filename,
                                    UrlUtil.loadText(entryUrl),
                                    createDirectory(parentDirPath, target),
                                    params
                                )
                            }
                        }
                    }
                    entry = zipInputStream.nextEntry
                }
            }
        }
    }

    /**
     * Walks the slash-separated path from target, reusing or creating each subdirectory, so a/b
     * yields target/a/b. A blank path returns target unchanged.
     */
    private fun createDirectory(path: String, target: PsiDirectory): PsiDirectory =
        if (path.isBlank()) {
            target
        } else {
            path
                .split('/')
                .fold(target) { acc, pathEl ->
                    acc.findSubdirectory(pathEl) ?: acc.createSubdirectory(pathEl)
                }
        }

    private fun createFile(name: String, content: String, parent: PsiDirectory, params: Map<String, Any?>): PsiFile {
        // Chart.yaml.ft becomes the file Chart.yaml, rendered by a template named Chart with
        // extension yaml whose text is the resource content.
        return if (name.endsWith(".ft")) {
            val fileName = name.substringBeforeLast(".ft")
            parent.createFile(fileName)
                .apply {
                    val template = CustomFileTemplate(fileName.substringBeforeLast('.'), fileName.substringAfterLast('.', ""))
                    template.text = content

                    virtualFile.getOutputStream(this@HelmFileTemplateManager).writer(Charsets.UTF_8).use { writer ->
                        writer.write(template.getText(params))
                    }
                }
        } else {
            parent.createFile(name)
                .apply {
                    virtualFile.getOutputStream(this@HelmFileTemplateManager).writer(Charsets.UTF_8).use { writer ->
                        writer.write(content)
                    }
                }
        }
    }

    private fun handleTemplateFromFiles(
        templateUrl: URL,
        target: PsiDirectory,
        params: Map<String, Any?>,
        excludePaths: List<String>
    ) {
        val rootDir = URLUtil.urlToFile(templateUrl)

        fun processFiles(dir: File, path: String, cursor: PsiDirectory) {
            // listFiles returns null for a non-directory or on an I/O failure, and then this level
            // adds nothing.
            dir.listFiles()?.forEach { file ->
                val filePath = if (path.isEmpty()) {
                    file.name
                } else {
                    "$path/${file.name}"
                }
                // Only exact matches are excluded here, but an excluded directory is never
                // descended into, so its contents are dropped too.
                if (!excludePaths.contains(filePath)) {
                    if (file.isDirectory) {
                        // The subdirectory is created from target using the full relative path,
                        // and it becomes the cursor that receives its files.
                        processFiles(
                            file,
                            filePath,
                            createDirectory(filePath, target)
                        )
                    } else {
                        createFile(file.name, UrlUtil.loadText(file.toURI().toURL()), cursor, params)
                    }
                }
            }
        }

        processFiles(rootDir, "", target)
    }
}
