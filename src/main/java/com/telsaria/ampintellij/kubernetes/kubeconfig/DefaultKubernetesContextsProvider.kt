/*
 * Builds the list of Kubernetes contexts from kubeconfig files and keeps context choices in the
 * shared settings state. getContexts reads every configured kubeconfig plus the default one. It
 * then adds saved contexts whose file lies outside that set, each looked up by name. All file
 * reads go through findKubeconfig, which caches the parsed Config on the file's PSI, so repeated
 * calls reuse it until the file changes. addContext and selectContext only change settings and
 * refresh the Helm service view, while getCurrentContext rebuilds the full list and matches the
 * default name.
 */
package com.telsaria.ampintellij.kubernetes.kubeconfig

import com.telsaria.ampintellij.kubernetes.helm.view.HelmServiceViewContributor
import com.telsaria.ampintellij.kubernetes.settings.KubernetesContextState
import com.telsaria.ampintellij.kubernetes.settings.KubernetesSettingsStateComponent
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.findPsiFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.ParameterizedCachedValue
import io.fabric8.kubernetes.api.model.Config
import io.fabric8.kubernetes.client.internal.KubeConfigUtils
import java.io.File

class DefaultKubernetesContextsProvider : KubernetesContextsProvider {

    companion object {
        /**
         * Cache slot in the PSI file's user data, holding the Config parsed from a File argument.
         */
        private val CACHE_KEY = Key.create<ParameterizedCachedValue<Config, File>>("KUBECONFIG_CACHE_NAME")

        val INSTANCE = DefaultKubernetesContextsProvider()
    }

    override fun getContexts(project: Project): List<KubernetesContext> {
        // Adding the default path to the settings set keeps a single copy if it is already listed
        // there.
        val kubeconfigPaths = getKubeconfigPathsFromSettings() + KubernetesContextsManager.DEFAULT_KUBECONFIG_PATH

        // Each context in a loaded file becomes an entry, and a missing or unparsable file
        // contributes nothing.
        val fromKubeconfigs = kubeconfigPaths.flatMap { loadContextsFromKubeconfig(project, it) }
        // Saved contexts whose kubeconfig is not already fully loaded above
        val fromSettings = KubernetesSettingsStateComponent.state.contexts
            .filter { it.kubeconfigPath !in kubeconfigPaths }
            .mapNotNull { loadContext(project, it) }
        return fromKubeconfigs + fromSettings
    }

    private fun getKubeconfigPathsFromSettings(): Set<String> =
        KubernetesSettingsStateComponent.state.kubeconfigFiles.toSet()

    private fun loadContextsFromKubeconfig(project: Project, path: String): List<KubernetesContext> {
        return findKubeconfig(project, path)?.contexts
            ?.map { KubernetesContext(path, it) }
            ?: emptyList()
    }

    private fun loadContext(project: Project, savedContext: KubernetesContextState): KubernetesContext? {
        val path = savedContext.kubeconfigPath ?: KubernetesContextsManager.DEFAULT_KUBECONFIG_PATH
        val kubeconfig = findKubeconfig(project, path) ?: return null
        val context = kubeconfig.contexts
            ?.find { it.name == savedContext.name }
            ?: return null
        return KubernetesContext(path, context)
    }

    private fun findKubeconfig(project: Project, path: String): Config? {
        val file = File(path)
        // Directories and absent paths give null before the virtual file system is touched.
        if (!file.exists() || !file.isFile) {
            return null
        }
        val virtualFile = VfsUtil.findFileByIoFile(file, true)
        // PSI lookup and cached-value access need a read action, and no PSI file means no config.
        val psiFile = runReadAction { virtualFile?.findPsiFile(project) } ?: return null
        return runReadAction {
            CachedValuesManager.getManager(project).getParameterizedCachedValue(
                (psiFile as UserDataHolder),
                CACHE_KEY, { parseKubeconfigResult(psiFile, it) }, false, file
            )
        }
    }

    /**
     * The context is appended without checking for an existing entry of the same name.
     */
    override suspend fun addContext(project: Project, name: String, kubeconfigPath: String, select: Boolean) {
        KubernetesSettingsStateComponent.state.contexts.add(KubernetesContextState().also {
            it.name = name
            it.kubeconfigPath = kubeconfigPath
        })

        if (select) {
            KubernetesSettingsStateComponent.state.defaultContext = name
        }

        HelmServiceViewContributor.refresh()
    }

    override suspend fun selectContext(project: Project, name: String) {
        KubernetesSettingsStateComponent.state.defaultContext = name
        HelmServiceViewContributor.refresh()
    }

    override fun getCurrentContext(project: Project): KubernetesContext? {
        // Matching is by name alone, so the first context with the default name wins.
        return getContexts(project).find { it.name == KubernetesSettingsStateComponent.state.defaultContext }
    }

    private fun parseKubeconfigResult(psiFile: PsiFile, file: File): CachedValueProvider.Result<Config> =
        CachedValueProvider.Result(runCatching { KubeConfigUtils.parseConfig(file) }.getOrNull(), psiFile)

}
