/*
 * Wraps a Gradle module and its build file for IDE operations. The file is held through a smart
 * pointer, so `config` and `isValid` resolve it again on each read. `build` runs the Gradle
 * "build" task and reports the outcome through a promise. `refresh` commits and saves edited
 * documents, then asks the external-system layer to re-import the Gradle project. After that it
 * waits for initialization and the requested artifacts before calling the caller's callback,
 * optionally only once indexing has finished.
 */
package com.telsaria.ampsbb.dependency.gradle.model

import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.task.GradleTaskRunner
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.externalSystem.importing.ImportSpecBuilder
import com.intellij.openapi.externalSystem.model.DataNode
import com.intellij.openapi.externalSystem.service.project.ExternalProjectRefreshCallback
import com.intellij.openapi.externalSystem.service.project.ProjectDataManager
import com.intellij.openapi.externalSystem.service.project.manage.ExternalProjectsManagerImpl
import com.intellij.openapi.externalSystem.task.TaskCallback
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.util.getApplication
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.plugins.gradle.util.GradleConstants

abstract class GradleBuildSystemModuleImpl<T : PsiFile> protected constructor(
        config: T,
        override val module: Module)
    : GradleBuildSystemModule {

    /**
     * A smart pointer keeps tracking the file across reparses; it resolves to null once the file
     * is gone.
     */
    private val configPointer = SmartPointerManager.createPointer(config)

    /**
     * Throws "File is outdated" when the pointer no longer resolves, so check `isValid` before
     * reading this.
     */
    @Suppress("UNCHECKED_CAST")
    override val config: T
        get() = slowOrNonBlocking { configPointer.element as PsiFile? } as T?
                ?: throw RuntimeException("File is outdated")

    /**
     * The `&&` short-circuits, so `config`, which would throw, is only read while the pointer
     * still resolves.
     */
    override val isValid: Boolean
        get() = slowOrNonBlocking { configPointer.element != null && config.isValid } as Boolean

    /**
     * The promise is returned at once and settled later by the task callback; a failure carries an
     * empty error message.
     */
    override fun build() = AsyncPromise<Unit>().also { promise ->
        GradleTaskRunner(project).runGradleTask(module, "build", taskCallback = object : TaskCallback {
            override fun onSuccess() {
                promise.setResult(Unit)
            }

            override fun onFailure() {
                promise.setError("")
            }
        })
    }

    override fun refresh(modalityState: ModalityState,
                         onSuccessInSmartMode: Boolean,
                         needToAvailableArtifacts: Collection<String>,
                         onSuccess: () -> Unit) {
        // Runs later on the application thread under the given modality, and does nothing if the
        // config file has no document.
        getApplication().invokeLater({
            val document = PsiDocumentManager.getInstance(project).getDocument(config) ?: return@invokeLater
            val documentManager = PsiDocumentManager.getInstance(project)
            // Pending PSI changes are pushed into the documents before `saveAllDocuments`, so
            // Gradle reads the file as it was edited.
            documentManager.doPostponedOperationsAndUnblockDocument(document)
            FileDocumentManager.getInstance().unsavedDocuments.forEach {
                documentManager.doPostponedOperationsAndUnblockDocument(it)
            }
            FileDocumentManager.getInstance().saveAllDocuments()

            val callback = object : ExternalProjectRefreshCallback {
                // Both success and failure end here, so the caller's `onSuccess` runs even when
                // the refresh failed.
                private fun doOnComplete() = ExternalProjectsManagerImpl.getInstance(project).runWhenInitialized {
                    waitForAvailableArtifacts(needToAvailableArtifacts).onProcessed {
                        if (onSuccessInSmartMode) {
                            DumbService.getInstance(project).runWhenSmart(onSuccess)
                        } else {
                            onSuccess()
                        }
                    }
                }

                override fun onSuccess(externalProject: DataNode<*>?) {
                    val service = ApplicationManager.getApplication().getService(ProjectDataManager::class.java)
                    // Imports the returned project data into the IDE model; `!!` throws if the
                    // refresh delivered no data.
                    service.importData(externalProject!!, project)
                    doOnComplete()
                }

                override fun onFailure(errorMessage: String, errorDetails: String?) {
                    logger.warn("refresh failed! module:$module errorMessage:$errorMessage, errorDetails:$errorDetails")
                    doOnComplete()
                }
            }

            // The spec targets the whole project under the Gradle system ID, not only this module.
            val spec = ImportSpecBuilder(project, GradleConstants.SYSTEM_ID)
                .callback(callback)
                .build()

            ExternalSystemUtil.refreshProjects(spec)
        }, modalityState)
    }

    override fun hashCode(): Int = module.hashCode()

    /**
     * Two instances are equal when they share the same concrete class and module; the config file
     * plays no part, which matches `hashCode`.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (javaClass != other?.javaClass) return false

        other as GradleBuildSystemModuleImpl<*>

        return this.module == other.module
    }

    companion object {
        val logger: Logger = thisLogger()
    }
}
