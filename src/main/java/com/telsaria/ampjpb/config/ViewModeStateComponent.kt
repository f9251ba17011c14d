/*
 * Holds application-wide view settings that the IDE saves to amplicode-settings.xml under the
 * plugin settings category: a structure mode and, for each designer, which panels are visible. The
 * IDE calls getState to serialize the current ViewModeState and loadState to put back the
 * deserialized one. Callers reach the single application service through getInstance.
 */
package com.telsaria.ampjpb.config

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XMap
import java.util.LinkedHashMap

@Service(Service.Level.APP)
@State(
        name = "AmplicodeViewModeState",
        storages = [Storage("amplicode-settings.xml")],
        category = SettingsCategory.PLUGINS
)
class ViewModeStateComponent :
        PersistentStateComponent<ViewModeStateComponent.ViewModeState>,
        PgKeepClassMembers {

    /**
     * Starts as a default state, which getState returns until the IDE calls loadState.
     */
    private var myState: ViewModeState = ViewModeState()

    override fun getState(): ViewModeState {
        return myState
    }

    /**
     * Replaces the whole object rather than its fields, so a ViewModeState taken earlier from
     * getState no longer sees later loaded values.
     */
    override fun loadState(state: ViewModeState) {
        myState = state
    }

    companion object {
        @JvmStatic
        fun getInstance(): ViewModeStateComponent {
            return ApplicationManager.getApplication().getService(ViewModeStateComponent::class.java)
        }
    }

    /**
     * The getter annotations choose the XML form: structureMode is an attribute, each named
     * designer is an option element, and designers is a string-keyed map. Designer fields left
     * null have no saved designer state.
     */
    class ViewModeState : PgKeepClassMembers {
        @get:Attribute("structureMode")
        var structureMode: StructureMode? = null
        @get:OptionTag("entityDesigner")
        var entityDesigner: DesignerState? = null
        @get:OptionTag("liquibaseDesigner")
        var liquibaseDesigner: DesignerState? = null
        @get:OptionTag("repositoryDesigner")
        var repositoryDesigner: DesignerState? = null
        @get:OptionTag("sqlDesigner")
        var sqlDesigner: DesignerState? = null
        @get:OptionTag("beanDesigner")
        var beanDesigner: DesignerState? = null
        @get:OptionTag("propertyDesigner")
        var propertyDesigner: DesignerState? = null
        @get:XMap(propertyElementName = "designers")
        var designers: LinkedHashMap<String, DesignerState> = LinkedHashMap()
    }

    enum class StructureMode {
        Separate, Unified, Project, None
    }

    /**
     * All three panel flags default to true, so a designer with no saved state shows the
     * inspector, the palette and the editor toolbar.
     */
    @Tag("designerState")
    open class DesignerState : PgKeepClassMembers {
        @get:Tag("isInspector")
        var isInspector: Boolean = true
        @get:Tag("isPalette")
        var isPalette: Boolean = true
        @get:Tag("isEditorToolbar")
        var isEditorToolbar: Boolean = true
    }
}
