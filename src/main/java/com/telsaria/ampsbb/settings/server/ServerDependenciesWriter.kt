/*
 * Defines a build-system service, resolved per build file through LanguageServiceManager, that
 * writes a server choice into the build configuration. commitAndRefresh runs commit and then
 * refreshes the module on a background task. getWebMvcArtifactId supplies the web starter id for
 * the Boot version, which implementations such as the Maven writer use when they have to add the
 * starter.
 */
package com.telsaria.ampsbb.settings.server

import com.telsaria.ampintellij.multilanguage.HLanguageService
import com.telsaria.ampintellij.multilanguage.LanguageServiceManager
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.SpringVersion
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.psi.PsiFile

interface ServerDependenciesWriter: HLanguageService {
    fun commit(
        buildSystemModule: BuildSystemModule,
        serverSettingsModel: ServerSettingsModel,
        springBootVersion: SpringVersion?
    )

    companion object {
        // The result is nullable, so callers must handle a build file whose language has no
        // registered writer.
        fun getInstance(buildConfig: PsiFile): ServerDependenciesWriter? =
            LanguageServiceManager.getInstance(buildConfig.project)
                .getService(buildConfig, ServerDependenciesWriter::class.java)
    }

    fun commitAndRefresh(
        buildSystemModule: BuildSystemModule,
        serverSettingsModel: ServerSettingsModel,
        springBootVersion: SpringVersion?,
        onSuccessRefresh: () -> Unit = {}
    ) {
        // The true argument makes the task cancellable from the progress UI.
        ProgressManager.getInstance().run(object : Task.Backgroundable(buildSystemModule.project, "Configure project", true) {
            override fun run(indicator: ProgressIndicator) {

                // Commit runs before refresh, so the refresh sees the edited build file.
                // onSuccessRefresh is handed to refresh rather than being called here.
                commit(buildSystemModule, serverSettingsModel, springBootVersion)
                buildSystemModule.refresh(onSuccess = onSuccessRefresh)
            }
        })
    }

    /**
     * When SpringUtil.isBoot4 accepts the version, the Boot 4 web MVC artifact is used; otherwise,
     * including a null version that isBoot4 rejects, the older one is used.
     */
    fun getWebMvcArtifactId(springBootVersion: SpringVersion?): String {
        return if (SpringUtil.isBoot4(springBootVersion)) {
            CandidateDependencies.Spring.webMvc_boot4.artifactId
        } else {
            CandidateDependencies.Spring.webMvc.artifactId
        }
    }

}
