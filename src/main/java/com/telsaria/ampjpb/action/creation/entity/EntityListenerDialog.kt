/*
 * A dialog for picking the class to use as an entity listener, returning the chosen PsiClass. The
 * constructor builds one class editor field with two filters: a visibility checker for what
 * completion shows, and a browser filter for the chooser popup. It then calls init().
 * setupComponents puts the field in the grid. doValidate and createResult both look up the typed
 * text as a fully qualified name across the whole project scope, so the dialog accepts the same
 * class that createResult later returns.
 */
package com.telsaria.ampjpb.action.creation.entity

import com.telsaria.ampintellij.msg.MainResourceBundle
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.msg.EntityResourceBundle
import com.telsaria.ampjpb.ui.dialog.StudioElementCreationGridDialog
import com.telsaria.ampjpb.util.InjectionUtils
import com.telsaria.ampjpb.action.creation.projection.AbstractAttributeFieldFactory
import com.intellij.execution.application.ClassEditorField
import com.intellij.ide.util.ClassFilter
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Computable
import com.intellij.psi.JavaCodeFragment
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiModifier
import com.intellij.psi.search.GlobalSearchScope
import java.awt.Dimension
import javax.swing.JComponent

/**
 * The project and target directory both come from entityPsi.psiClass, so the entity must have a
 * PsiClass that sits in a directory.
 */
class EntityListenerDialog(entityPsi: EntityPsi) : StudioElementCreationGridDialog<PsiClass>(
        entityPsi.psiClass!!.getProject(), entityPsi.psiClass!!.getContainingFile().getContainingDirectory(),
        MainResourceBundle.message("entity.listener")) {

    // region Fields
    private val entityListenerClassField: ClassEditorField
    // endregion

    // region Constructors
    init {
        // Sets only a minimum width of 400; a height of 0 leaves the vertical size to the layout.
        mainPanel.setMinimumSize(Dimension(400, 0))

        // Module context for the class field: the first module in dependency-sorted order, or null
        // when the project has no modules.
        val computable = Computable<Module> {
            val modules = ModuleManager.getInstance(project).getSortedModules()
            if (modules.isEmpty()) {
                null
            } else modules[0]
        }
        // Only concrete, non-private classes that are neither injectable beans nor Spring tests
        val checker = JavaCodeFragment.VisibilityChecker { element, context ->
            if (element != null && element is PsiClass && !element.hasModifierProperty(PsiModifier.PRIVATE)
                    && !element.isAnnotationType() && !element.isEnum() && !element.isInterface()
                    && !InjectionUtils.isInjectableBeanClass(element) && !InjectionUtils.isSpringTestClass(element)) {
                JavaCodeFragment.VisibilityChecker.Visibility.VISIBLE
            } else JavaCodeFragment.VisibilityChecker.Visibility.NOT_VISIBLE
        }

        // Completion in the field goes through the checker above, while the browse button opens
        // the chooser filtered below.
        entityListenerClassField = ClassEditorField.createClassField(
                project, computable, checker, object : AbstractAttributeFieldFactory.SpecificClassBrowser(project, null) {
            override fun getFilter(): ClassFilter.ClassFilterWithScope {
                return object : ClassFilter.ClassFilterWithScope {
                    /**
                     * Accepts classes that are not annotation types, enums, interfaces, injectable
                     * beans or Spring test classes; the private modifier is not tested here.
                     */
                    override fun isAccepted(aClass: PsiClass): Boolean {
                        if (!aClass.isAnnotationType() && !aClass.isEnum() && !aClass.isInterface()
                                && !InjectionUtils.isInjectableBeanClass(aClass) && !InjectionUtils.isSpringTestClass(aClass)) {
                            return true
                        }
                        return false
                    }

                    override fun getScope(): GlobalSearchScope {
                        // allScope covers project sources and libraries, so library classes are
                        // offered too.
                        return GlobalSearchScope.allScope(getProject())
                    }
                }
            }
        })

        // init() comes last, after entityListenerClassField is assigned, so any UI setup it
        // triggers can read the field.
        init()
    }

    override fun getPreferredFocusedComponent(): JComponent {
        return entityListenerClassField
    }
    // endregion

    // region Logic
    override fun createResult(): PsiClass? {
        // Looks up the field text as a fully qualified name; an unknown or empty name gives null.
        return JavaPsiFacade.getInstance(project).findClass(entityListenerClassField.getText(),
                GlobalSearchScope.allScope(project))
    }
    // endregion

    // region Validation
    override fun doValidate(): ValidationInfo? {
        super.validate()
        val selectedClass = entityListenerClassField.getText()
        // Empty text and a name that resolves to no class both end in the same "not selected"
        // message; for example, an existing "com.acme.AuditListener" goes on to the superclass
        // check instead.
        if (selectedClass.isNotEmpty()) {

            if (JavaPsiFacade.getInstance(project)
                            .findClass(selectedClass, GlobalSearchScope.allScope(project)) != null) {
                return super.doValidate()
            }
        }
        return ValidationInfo(EntityResourceBundle.message("listener.class.not.selected"))
    }
    // endregion

    // region Initialization
    override fun setupComponents() {
        val s = EntityResourceBundle.title("entity.listener.class")
        addComponent(s, entityListenerClassField)
    }
    // endregion

}
