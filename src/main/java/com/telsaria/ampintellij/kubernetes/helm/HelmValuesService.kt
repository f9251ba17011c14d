/*
 * Decides, per project, which files belong to a Helm chart's values. The main file is matched by
 * exact name in a directory that isHelmChartDirectory accepts. Additional files are matched by a
 * glob against their path relative to chartDirectory(). Both the name and the pattern are read
 * from the Kubernetes settings state on every call, falling back to the constants when unset.
 */
package com.telsaria.ampintellij.kubernetes.helm

import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.getPathMatcher
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.isFile
import com.intellij.openapi.vfs.toNioPathOrNull
import java.nio.file.PathMatcher

@Service(Service.Level.PROJECT)
class HelmValuesService(val project: Project) {

    companion object {
        const val DEFAULT_VALUES_FILE = "values.yaml"

        /**
         * This glob is matched against paths relative to the chart directory, so with ** it
         * accepts files such as ci/values-dev.yaml.
         */
        const val DEFAULT_ADDITIONAL_VALUES_FILES_PATTERN = "**/values*.yaml"

        fun getInstance(project: Project): HelmValuesService = project.service<HelmValuesService>()
    }

    fun getMainValuesFile(): String =
        KubernetesSettingsStateComponent.state.helmMainValuesFile ?: DEFAULT_VALUES_FILE

    fun getAdditionalValuesFilesPattern(): String =
        KubernetesSettingsStateComponent.state.helmValuesFilePattern ?: DEFAULT_ADDITIONAL_VALUES_FILES_PATTERN

    /**
     * A new matcher is built from the current setting on each call, so a changed pattern takes
     * effect without any caching step.
     */
    fun getAdditionalValuesFilesMatcher(ignorePatternSyntaxException: Boolean = true): PathMatcher {
        return getPathMatcher(getAdditionalValuesFilesPattern(), ignorePatternSyntaxException)
    }

    /**
     * The parent is checked for null before isHelmChartDirectory is called on it, so a file with
     * no parent is rejected. The name must equal the configured main name exactly.
     */
    fun isMainValuesFile(virtualFile: VirtualFile): Boolean {
        return virtualFile.isFile
                && virtualFile.parent != null
                && virtualFile.parent.isHelmChartDirectory()
                && virtualFile.name == getMainValuesFile()
    }

    fun isAdditionalValuesFile(virtualFile: VirtualFile): Boolean {
        if (!virtualFile.isFile) {
            return false
        }
        // Files with no chart directory, or whose chart directory has no NIO path, are rejected.
        val chartDirPath = virtualFile.chartDirectory()
            ?.let { it.toNioPathOrNull() }
            ?: return false

        val valuesFilePath = virtualFile.toNioPathOrNull() ?: return false

        // For example, chart /c and file /c/env/values-prod.yaml give env/values-prod.yaml, which
        // the default pattern matches.
        val relativePath = chartDirPath.relativize(valuesFilePath)
        return getAdditionalValuesFilesMatcher().matches(relativePath)
    }
}
