/*
 * Wraps a Helm chart directory as a view over its Chart.yaml, values files, templates and
 * subcharts. It builds property maps and finds files for these. Instances are cached per directory
 * or per .tgz archive through forDirectory and forTgzArchive. Each one holds its directory only
 * through a smart pointer, so every access resolves it again under a read action and throws once
 * it is gone. allProperties merges built-in, global, declared, provider and subchart properties,
 * recursing into subcharts found in the charts directory either as subdirectories or as
 * name-version.tgz archives. Edits run in write actions, and executeDependencyUpdate saves
 * Chart.yaml before running the helm CLI.
 */
package com.telsaria.ampintellij.kubernetes.helm.psi

import com.telsaria.ampintellij.kubernetes.helm.HelmValuesService
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupport
import com.telsaria.ampintellij.kubernetes.helm.charts.HelmChartSupportManager
import com.telsaria.ampintellij.kubernetes.helm.cli.HelmCliExecutor
import com.telsaria.ampintellij.kubernetes.helm.isAdditionalValuesFile
import com.telsaria.ampintellij.kubernetes.helm.isHelmChartDirectory
import com.telsaria.ampintellij.kubernetes.helm.isHelmTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.isValuesFile
import com.telsaria.ampintellij.kubernetes.helm.tgz.HelmTgzUtils
import com.telsaria.ampintellij.kubernetes.resources.KubernetesResourceCategory
import com.telsaria.ampintellij.yaml.StudioYamlPsiUtil
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDirectory
import com.intellij.openapi.vfs.findOrCreateDirectory
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.openapi.vfs.isFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.createSmartPointer
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import org.jetbrains.yaml.psi.YAMLDocument
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping

/**
 * Trailing digits are stripped from the chart name before a substring test, so chart "api2"
 * matches module "my-api". Otherwise the module name must equal one of the Chart.yaml keywords.
 */
fun HelmChartPsi.matchesModuleName(moduleName: String): Boolean {
    val trimmedName = name.trimEnd { ch -> ch in '0'..'9'}
    if (moduleName.contains(trimmedName))
        return true

    return moduleName in (chartFilePsi?.keywords ?: emptyList())
}

open class HelmChartPsi protected constructor(
    psiDir: PsiDirectory
) {
    /**
     * The smart pointer lets the wrapper outlive reparsing; every use goes through psiDir, which
     * resolves it again.
     */
    private val psiRef = psiDir.createSmartPointer()

    //*******************************************************************************************************************
    // Chart properties and methods
    //*******************************************************************************************************************

    /**
     * Helm chart unique id.<br/>
     * Always is equal to the <b>name</b> of chart directory.
     */
    val name: String
        get() = psiDir.name

    /**
     * PSI Directory PSI of the Helm chart.<br/>
     * Reflects top level directory that contains all chart files.
     */
    val psiDir: PsiDirectory
        get() = runReadAction {
            // The pointer gives null once the directory is invalid or deleted, and psiDir then
            // throws IllegalStateException.
            psiRef.element
        } ?: throw IllegalStateException()

    open val virtualFile: VirtualFile
        get() = psiDir.virtualFile

    /**
     * [PsiDirectory] that stores subcharts dependencies (subcharts)
     */
    val subchartsDir: PsiDirectory?
        get() = runReadAction {
            // Null when the chart has no "charts" subdirectory.
            psiDir.findSubdirectory(CHARTS_DIR)
        }

    val chartFilePsi: ChartFilePsi?
        get() = runReadAction {
            (psiDir.findFile("Chart.yaml") as? YAMLFile)?.let { ChartFilePsi.getInstance(it) }
        }

    //*******************************************************************************************************************
    // Intellij Idea project properties and methods
    //*******************************************************************************************************************

    val project: Project
        get() = psiRef.project

    //*******************************************************************************************************************
    // Properties
    //*******************************************************************************************************************

    /**
     * [fullName] of the chart. Consists of the chart name and its version, for example <b>vendor-prod-1.2.3</b>.
     */
    val fullName: String?
        get() = chartFilePsi?.let { "${it.name}-${it.version}" }

    /**
     * Chart values PSI file (typically, <b>values.yaml</b>) that contains default chart properties declared by it with their values.
     * Can be null, if the file missed in the chart.
     */
    val mainValuesFilePsi: ValuesFilePsi?
        get() = runReadAction {
            // The file name comes from HelmValuesService for this project, so it need not be
            // values.yaml.
            findMainValuesFile()?.let { ValuesFilePsi.getInstance(it) }
        }

    /**
     * List of chart dependencies declared in [chartFilePsi]
     */
    val dependencies: List<ChartDependencyPsi>
        get() = chartFilePsi?.dependencies ?: emptyList()

    /**
     * Properties declared in the [mainValuesFilePsi] YAML file. *Does not includes buil-in and sourced from children charts*
     */
    val declaredProperties: Map<String, HelmChartProperty>
        get() = mainValuesFilePsi?.declaredProperties ?: emptyMap()

    /**
     * Top level global properties starting with <b>'global.'</b> prefix. Includes children global properties. Declared in
     * [mainValuesFilePsi] values file
     */
    val globalProperties: Map<String, HelmChartProperty>
        get() = buildMap<String, HelmChartProperty> {
            // Subchart globals are put first, so the chart's own global values override keys of
            // the same name from dependencies. Dependencies with no actual name or no subchart
            // that can be found are skipped.
            dependencies.mapNotNull { it.actualName }
                .mapNotNull { findSubchart(it) }
                .map { it.globalProperties }
                .forEach { putAll(it) }
            mainValuesFilePsi?.globalProperties?.let { putAll(it) }
        }

    fun findDependency(alias: String): ChartDependencyPsi? {
        return chartFilePsi?.findDependency(alias)
    }

    /**
     * Performs a lookup for YAML file that corresponds to the main values file (<i>values.yaml</i> by default).
     * Note: it performs actual search each time when this method is called.
     */
    fun findMainValuesFile(): YAMLFile? {
        return runReadAction {
            val valuesFileName = HelmValuesService.getInstance(project).getMainValuesFile()
            psiDir.findFile(valuesFileName) as? YAMLFile
        }
    }

    fun findAdditionalValuesFiles(): List<YAMLFile> {
        val psiManager = PsiManager.getInstance(project)
        return buildList<YAMLFile> {
            // Walks the whole chart tree, including the charts directory. It collects each file
            // that counts as an additional values file for the project and has YAML PSI; returning
            // true keeps the walk going.
            VfsUtilCore.iterateChildrenRecursively(virtualFile, null, { file ->
                file.isHelmTemplateFile()
                if (file.isAdditionalValuesFile(project)) {
                    (psiManager.findFile(file) as? YAMLFile)?.let { add(it) }
                }
                true
            })
        }
    }

    /**
     * Unlike findAdditionalValuesFiles, the directory filter prunes every directory named "charts"
     * at any depth, while files always pass it.
     */
    fun findAllValuesFiles(): List<YAMLFile> {
        val psiManager = PsiManager.getInstance(project)
        return buildList<YAMLFile> {
            // nested subcharts are not scanned
            VfsUtilCore.iterateChildrenRecursively(virtualFile, { it.isFile || it.name != "charts" }, { file ->
                if (file.isValuesFile(project)) {
                    (psiManager.findFile(file) as? YAMLFile)?.let { add(it) }
                }
                true
            })
        }
    }

    fun getPropertiesByPath(prefixPath: List<String>): Map<String, HelmChartProperty> {
        // Example: ["image", "tag"] becomes "image.tag".
        val prefix: String = prefixPath.joinToString(separator = ".")
        return getPropertiesByPath(prefix)
    }

    fun getPropertiesByPath(prefixPath: String): Map<String, HelmChartProperty> {
        // The match needs a trailing dot, so prefix "image" yields "image.tag" but neither "image"
        // itself nor "imageName"; a blank prefix returns every property.
        return if (prefixPath.isBlank()) allProperties else allProperties.filterKeys { it.startsWith("$prefixPath.") }
    }

    /**
     * All values that were provided for this chart. Includes root values and global values
     */
    val allProperties: Map<String, HelmChartProperty>
        get() = buildMap<String, HelmChartProperty> {
            // built-in properties
            put("exports", HelmChartProperty(HelmChartProperty.Type.OBJECT))
            // global values
            putAll(globalProperties)
            // Each later put overwrites earlier keys: declared values beat globals of the same
            // name, provider properties beat both, and alias-prefixed subchart entries are added
            // last.
            putAll(declaredProperties)
            // additional for ampulare properties
            putAll(HelmChartPropertiesProvider.getProperties(this@HelmChartPsi))
            // subchart specific values
            for (dependency in dependencies) {
                // Example: a dependency named "db" whose subchart has "auth.user" adds
                // "db.auth.user". Subchart.allProperties recurses the same way at each level, and
                // the whole map is built again on every access.
                val name = dependency.actualName ?: continue
                val subchart = findSubchart(name)
                if (subchart == null) {
                    continue
                }
                val subchartProperties = subchart.allProperties
                for (property in subchartProperties) {
                    put("${name}." + property.key, property.value)
                }
            }
        }

    /**
     * Chart json schema PSI file (typically, <b>values.schema.json</b>) that contains schema for chart properties
     */
    val valuesSchemaFile: PsiFile?
        get() = runReadAction {
            // The schema file name is fixed and does not come from HelmValuesService.
            psiDir.findFile("values.schema.json")
        }

    /**
     * If the chart does not have yaml file for typical values file (ie 'values.yaml'), then creates it. Returns created
     * file or found
     */
    fun getOrCreateValuesFile(): YAMLFile {
        // The new file gets the same name that findMainValuesFile looks up, so later lookups find
        // it. The result is cast to YAMLFile, so a name without a YAML file type throws
        // ClassCastException.
        return findMainValuesFile() ?: runWriteAction {
            val valuesFileName = HelmValuesService.getInstance(project).getMainValuesFile()
            psiDir.createFile(valuesFileName) as YAMLFile
        }
    }

    /**
     * Returns true, if there is no downloaded subchart for one of the declared dependency
     */
    fun isDependencyUpdateRequired(): Boolean {
        // True as soon as any named dependency has neither a subdirectory nor an archive;
        // dependencies with no actual name are ignored.
        return dependencies.mapNotNull { it.actualName }.any { !hasSubchart(it) }
    }

    fun hasSubchart(alias: String): Boolean {
        val chartsDir = subchartsDir
        // non-packaged subcharts
        val nonPackagedSubchart = chartsDir?.findSubdirectory(alias)
        if (nonPackagedSubchart != null) {
            return true
        }
        // packaged subcharts
        val dependency = findDependency(alias) ?: return false
        // Archives are matched by the dependency's chart name and version, not by the alias: alias
        // "db" for chart "postgresql" 12.1.0 looks for "postgresql-12.1.0.tgz".
        return chartsDir?.findFile("${dependency.name}-${dependency.version}.tgz") != null
    }

    /**
     * Same order as hasSubchart: a directory named by the alias wins over an archive. forDirectory
     * still returns null when that directory is not a Helm chart.
     */
    fun findSubchart(alias: String): HelmChartPsi? {
        val chartsDir = subchartsDir
        // non-packaged subcharts
        val nonPackagedSubchart = chartsDir?.findSubdirectory(alias)
        if (nonPackagedSubchart != null) {
            return forDirectory(nonPackagedSubchart)
        }
        // packaged subcharts
        val dependency = findDependency(alias) ?: return null
        val packedSubchart = chartsDir?.findFile("${dependency.name}-${dependency.version}.tgz")
        return packedSubchart?.let { forTgzArchive(it) }
    }

    fun findAllSubcharts(): List<Subchart> {
        return runReadAction{
            val chartsDir = subchartsDir
            if (chartsDir == null) {
                emptyList()
            } else {
                // The list is cached on the charts directory and rebuilt when it changes. Each
                // chart subdirectory gives a Subchart with no dependency. Each archive that
                // unpacks to a chart gives one external Subchart per Chart.yaml dependency whose
                // name-version.tgz equals the file name, or one dependency-less external entry
                // when none match.
                CachedValuesManager.getCachedValue(chartsDir, DEPENDENCIES_KEY) {
                    val includedCharts = chartsDir.subdirectories
                        .mapNotNull { forDirectory(it) }
                        .map { Subchart(it) }
                    val externalCharts = chartsDir.files.asSequence().mapNotNull { file ->
                        forTgzArchive(file)?.let { chart ->
                            val dependencyArchives = chartFilePsi?.dependencies?.groupBy { it.name + "-" + it.version + ".tgz" } ?: emptyMap()
                            val dependencies = dependencyArchives[file.name]
                            if (dependencies != null) {
                                dependencies.map { Subchart(chart, it, true) }
                            } else {
                                listOf(Subchart(chart, external = true))
                            }
                        }
                    }.flatMap { it }.toList()
                    val subcharts = includedCharts + externalCharts
                    CachedValueProvider.Result(subcharts, chartsDir)
                }
            }
        }
    }

    fun resolveHelmChartSupport(): HelmChartSupport? {
        return HelmChartSupportManager.getInstance().findForChart(this)
    }

    fun executeDependencyUpdate() {
        // Chart.yaml is flushed first so the helm CLI reads the editor's current content rather
        // than an older copy on disk.
        flushChartYaml()
        val path = psiDir.virtualFile.toNioPath()
        val pathString = path.toAbsolutePath().toString()
        // Runs "helm dependency update" on the chart's absolute path in a console. The callback
        // refreshes the chart directory recursively so that downloaded archives show up in the
        // VFS.
        HelmCliExecutor.getInstance().executeWithConsole(
            project, "Helm Dependency Update", false, pathString, arrayOf("dependency", "update")) {
            psiDir.virtualFile.refresh(false, true)
        }
    }

    private fun flushChartYaml() {
        val vfsFile = chartFilePsi?.psiFile?.virtualFile ?: return
        val document = FileDocumentManager.getInstance().getDocument(vfsFile) ?: return
        // Committing pushes pending PSI changes into the document before it is saved to disk; the
        // refresh is asynchronous and not recursive.
        PsiDocumentManager.getInstance(project).commitDocument(document)
        FileDocumentManager.getInstance().saveDocument(document)
        vfsFile.refresh(true, false)
    }

    /**
     * dependency is null for plain subdirectories and for archives no dependency matches; external
     * is true only for archive-based charts.
     */
    data class Subchart(
        val chart: HelmChartPsi,
        val dependency: ChartDependencyPsi? = null,
        val external: Boolean = false
    )

    //*******************************************************************************************************************
    // Templates and resources
    //*******************************************************************************************************************

    fun findOrCreateTemplatesDir(): VirtualFile {
        /**
         * Creates "templates" under the chart root when it is absent.
         */
        return virtualFile.findOrCreateDirectory(TEMPLATES_DIR)
    }

    fun findTemplateResources(filter: (YAMLMapping) -> Boolean = { true }): List<YAMLMapping> {
        // Each template file is mapped to its template-language PSI, so only files whose template
        // view is YAML stay in. Each document's top-level mapping becomes one resource, and
        // documents without a top-level mapping are dropped.
        return allTemplateFiles.mapNotNull { file ->
            file.findPsiFile(project)?.let { it.getTemplateFile() }
        }.filterIsInstance<YAMLFile>()
            .map { it.documents }
            .flatMap { doc -> doc.mapNotNull { (it as YAMLDocument).topLevelValue as? YAMLMapping } }
            .filter { filter(it) }
    }

    fun findWorkloadResources(): List<YAMLMapping> {
        return findTemplateResources {
            // Keeps mappings whose "kind" value is one of the workload kinds; mappings with no
            // "kind" key are left out.
            KubernetesResourceCategory.WORKLOADS.predefinedKinds.contains(it.getKeyValueByKey("kind")?.valueText)
        }
    }

    //*******************************************************************************************************************
    // Experiments
    //*******************************************************************************************************************

    fun addValue(propFqn: String, valueText: String) {
        // Creating the values file and editing it happen inside one write action.
        runWriteAction {
            val valuesFile = getOrCreateValuesFile()
            // Example: "image.tag" becomes ["image", "tag"], one path segment per dot.
            val parts = propFqn.split('.')
            if (parts.isEmpty()) {
                return@runWriteAction
            }
            with(StudioYamlPsiUtil) {
                valuesFile.createOrUpdateRootMapping {
                    setOrDelete(parts, valueText)
                }
            }
        }
    }

    val allTemplateFiles: List<VirtualFile>
        get() {
            // Returns an empty list when there is no templates directory; otherwise it collects
            // every file at any depth and skips directories.
            val templatesDir = virtualFile.findDirectory(TEMPLATES_DIR) ?: return emptyList()
            return buildList<VirtualFile> {
                VfsUtilCore.iterateChildrenRecursively(templatesDir, null) { file ->
                    if (file.isFile) {
                        add(file)
                    }
                    true
                }
            }
        }

    //*******************************************************************************************************************
    // static methods
    //*******************************************************************************************************************

    companion object {
        /**
         * One key serves both the directory cache and the archive cache; each value is stored on
         * its own PSI element, so the two do not collide.
         */
        private val KEY: Key<CachedValue<HelmChartPsi>> = Key.create("${HelmChartPsi::class.java.name}:CACHED_KEY")
        private val DEPENDENCIES_KEY: Key<CachedValue<List<Subchart>>> = Key.create("${HelmChartPsi::class.java.name}:DEPENDENCIES_CACHED_KEY")

        /**
         * Name of that directory that hold templates
         */
        const val TEMPLATES_DIR = "templates"

        /**
         * Name of a directory that contains subcharts for Helm chart
         */
        const val CHARTS_DIR = "charts"

        fun forDirectory(psiDir: PsiDirectory): HelmChartPsi? = runReadAction {
            CachedValuesManager.getCachedValue(psiDir, KEY) {
                // A directory that is not a chart caches null until the directory changes.
                val psi = if (psiDir.isHelmChartDirectory()) HelmChartPsi(psiDir) else null
                CachedValueProvider.Result.create(psi, psiDir)
            }
        }

        fun forDirectory(project: Project, dir: VirtualFile): HelmChartPsi? {
            // Null when the VFS directory has no PSI directory in this project.
            val bas = PsiManager.getInstance(project).findDirectory(dir)
            return if (bas != null) forDirectory(bas) else null
        }

        fun forTgzArchive(archiveFile: PsiFile): HelmChartPsi? = runReadAction {
            CachedValuesManager.getCachedValue(archiveFile, KEY) {
                // The archive is mapped to its unpacked root by HelmTgzUtils, and the first
                // subdirectory of that root is taken as the chart, used only if it is a Helm chart
                // directory.
                val unzippedDir = archiveFile.virtualFile
                    ?.let { HelmTgzUtils.findRootByLocalArchive(it) }
                    ?.let { PsiManager.getInstance(archiveFile.project).findDirectory(it) }
                    ?.subdirectories
                    ?.getOrNull(0)
                val psi = if ((unzippedDir != null) && unzippedDir.isHelmChartDirectory()) {
                    TgzHelmChartPsi(archiveFile, unzippedDir)
                } else {
                    null
                }
                CachedValueProvider.Result.create(psi, archiveFile)
            }
        }

        /**
         * Returns [HelmChartPsi] that declares the given [psiFile].
         * This method fully depends on the location within the filesystem and normally should not be used
         * in the source code inspections, etc.
         */
        fun containingFile(psiFile: PsiFile): HelmChartPsi? {
            return runReadAction {
                var dir: PsiDirectory? = psiFile.containingDirectory
                // Walks up to the nearest ancestor that is a chart directory, so a file under
                // charts/sub resolves to the subchart, not the parent. The result is null if the
                // walk passes the root.
                while (dir != null && !dir.isHelmChartDirectory()) {
                    dir = dir.parentDirectory
                }
                dir?.let { forDirectory(it) }
            }
        }

        /**
         * Returns [HelmChartPsi] that declares the given [psiElement].
         * This method fully depends on the location within the filesystem and normally should not be used
         * in the source code inspections, etc.
         */
        fun containingPsiElement(psiElement: PsiElement): HelmChartPsi? {
            return runReadAction {
                // originalFile maps a copy of a file, such as a completion copy, back to the real
                // file, so the lookup uses its place on disk.
                containingFile(psiElement.containingFile.originalFile)
            }
        }
    }
}
