/*
 * Adds Spring-specific behaviour to the JPA tool-window state: it creates the Spring project view
 * pane and a custom state. That state decides whether the palette and the inspector appear for a
 * file. Each check reads the saved view-mode settings in the same order: property-designer flags
 * first, then bean-designer flags, and finally the JPA default.
 */
package com.telsaria.ampsbb.ui.toolwindow

import com.telsaria.ampjpb.config.ViewModeStateComponent
import com.telsaria.ampjpb.ui.toolwindow.state.CustomJpaState
import com.telsaria.ampjpb.ui.toolwindow.state.JpaToolWindowStateManager
import com.telsaria.ampjpb.util.EntityUtil
import com.telsaria.ampsbb.service.beansearch.BeanSearch
import com.telsaria.ampsbb.structure.SbbProjectViewPane
import com.telsaria.ampsbb.util.SpringUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class SpringToolWindowStateManager : JpaToolWindowStateManager() {
    override fun createCustomState(): SpringCustomState = SpringCustomState()
    override fun createViewProjectPane(project: Project): SbbProjectViewPane = SbbProjectViewPane(project)

    open class SpringCustomState() : CustomJpaState() {
        // A configuration property file whose property-designer palette flag is on always gets the
        // palette. A bean class whose bean-designer palette flag is off never gets it. Any other
        // file gets the JPA answer.
        override fun isPaletteAvailable(file: PsiFile): Boolean {
            val savedState = ViewModeStateComponent.getInstance().state
            val propertyDesignerState = savedState.propertyDesigner
            val isPropertyFile = SpringUtil.isConfigurationPropertyFile(file)
            if (isPropertyFile && propertyDesignerState != null && propertyDesignerState.isPalette) {
                return true
            }
            // Passing false to getEntityClass is required here; when it returns null, the bean
            // check is skipped.
            val selectedClass = EntityUtil.getEntityClass(file, false)
            if (selectedClass != null) {
                val isController = BeanSearch.isBean(selectedClass)
                val beanDesignerState = savedState.beanDesigner
                if (isController && beanDesignerState != null && !beanDesignerState.isPalette)
                    return false
            }
            return super.isPaletteAvailable(file)
        }

        // Works like isPaletteAvailable but checks the isInspector flags instead of the palette
        // flags.
        override fun isInspectorAvailable(file: PsiFile):Boolean {
            val savedState = ViewModeStateComponent.getInstance().state
            val propertyDesignerState = savedState.propertyDesigner
            val isPropertyFile = SpringUtil.isConfigurationPropertyFile(file)
            if (isPropertyFile && propertyDesignerState != null && propertyDesignerState.isInspector) {
                return true
            }
            val selectedClass = EntityUtil.getEntityClass(file, false)
            if (selectedClass != null) {
                val isController = BeanSearch.isBean(selectedClass)
                val beanDesignerState = savedState.beanDesigner
                if (isController && beanDesignerState != null && !beanDesignerState.isInspector)
                    return false
            }
            return super.isInspectorAvailable(file)
        }

        // Returns false when no bean-designer state has been saved.
        fun isBeanEditorToolBarAvailable(): Boolean {
            val beanDesignerState = ViewModeStateComponent.getInstance().state.beanDesigner
            return beanDesignerState?.isEditorToolbar ?: false
        }
    }
}
