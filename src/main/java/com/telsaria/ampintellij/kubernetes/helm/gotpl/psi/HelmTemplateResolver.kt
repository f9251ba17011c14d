/*
 * Resolves Helm template references in a chart's Go template files. It finds `define` statements
 * by name and lists their names, maps `.Values`/`.Chart` paths to YAML elements in the values
 * files or chart file, and finds template expressions that read a given values path. Template
 * files come from `chart.allTemplateFiles`, and only those that load as `GoTemplateFile` PSI are
 * used. Per-file scans are cached through `CachedValuesManager` with the PSI file as the
 * dependency, so they are recomputed when that file changes. It is a project-level service reached
 * through `getInstance`.
 */
package com.telsaria.ampintellij.kubernetes.helm.gotpl.psi

import com.goide.template.psi.GoTemplateDefineStatement
import com.goide.template.psi.GoTemplateFieldChainExpr
import com.goide.template.psi.GoTemplateFile
import com.telsaria.ampintellij.kubernetes.helm.gotpl.fullPath
import com.telsaria.ampintellij.kubernetes.helm.gotpl.value
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartProperty
import com.telsaria.ampintellij.kubernetes.helm.psi.HelmChartPsi
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiTreeUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLValue

@Service(Service.Level.PROJECT)
class HelmTemplateResolver(val project: Project) {
    /**
     * Scans this chart's template files in order and returns the first define whose string literal
     * equals `name`. Only when none matches does it recurse depth-first into subcharts, so a
     * parent chart's definition wins over a subchart's.
     */
    fun resolveTemplateDeclaration(chart: HelmChartPsi, name: String): GoTemplateDefineStatement? {
        val psiFiles = chart.allTemplateFiles.mapNotNull { it.findPsiFile(project) as? GoTemplateFile }
        for (psiFile in psiFiles) {
            val define = PsiTreeUtil.findChildrenOfType(psiFile, GoTemplateDefineStatement::class.java)
                .toList()
                .firstOrNull { it.stringLiteral?.value() == name }
            if (define != null) {
                return define
            }
        }
        for (subchart in chart.findAllSubcharts()) {
            val define = resolveTemplateDeclaration(subchart.chart, name)
            if (define != null) {
                return define
            }
        }
        return null
    }

    fun getAllTemplateNames(chart: HelmChartPsi): List<String> {
        val psiFiles = chart.allTemplateFiles.mapNotNull { it.findPsiFile(project) as? GoTemplateFile }
        val result = mutableListOf<String>()
        for (psiFile in psiFiles) {
            // The define names of each file are cached per file. Since `result` is a list, a name
            // defined in several files or subcharts appears once per definition.
            val cachedValue = CachedValuesManager.getManager(project).getCachedValue(psiFile) {
                val names = PsiTreeUtil.findChildrenOfType(psiFile, GoTemplateDefineStatement::class.java)
                    .toList()
                    .mapNotNull { it.stringLiteral?.value() }
                CachedValueProvider.Result(names, psiFile)
            }
            result.addAll(cachedValue)
        }
        for (subchart in chart.findAllSubcharts()) {
            result.addAll(getAllTemplateNames(subchart.chart))
        }
        return result
    }

    /**
     * `path[0]` selects the root: "Values" searches the values files and "Chart" searches the
     * chart file. An empty path or any other root gives an empty list. For example,
     * ["Values","image","tag"] looks up `image` and then `tag` in every values file.
     */
    fun resolveValueByPath(chart: HelmChartPsi, path: List<String>): List<PsiElement> {
        if (path.isEmpty()) {
            return listOf()
        }
        val topLevelName = path[0]
        val localPath = path.subList(1, path.size)
        if (topLevelName == "Values") {
            return resolveValuesByPath(chart, localPath)
        } else if (topLevelName == "Chart") {
            return resolveInChartFileByPath(chart, localPath)
        }
        return listOf()
    }

    private fun resolveValuesByPath(chart: HelmChartPsi, path: List<String>): List<PsiElement> {
        return chart.findAllValuesFiles().flatMap { resolveValuesByPath(it, path) }
    }

    /**
     * Starts from the top-level mapping of the first YAML document and consumes one path segment
     * per loop. A non-mapping root or a missing document yields nothing.
     */
    private fun resolveValuesByPath(valuesFile: YAMLFile, path: List<String>): List<PsiElement> {
        val values = (valuesFile.documents ?: return listOf())
            .firstOrNull()
            ?.topLevelValue
            ?: return listOf()
        val valuesMapping = values as? YAMLMapping ?: return listOf()
        valuesMapping.allProperties
        val myPath = path.toMutableList()
        var currentValues: List<YAMLValue> = listOf(valuesMapping)
        while (myPath.isNotEmpty()) {
            if (currentValues.isEmpty()) {
                return listOf()
            }
            // A mapping contributes the value under the current key. A sequence contributes all
            // its items only for the "<iter>" segment. Scalars drop out, and once nothing is left
            // the walk stops early with an empty result.
            currentValues = currentValues.flatMap { value ->
                when (value) {
                    is YAMLMapping -> listOfNotNull(value.getKeyValueByKey(myPath[0])?.value)
                    is YAMLSequence -> {
                        // "<iter>" stands for every item of a sequence
                        if (myPath[0] == "<iter>") {
                            value.items.mapNotNull { it.value }
                        } else {
                            listOf()
                        }
                    }
                    else -> listOf()
                }
            }
            myPath.removeFirst()
        }
        // Returns the parents of the matched values, so callers get the enclosing key-value pair
        // or sequence item rather than the bare value.
        return currentValues.map { it.parent }
    }

    /**
     * Does the same walk over the chart file's root mapping, but each segment is decapitalized
     * before lookup, so "Name" matches the key `name`. Unlike the values walk, it returns the
     * matched values themselves.
     */
    private fun resolveInChartFileByPath(chart: HelmChartPsi, path: List<String>): List<PsiElement> {
        val chartFilePsi = chart.chartFilePsi ?: return listOf()
        val rootMapping = chartFilePsi.rootMapping ?: return listOf()
        val myPath = path.toMutableList()
        var currentValues: List<YAMLValue> = listOf(rootMapping)
        while (myPath.isNotEmpty()) {
            if (currentValues.isEmpty()) {
                return listOf()
            }
            currentValues = currentValues.flatMap { value ->
                when (value) {
                    is YAMLMapping -> listOfNotNull(value.getKeyValueByKey(StringUtil.decapitalize(myPath[0]))?.value)
                    is YAMLSequence -> {
                        if (myPath[0] == "<iter>") {
                            value.items.mapNotNull { it.value }
                        } else {
                            listOf()
                        }
                    }
                    else -> listOf()
                }
            }
            myPath.removeFirst()
        }
        return currentValues
    }

    /**
     * Collects every field chain starting with `Values` from this chart's own template files,
     * without subcharts. The `Values` prefix is dropped and the rest joined with dots, so
     * `.Values.image.tag` becomes "image.tag". Each leaf path is then mapped to a new empty
     * `HelmChartProperty`.
     */
    fun getAllValuesFromTemplates(chart: HelmChartPsi): Map<String, HelmChartProperty> {
        val psiFiles = chart.allTemplateFiles.mapNotNull { it.findPsiFile(project) as? GoTemplateFile }
        val set = mutableSetOf<String>()
        for (psiFile in psiFiles) {
            val cachedValue = CachedValuesManager.getManager(project).getCachedValue(psiFile) {
                val set = PsiTreeUtil.findChildrenOfType(psiFile, GoTemplateFieldChainExpr::class.java)
                    .toList()
                    .asSequence()
                    .map { it.fullPath() }
                    .filter { it.size > 1 }
                    .filter { it[0] == "Values" }
                    .map { it.subList(1, it.size) }
                    .map { it.joinToString(".") }
                    .distinct()
                    .toList()
                CachedValueProvider.Result.create(set, psiFile)
            }
            set.addAll(cachedValue)
        }
        return removeObjectPaths(set).associateWith { HelmChartProperty() }
    }

    /**
     * Matches the exact path or any path below it. For `fqn` "image", both "image" and "image.tag"
     * match, but "imagePullPolicy" does not, because the prefix check needs the trailing dot.
     */
    fun findAllExpressionsByPath(chart: HelmChartPsi, fqn: String): Set<GoTemplateFieldChainExpr> {
        val psiFiles = chart.allTemplateFiles.mapNotNull { it.findPsiFile(project) as? GoTemplateFile }
        val set = mutableSetOf<GoTemplateFieldChainExpr>()
        for (psiFile in psiFiles) {
            val refs = findValuesExpressions(psiFile)
            for ((path, elements) in refs) {
                if (path == fqn || path.startsWith("$fqn.")) {
                    set.addAll(elements)
                }
            }
        }
        return set
    }

    /**
     * Keeps only outermost field chains, those whose parent is not a field chain. Each expression
     * is grouped under its dotted path after `Values`, and the map is cached per file.
     */
    fun findValuesExpressions(psiFile: PsiFile): Map<String, List<GoTemplateFieldChainExpr>> {
        return CachedValuesManager.getManager(project).getCachedValue(psiFile) {
            val map = PsiTreeUtil.findChildrenOfType(psiFile, GoTemplateFieldChainExpr::class.java)
                .toList()
                .filter { it.parent !is GoTemplateFieldChainExpr }
                .map { Pair(it.fullPath(), it) }
                .filter { it.first.size > 1 && it.first[0] == "Values" }
                .map { Pair(it.first.subList(1, it.first.size).joinToString("."), it.second) }
                .groupBy({ it.first }) { it.second }
            CachedValueProvider.Result.create(map, psiFile)
        }
    }

    // Keeps only leaf paths, dropping paths that have nested paths below them
    private fun removeObjectPaths(paths: Set<String>): List<String> {
        // Each path matches itself once, and any other path starting with it plus a dot raises the
        // count above one. With {"a","a.b"}, "a" counts 2 and is dropped, while "a.b" counts 1 and
        // is kept.
        return paths.filter { paths.count { nested -> nested == it || nested.startsWith("$it.") } == 1 }
    }

    /**
     * `getInstance` returns the one resolver held by the given project.
     */
    companion object {
        @JvmStatic
        fun getInstance(project: Project): HelmTemplateResolver {
            return project.service()
        }
    }
}
