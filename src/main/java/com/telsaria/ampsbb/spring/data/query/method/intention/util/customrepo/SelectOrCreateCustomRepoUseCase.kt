/*
 * Lets the user pick an existing custom repository interface for a Spring Data repository class,
 * or create a new interface and implementation pair for it. selectOrCreateCustomRepo skips the
 * popup and goes straight to creation when there are no candidates. Otherwise customRepoSelector
 * shows a popup whose first entry is a synthetic "create new" option, and processSelectedInterface
 * turns the choice into a CustomRepository. Creation runs as one write command: the dialog result,
 * the interface, the implementation class, linking them to the main repository, and then
 * data-access bean injection. customRepoModelCreator and customRepoSelector are vars, so callers
 * can replace the dialog and the popup.
 */
package com.telsaria.ampsbb.spring.data.query.method.intention.util.customrepo

import com.telsaria.ampintellij.util.write
import com.telsaria.ampjpb.palette.bean.TypeInject
import com.telsaria.ampjpb.reference.TemplateHelper
import com.telsaria.ampjpb.util.HProjectUtils
import com.telsaria.ampjpb.util.computeDirToCreateNewFile
import com.telsaria.ampjpb.util.sourceRoot
import com.telsaria.ampjpb.util.module
import com.telsaria.ampjpb.util.waitUntilClassAvailable
import com.telsaria.ampsbb.bean.injection.BeanInjector
import com.telsaria.ampsbb.service.BeanCreator
import com.telsaria.ampsbb.service.CustomRepository
import com.telsaria.ampsbb.service.CustomRepositoryUtils
import com.telsaria.ampsbb.service.attachCustomRepoInterfaceTo
import com.telsaria.ampsbb.spring.data.SpringDataIcons
import com.telsaria.ampsbb.spring.data.SpringDataMessageBundle.message
import com.telsaria.ampsbb.ui.create.clazz.CreateInterfaceAndImplDialog
import com.telsaria.ampsbb.ui.create.clazz.NewClassInfo
import com.intellij.codeInsight.navigation.PsiTargetNavigator
import com.intellij.codeInsight.navigation.targetPresentation
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.platform.backend.presentation.TargetPresentation
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.FakePsiElement
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.components.JBTextField
import java.util.Locale

/**
 * customRepoSearchScope is used only to look up the implementation of an interface picked from the
 * popup.
 */
class SelectOrCreateCustomRepoUseCase(
    private val mainRepoClass: PsiClass,
    private val project: Project,
    private val customRepoSearchScope: GlobalSearchScope
) {

    /**
     * Prefills the dialog with "Custom" plus the main repository name, so UserRepository suggests
     * CustomUserRepository, and with the implementation postfix configured for that repository.
     * Yields null when no target directory can be computed; otherwise it yields the dialog's
     * result.
     */
    var customRepoModelCreator: () -> Pair<NewClassInfo, NewClassInfo>? = {
        val customRepoImplPostfix = CustomRepositoryUtils.getCustomRepositoryImplementationPostfix(mainRepoClass)
        mainRepoClass.computeDirToCreateNewFile()?.let { directory ->
            CreateInterfaceAndImplDialog(
                project, directory,
                message("create.custom.repository.dialog.title"),
                "Custom" + mainRepoClass.name,
                implClassSuffix = customRepoImplPostfix,
                implClassExtraValidation = { implName: String, component: JBTextField ->
                    validateCustomRepoImplClassName(implName, component, customRepoImplPostfix)
                }
            ).showAndGetResult()
        }
    }

    /**
     * Turns the popup choice into a result. The create-new sentinel triggers creation. Any other
     * element yields null, and the caller then does nothing.
     */
    val processSelectedInterface = { selectedCustomRepoInterface: PsiElement ->
        when (selectedCustomRepoInterface) {
            is CreateNewCustomRepositorySelectOption -> createCustomRepoAndAttachToMainRepo()
            is PsiClass -> {
                val impl = CustomRepositoryUtils.findCustomRepositoryImplementation(
                    selectedCustomRepoInterface,
                    customRepoSearchScope
                )
                // An interface without a matching implementation in the search scope is dropped
                // rather than returned half paired.
                if (impl != null) {
                    CustomRepository(selectedCustomRepoInterface, impl)
                } else {
                    null
                }
            }
            else -> null
        }
    }

    /**
     * Lists the create-new sentinel first, followed by the existing interfaces. The first existing
     * interface is preselected, so the sentinel is highlighted only when it is the sole entry.
     */
    var customRepoSelector: (Editor, List<PsiClass>, (CustomRepository) -> Unit) -> Unit =
        { editor, customRepositoryInterfaces, doForSelectedCustomRepo ->
            PsiTargetNavigator(buildList {
                add(CreateNewCustomRepositorySelectOption(mainRepoClass))
                addAll(customRepositoryInterfaces)
            }).presentationProvider {
                // The sentinel has no real PSI to render, so it gets an explicit title and icon.
                // Real classes use the standard presentation.
                if (it is CreateNewCustomRepositorySelectOption)
                    TargetPresentation.builder(message("create.custom.repository.dialog.title"))
                        .icon(SpringDataIcons.QueryMethod).presentation()
                else targetPresentation(it)
            }
                .selection(customRepositoryInterfaces.firstOrNull())
                .navigate(editor, message("choose.custom.repository.popup.title")) {
                    processSelectedInterface(it)?.let {
                        doForSelectedCustomRepo(it)
                    }
                    // The callback handles the choice itself and returns false whether or not a
                    // repository was produced.
                    false
                }
        }

    private fun validateCustomRepoImplClassName(
        implName: String,
        component: JBTextField,
        customRepoImplPostfix: String
    ): List<ValidationInfo> {
        // Accepts only names ending with the configured postfix. With "Impl", the name
        // CustomUserRepositoryImpl passes, while CustomUserRepositoryImplementation fails.
        return if (implName.endsWith(customRepoImplPostfix)) emptyList()
        else {
            val module = mainRepoClass.module()
            // Chooses which enabling annotation to suggest in the error message. If the project is
            // neither JPA nor relational, only the bare parenthesised attribute is shown.
            val annotationPrefix =
                if (HProjectUtils.isSpringDataJpaProject(project, module)) "@EnableJpaRepositories"
                else if (HProjectUtils.isSpringDataRelationalProject(project, module)) "@EnableJdbcRepositories"
                else ""
            val customRepoPostfixAnnoText = "$annotationPrefix(repositoryImplementationPostfix = \"$customRepoImplPostfix\")"
            listOf(
                ValidationInfo(
                    message("validation.custom.repository", implName, customRepoImplPostfix, customRepoPostfixAnnoText),
                    component
                )
            )
        }
    }


    fun selectOrCreateCustomRepo(
        editorToShowPopup: Editor,
        customReposToShow: List<PsiClass>,
        processSelected: (CustomRepository) -> Unit
    ) {
        // With nothing to choose from, no popup is shown. A cancelled or failed creation returns
        // null, so processSelected is not called.
        if (customReposToShow.isEmpty()) {
            createCustomRepoAndAttachToMainRepo()?.let {
                processSelected(it)
            }
        } else {
            customRepoSelector(editorToShowPopup, customReposToShow, processSelected)
        }
    }

    /**
     * A placeholder PSI element that marks the "create new" entry in the popup. It reports the
     * main repository class as its parent, and clone rebuilds it with the same parent.
     */
    class CreateNewCustomRepositorySelectOption(val fakeParent: PsiElement) : FakePsiElement() {
        public override fun clone(): Any = CreateNewCustomRepositorySelectOption(fakeParent)

        override fun getParent() = fakeParent
    }

    private fun createCustomRepoAndAttachToMainRepo(): CustomRepository? {
        // Returns before any write happens when the dialog yields nothing.
        val (interfaceClassInfo, implClassInfo) = customRepoModelCreator() ?: return null
        val language = interfaceClassInfo.sourceLanguage.language
        // Creation stops with null when no BeanCreator exists for the chosen source language.
        val beanCreator = BeanCreator.getInstance(project, language!!) ?: return null
        // All creation steps run in one named, undoable write command. A failed step throws
        // IllegalStateException out of compute, so no CustomRepository is returned.
        return WriteCommandAction.writeCommandAction(project)
            .withName(message("create.custom.repository.dialog.title"))
            .compute<CustomRepository, Throwable> {
                val createdInterface = beanCreator.createInterface(
                    interfaceClassInfo.psiDirectory, interfaceClassInfo.className
                )
                    ?: throw IllegalStateException("Failed to create interface ${interfaceClassInfo.className}")
                // Derives the package from the directory path relative to its source root, using
                // dot separators. For example, com/acme/repo under the root gives "com.acme.repo".
                // It falls back to an empty package when no source root is found.
                val packageAttr = implClassInfo.psiDirectory.sourceRoot
                    ?.let { VfsUtilCore.getRelativePath(implClassInfo.psiDirectory.virtualFile, it.virtualFile, '.') }
                    ?: ""
                TemplateHelper.getInstance(project, language!!)?.createClass(
                    implClassInfo.className,
                    packageAttr,
                    implClassInfo.psiDirectory,
                    project
                )?.let { createdImplClass ->
                    CustomRepository(createdInterface, createdImplClass).also {
                        // Links the new interface to the main repository and then to the new
                        // implementation class.
                        it.attachCustomRepoInterfaceTo(mainRepoClass)
                        it.attachCustomRepoInterfaceTo(createdImplClass)
                        injectDataAccessBean(createdImplClass)
                    }
                } ?: throw IllegalStateException("Failed to create class ${implClassInfo.className}")
            }
    }

    private fun injectDataAccessBean(createdImplClass: PsiClass) {
        // Without a module nothing is injected, although the classes are still created.
        val module = createdImplClass.module() ?: return
        when {
            // JPA is checked first, so a project matching both checks gets only the EntityManager,
            // added inside a write action.
            HProjectUtils.isSpringDataJpaProject(project) ->
                write(project) {
                    BeanInjector.autowireEntityManager(createdImplClass)
                }
            // Injection is deferred until JdbcAggregateTemplate resolves in the module. The
            // template is added by constructor or autowiring, under its simple name with the first
            // letter lowercased: jdbcAggregateTemplate.
            HProjectUtils.isSpringDataRelationalProject(project) ->
                waitUntilClassAvailable(module, arrayOf("org.springframework.data.jdbc.core.JdbcAggregateTemplate")).then { aggregateTemplate ->
                    val injector = BeanInjector.getInstance(
                        project, createdImplClass
                    )
                    injector.injectBean(
                        createdImplClass,
                        aggregateTemplate!!,
                        aggregateTemplate.name!!.replaceFirstChar { it.lowercase(Locale.getDefault()) },
                        typeInject = TypeInject.CONSTRUCTOR_OR_AUTOWIRED
                    )
                }
        }
    }
}
