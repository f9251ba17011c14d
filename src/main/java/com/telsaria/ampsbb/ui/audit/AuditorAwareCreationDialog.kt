/*
 * Collects a class name, package and auditor type, then generates a class extending AuditorAware
 * or ReactiveAuditorAware parameterized with that type. updateParentPanel decides which supertype
 * buttons are enabled and selected, and hides that row unless the entity is a Mongo document with
 * reactor-core resolved. createResult builds the supertype text and creates the class in a write
 * command. It then points the enable-auditing annotation at the new bean through auditorAwareRef,
 * and returns the auditor type text, or null if nothing was created.
 */
package com.telsaria.ampsbb.ui.audit

import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.action.creation.audit.AuditorAwareCreator
import com.telsaria.ampjpb.backend.ed.annotation.AnnotationAppender
import com.telsaria.ampjpb.model.NewClassModel
import com.telsaria.ampjpb.msg.EntityResourceBundle.message
import com.telsaria.ampjpb.msg.EntityResourceBundle.title
import com.telsaria.ampjpb.pojo.PojoBeanUtils
import com.telsaria.ampjpb.ui.HorizontalLayoutPanel
import com.telsaria.ampjpb.ui.component.EditorGenerator
import com.telsaria.ampjpb.util.module
import com.telsaria.ampsbb.CandidateDependencies
import com.telsaria.ampsbb.model.dependency.BuildSystemModule
import com.telsaria.ampsbb.model.dependency.BuildSystemModuleProvider
import com.telsaria.ampsbb.model.dependency.hasDependency
import com.telsaria.ampsbb.model.spring.BeanParser
import com.telsaria.ampsbb.util.AuditUtils
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBRadioButton
import javax.swing.ButtonGroup
import javax.swing.JComponent

/**
 * When enableAuditingAnnFqn is non-null it fixes the supertype choice and names the annotation
 * updated after creation; isEnableAuditorTypeField controls whether the type is editable and
 * therefore validated.
 */
class AuditorAwareCreationDialog(
    private val enableAuditingAnnFqn: String?,
    val psiClass: PsiClass,
    val auditorTypeFqn: String,
    val isEnableAuditorTypeField: Boolean = false,
) : ClassAndPackageCreationDialog<String>(
    psiClass.project,
    psiClass.containingFile.containingDirectory,
    message("auditor.aware.creation.dialog")
) {
    private val auditorAwareBtn = JBRadioButton("AuditorAware")
    private val reactiveAuditorAwareBtn = JBRadioButton("ReactiveAuditorAware")
    private val parentPanel = HorizontalLayoutPanel()

    private val auditorTypeField: EditorComboBox

    /**
     * Looked up once, on first use by isReactorCoreAdded.
     */
    private val buildSystemModule: BuildSystemModule? by lazy {
        BuildSystemModuleProvider.getBuildSystemModule(psiClass)
    }


    init {
        // Grouping makes the buttons mutually exclusive, so selecting one in updateParentPanel
        // clears the other.
        ButtonGroup().apply {
            add(auditorAwareBtn)
            add(reactiveAuditorAwareBtn)
        }

        parentPanel.add(auditorAwareBtn)
        parentPanel.add(reactiveAuditorAwareBtn)

        // Assigned before the base dialog's init() below, as this val has no initializer of its
        // own.
        auditorTypeField = EditorGenerator().createEditorComboBox(directory)

        init()
    }

    override fun setupComponents() {
        super.setupComponents()
        addLanguageSelectIfNeeded()
    }

    companion object {
        private const val RECENT_KEY = "AuditorAwareCreationDialog.RecentKey"
        private const val PARENT_FIELD_KEY = "AuditorAwareCreationDialog.ParentFieldKey"
    }


    override fun hasExtraPaddingComponents() = true

    /**
     * For a Mongo document with reactor-core and a known annotation, both buttons are locked and
     * the choice follows the annotation, e.g. EnableR2dbcAuditing selects ReactiveAuditorAware;
     * with no annotation, AuditorAware is preselected and the reactive option stays enabled only
     * if the module has dataR2dbc or dataMongoDb; otherwise AuditorAware is selected and the row
     * is hidden.
     */
    private fun updateParentPanel() {
        if (PojoBeanUtils.isMongoDocument(psiClass) && isReactorCoreAdded()) {
            enableAuditingAnnFqn?.run {
                auditorAwareBtn.isEnabled = false
                reactiveAuditorAwareBtn.isEnabled = false

                val reactiveAuditorsAnnFqns = listOf(
                    "org.springframework.data.mongodb.config.EnableReactiveMongoAuditing",
                    "org.springframework.data.r2dbc.config.EnableR2dbcAuditing"
                )

                if (reactiveAuditorsAnnFqns.contains(this)) {
                    reactiveAuditorAwareBtn.isSelected = true
                } else {
                    auditorAwareBtn.isSelected = true
                }
                return
            }

            auditorAwareBtn.isSelected = true

            // Without a module the method stops here, leaving the reactive button at its default
            // enabled state.
            val module = directory.module() ?: return
            reactiveAuditorAwareBtn.isEnabled = module.hasDependency(CandidateDependencies.Spring.dataR2dbc) ||
                    module.hasDependency(CandidateDependencies.Spring.dataMongoDb)
        } else {
            auditorAwareBtn.isSelected = true
            setVisible(PARENT_FIELD_KEY, false)
        }
    }

    override fun getPreferredFocusedComponent() = classNameField as JComponent

    /**
     * Example: auditor type java.lang.String with the reactive button unselected gives the
     * supertype org.springframework.data.domain.AuditorAware<java.lang.String>;
     * ReactiveAuditorAware is used only while the parent panel is visible.
     */
    override fun createResult(): String? {
        val className = className
        val selectedDirectory = selectedDirectory
        val packageName = packageName

        val classModel = NewClassModel(
            className,
            selectedDirectory,
            packageName,
            (if (reactiveAuditorAwareBtn.isSelected && parentPanel.isVisible)
                "org.springframework.data.domain.ReactiveAuditorAware"
            else
                "org.springframework.data.domain.AuditorAware") + "<" + auditorTypeField.text + ">"
        )

        // Creation and the annotation update share one write command; if no creator exists for the
        // language or creation yields null, the dialog result is null.
        val result =
            WriteCommandAction.writeCommandAction(project).compute<PsiClass?, RuntimeException> {
                val language = generationLanguage.language
                AuditorAwareCreator.getInstance(project, language)?.create(classModel, generationLanguage)
                    ?.also { pc ->
                        addEnableAuditingParameterIfPossible(pc)
                    }
            } ?: return null

        return auditorTypeField.text
    }

    /**
     * Does nothing when the annotation FQN is null, SpringUtil finds no such annotation, or the
     * new class has no bean name.
     */
    private fun addEnableAuditingParameterIfPossible(auditorAwareClass: PsiClass) {
        //update enableAuditing ann with name of created class
        enableAuditingAnnFqn?.run {
            SpringUtil.getConfigurationAnnotation(project, this)?.run {
                // The qualifier is needed because inside run the receiver is the annotation, not
                // the dialog.
                val beanName = BeanParser.getInstance(this@AuditorAwareCreationDialog.project)
                    .getBeanName(auditorAwareClass) ?: return

                AnnotationAppender.getInstance(auditorAwareClass)?.setAnnotationStringValue(
                    this,
                    "auditorAwareRef",
                    beanName
                )
            }
        }
    }


    /**
     * The parent row must be added before updateParentPanel, which may hide it by
     * PARENT_FIELD_KEY. The default name comes from the type: java.lang.String gives
     * StringAuditAware, passed to generateUniqueName with the directory text.
     */
    override fun setupTopPanel() {
        addComponent(title("parent"), parentPanel, PARENT_FIELD_KEY)
        updateParentPanel()

        addComponent(title("auditor.type"), auditorTypeField)
        auditorTypeField.selectedItem = auditorTypeFqn
        auditorTypeField.history = arrayOf(auditorTypeFqn, *AuditUtils.SUGGESTED_AUDITOR_TYPE)
        auditorTypeField.isEnabled = isEnableAuditorTypeField

        addComponent(title("auditAware.component.name"), classNameField)
        classNameField.text = generateUniqueName(
            directory.text,
            ClassUtil.extractClassName(auditorTypeFqn) + "AuditAware"
        )
    }

    override fun getPackageRecentKey() = RECENT_KEY

    override fun getClassNameErrorMessage() = message("class.name.validation.error")

    /**
     * Keeps the base errors and adds one when the editable type names no class in project or
     * library scope; a disabled field is never checked.
     */
    override fun doValidateAll(): List<ValidationInfo> {
        val list = super.doValidateAll().toMutableList()

        if (auditorTypeField.isEnabled &&
            // check class in all scope
            JavaPsiFacade.getInstance(project).findClass(auditorTypeField.text, GlobalSearchScope.allScope(project)) == null
        ) {
            list.add(ValidationInfo(message("audit.type.validation")))
        }
        return list
    }

    private fun isReactorCoreAdded(): Boolean {
        val reactorCoreDependency = CandidateDependencies.reactorCore

        // Without a build-system module for psiClass, reactor-core is treated as absent.
        // Only group and artifact are compared, so any version matches.
        return buildSystemModule?.resolvedDependencies?.any {
            it.groupId == reactorCoreDependency.groupId && it.artifactId == reactorCoreDependency.artifactId
        } == true
    }
}
