/*
 * Dialog that collects a class name, package, listener types, entities to cast to and a logging
 * flag for a new Hibernate event listener. setupTopPanel creates the event, entity and log fields
 * and lays them out. doValidateAll requires a selected event. createResult reads the fields into a
 * HibernateEventModel and passes it to the creator for the selected language. The lateinit fields
 * are assigned only in setupTopPanel, so anything that reads them has to run after it.
 */
package com.telsaria.ampjpb.action.creation.hibernateEvent

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.action.creation.ClassAndPackageCreationDialog
import com.telsaria.ampjpb.backend.ed.indexing.EntitySearch
import com.telsaria.ampjpb.model.BaseEntity
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.BottomLabeledHelpPanel
import com.telsaria.ampjpb.util.HProjectUtils
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.ui.components.JBCheckBox
import java.util.function.Predicate
import javax.swing.JComponent
import net.miginfocom.layout.CC

open class HibernateEventDialog(project: Project, directory: PsiDirectory) :
        ClassAndPackageCreationDialog<PsiFile>(project, directory, EntityResourceBundle.message("hibernate.event")) {
    companion object {
        const val RECENT_KEY = "HibernateEventDialog.RecentKey"
        const val DEFAULT_CLASS_NAME = "HibernateEventListener"
    }

    /**
     * Source of the listener types offered in the event field.
     */
    protected val registry = HibernateEventRegistry.getInstance(project)

    lateinit var eventField: HibernateEventField
    lateinit var entityField: EntityField
    lateinit var addLog: JBCheckBox

    init {
        init()
    }

    override fun setupComponents() {
        super.setupComponents()

        addLanguageSelectIfNeeded()
    }

    override fun setupTopPanel() {
        // The suggested name starts from DEFAULT_CLASS_NAME and goes through generateUniqueName
        // for the current package.
        classNameField.text = generateUniqueName(packageName,
                DEFAULT_CLASS_NAME)
        initHibernateEventField()
        // Boolean keys sort false before true, so entities that are not BaseEntity come first,
        // then mapped superclasses, then the rest, each group ordered by class name.
        val entities = EntitySearch.getInstance(project).allWrapEntities.sortedWith(
                compareBy({ it is BaseEntity }, { !it.isMappedSuperclass }, { it.className })
        )
        entityField = EntityField(project, entities, true)
        addLog = JBCheckBox()

        addComponent(EntityResourceBundle.title("EntityPropertiesPanel.className"), classNameField)
        val eventWrapPanel = BottomLabeledHelpPanel(eventField, EntityResourceBundle.message("hibernate.events.field.tooltip"))
        val entityWrapPanel = BottomLabeledHelpPanel(entityField, EntityResourceBundle.message("hibernate.entity.field.tooltip"))
        // One constraint object adds the same 15px gap below both help panels.
        val constraints = CC().gapBottom("15px")
        addComponent(getHibernateEventLabel(), eventWrapPanel, null, CC(), constraints)
        addComponent(EntityResourceBundle.title("cast.event.entity"), entityWrapPanel, null, CC(), constraints)
        addComponent(EntityResourceBundle.title("add.log"), addLog)
    }

    override fun hasExtraPaddingComponents(): Boolean {
        return true
    }

    protected open fun getHibernateEventLabel(): String = EntityResourceBundle.title("hibernate.event.listener", "listener(s)")

    protected open fun initHibernateEventField() {
        // Only simple names are shown, e.g. "a.b.PostInsertEventListener" becomes
        // "PostInsertEventListener".
        eventField = HibernateEventField(project,
                registry.getUniqueHibernateListeners().map { it.fqn.substringAfterLast(".") }, true)
    }

    override fun getPackageRecentKey(): String {
        return RECENT_KEY
    }

    override fun getClassNameErrorMessage(): String {
        return EntityResourceBundle.message("Validation.hibernateEventListener")
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return classNameField
    }

    override fun createResult(): PsiFile? {
        val className = classNameField.text
        // The checkbox, the selected entities and the chosen listeners go directly into the model
        // that the creator consumes.
        val hibernateEventModel = HibernateEventModel(packageName, className, addLog.isSelected, entityField.selectedEntities, eventField.getHibernateListeners())
        val language = generationLanguage.language
        // Yields null when no creator is registered for the chosen language.
        return HibernateEventProvider.INSTANCE.getHibernateEventCreator(project, language)?.createFile(hibernateEventModel,
                selectedDirectory, generationLanguage)
    }

    override fun doValidateAll(): List<ValidationInfo> {
        return super.doValidateAll().toMutableList().apply {
            // The error is attached to the event field's inner component so it appears next to
            // that field.
            if (eventField.getSelectedHibernateEvent() == null) {
                add(ValidationInfo(MainResourceBundle.message("field.required", getHibernateEventLabel()),
                        eventField.childComponent))
            }
        }
    }

    override fun checkModuleForSourceRoot(): Predicate<Module> {
        // Only modules that HProjectUtils treats as Hibernate projects are accepted when checking
        // for a source root.
        return Predicate<Module> { module -> HProjectUtils.isHibernateProject(project, module) }
    }
}
