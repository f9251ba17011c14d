/*
 * Adapts an imported Maven project to the BuildSystemModule interface, answering dependency, BOM
 * and property queries from the POM's PSI file and from the MavenProject model. The POM PsiFile is
 * held through a smart pointer created once at construction, and the config getter dereferences it
 * under a read action. Each query stores its result through config.cachedValue. refresh flushes
 * and saves documents, then runs a full Maven sync in a coroutine before calling onSuccess. build
 * runs the compile goal and reports completion through a promise, and runAotProcessing chains the
 * process-aot goal onto that promise.
 */
package com.telsaria.ampsbb.dependency.maven.model

import com.telsaria.ampintellij.cachedValue
import com.telsaria.ampintellij.util.slowOrNonBlocking
import com.telsaria.ampsbb.model.dependency.BuildProperty
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.DeclaredBom
import com.telsaria.ampsbb.model.dependency.DeclaredBomModel
import com.telsaria.ampsbb.model.dependency.DeclaredDependency
import com.telsaria.ampsbb.model.dependency.DeclaredPlugin
import com.telsaria.ampsbb.model.dependency.MutableBuildSystemModule
import com.telsaria.ampsbb.model.dependency.ResolvedDependency
import com.telsaria.ampsbb.task.MavenTaskRunner
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.externalSystem.task.TaskCallback
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.createSmartPointer
import kotlinx.coroutines.launch
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.idea.maven.buildtool.MavenSyncSpec
import org.jetbrains.idea.maven.dom.MavenDomUtil
import org.jetbrains.idea.maven.project.MavenProject
import org.jetbrains.idea.maven.project.MavenProjectsManager
import org.jetbrains.idea.maven.utils.MavenCoroutineScopeProvider

class MavenBuildSystemModule(
    override val module: Module,
    val mavenProject: MavenProject
) : BuildSystemModule {

    /**
     * Created once when the module is constructed; the !! throws if no PSI file exists for the
     * project's POM at that point.
     */
    private val configPointer = slowOrNonBlocking {
        val psiFile = PsiManager.getInstance(project).findFile(mavenProject.file)!!
        psiFile.createSmartPointer()
    }

    override val config: PsiFile
        get() {
            // The pointer is read under a read action. A null element becomes a RuntimeException,
            // so every getter below that reads config can throw once the POM is gone or
            // invalidated.
            return runReadAction { configPointer.element } ?: throw RuntimeException("File is outdated")
        }

    override val declaredDependencies
        get() = getDeclaredDependencies(config)

    override val resolvedDependencies
        get() = getResolvedDependencies(config, mavenProject)

    override val declaredBoms
        get() = getDeclaredBoms(config, mavenProject)

    override val properties
        get() = getProperties(config, mavenProject)

    /**
     * Plugins are not reported here; isAotConfigured reads them straight from mavenProject.
     */
    override val declaredPlugins: List<DeclaredPlugin>
        get() = emptyList()




    companion object {
        private fun getResolvedDependencies(config: PsiFile, mavenProject: MavenProject): List<ResolvedDependency> {
            return config.cachedValue {
                // Resolved coordinates come from the imported MavenProject rather than the PSI, so
                // they reflect the last sync, not unsaved edits.
                mavenProject.dependencies.map {
                    ResolvedDependency(it.groupId, it.artifactId, it.version)
                }
            }
        }

        private fun getDeclaredDependencies(config: PsiFile): List<DeclaredDependency> {
            return config.cachedValue {
                val fileToSearchIn = config
                // A null DOM model, for a file that is not a Maven POM, makes the cached result an
                // empty list.
                val mavenProjectModel = slowOrNonBlocking {
                    MavenDomUtil.getMavenDomProjectModel(fileToSearchIn.project, fileToSearchIn.virtualFile)
                } ?: return@cachedValue listOf()

                val mapNotNull = mavenProjectModel.dependencies.dependencies.mapNotNull { dep ->
                    if (!dep.isValid) return@mapNotNull null
                    val mavenDeclaredDependencyPom = MavenDeclaredDependencyPom(dep)
                    mavenDeclaredDependencyPom.takeIf { it.artifactId.isNotEmpty() }
                }
                mapNotNull
            }
        }

        private fun getDeclaredBoms(config: PsiFile, mavenProject: MavenProject): List<DeclaredBom> {
            return config.cachedValue {
                // Looks up the DOM model by mavenProject.file rather than by the PSI file's
                // virtual file.
                val mavenProjectModel = MavenDomUtil.getMavenDomProjectModel(config.project, mavenProject.file)
                if (mavenProjectModel != null) {
                    // Only dependencyManagement entries of type pom with import scope are reported
                    // as BOMs. Missing coordinates become empty strings.
                    mavenProjectModel.dependencyManagement.dependencies.dependencies.filter {
                        it.type.stringValue == "pom" && it.scope.stringValue == "import"
                    }.map {
                        // For example, an imported pom entry with groupId g, artifactId a and no
                        // version yields DeclaredBomModel("g", "a", "").
                        DeclaredBomModel(
                            it.groupId.stringValue ?: "",
                            it.artifactId.stringValue ?: "",
                            it.version.stringValue ?: ""
                        )
                    }
                } else listOf()
            }
        }

        private fun getProperties(config: PsiFile, mavenProject: MavenProject): List<BuildProperty> {
            return config.cachedValue {
                // The first read only probes the properties: if it throws IllegalStateException or
                // NullPointerException, the cached result is an empty list; otherwise they are
                // read again below.
                try {
                    val properties = mavenProject.properties
                } catch (e: IllegalStateException) {
                    return@cachedValue listOf()
                } catch (e: NullPointerException) {
                    return@cachedValue listOf()
                }
                (mavenProject.properties).mapNotNull {
                    // Entries with a null key or value are skipped. Only the Maven key is filled,
                    // and gradleKey is left blank.
                    val key = it.key?.toString() ?: return@mapNotNull null
                    val value = it.value?.toString() ?: return@mapNotNull null
                    BuildProperty(
                        gradleKey = "", mavenKey = key, value = value
                    )
                }
            }
        }
    }

    override fun isAotConfigured(): Boolean {
        // True only when some spring-boot-maven-plugin execution lists the process-aot goal; a
        // plugin declared with no executions gives false.
        return mavenProject.plugins.filter { it.artifactId == "spring-boot-maven-plugin" }
            .any { it.executions.any { it.goals.contains("process-aot") } }
    }

    override fun runAotProcessing() {
        // process-aot runs only after compile succeeds; a failed build rejects the promise and
        // nothing further runs.
        build().onSuccess {
            MavenTaskRunner(module).runTask(config.virtualFile, "spring-boot:process-aot", null)
        }
    }

    override val isValid: Boolean get() {
        return slowOrNonBlocking {
            // The && short-circuits, so config, which would throw on a null element, is read only
            // when the pointer still resolves.
            configPointer.element != null && config.isValid
        }
    }

    override fun mutate(): MutableBuildSystemModule {
        return MavenMutableBuildSystemModule(this)
    }

    override fun refresh(
        modalityState: ModalityState,
        onSuccessInSmartMode: Boolean,
        needToAvailableArtifacts: Collection<String>,
        onSuccess: () -> Unit
    ) {
        val documentManager = PsiDocumentManager.getInstance(project)
        // If the POM has no document, the callback returns early and onSuccess is never called.
        ExternalSystemUtil.invokeLater(project, modalityState) {
            val document = documentManager.getDocument(config) ?: return@invokeLater
            // Pending PSI operations are applied to the documents before saveAllDocuments, so the
            // text written to disk, and then read by the Maven sync, includes PSI edits.
            documentManager.doPostponedOperationsAndUnblockDocument(document)
            FileDocumentManager.getInstance().unsavedDocuments.forEach {
                documentManager.doPostponedOperationsAndUnblockDocument(it)
            }

            FileDocumentManager.getInstance().saveAllDocuments()
            MavenCoroutineScopeProvider.getCoroutineScope(project).launch(modalityState.asContextElement()) {
                val mavenProjectsManager = MavenProjectsManager.getInstance(project)
                // onSuccess runs only after this full sync call returns, inside the same
                // coroutine.
                mavenProjectsManager.updateAllMavenProjects(
                    MavenSyncSpec.full(
                        "MavenBuildSystemModule.updateAllMavenProjects",
                        true
                    )
                )
                if (onSuccessInSmartMode) {
                    // Defers the callback until indexing has finished, for callers that need
                    // indexes ready.
                    DumbService.getInstance(project).runWhenSmart {
                        onSuccess()
                    }
                } else {
                    onSuccess()
                }
            }
        }
    }

    override fun build(): AsyncPromise<Unit> {
        val asyncPromise = AsyncPromise<Unit>()
        // The callback maps the task outcome onto the promise: success resolves it with Unit, and
        // failure rejects it.
        MavenTaskRunner(module).runTask(config.virtualFile, "compile", object : TaskCallback {
            override fun onSuccess() {
                asyncPromise.setResult(Unit)
            }

            override fun onFailure() {
                asyncPromise.setError("")
            }
        })
        return asyncPromise
    }
}
