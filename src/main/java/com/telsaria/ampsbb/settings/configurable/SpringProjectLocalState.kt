/*
 * Per-project persisted Spring settings: the devtools mode and the default id and collection types
 * offered when creating Mongo documents and JDBC tables. The platform saves the service's fields
 * through getState and restores them through loadState, and getInstance fetches the project
 * service.
 */
package com.telsaria.ampsbb.settings.configurable

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.telsaria.ampsbb.devtools.DevtoolsMode
import com.telsaria.ampsbb.jdbc.JdbcTableCreator
import com.telsaria.ampsbb.mongo.MongoDocumentCreator
import com.telsaria.ampsbb.palette.mongo.CollectionType
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.OptionTag

@Service(Service.Level.PROJECT)
@State(name = "SpringProjectLocalState", storages = [Storage("amplicode-settings.xml")], category = SettingsCategory.PLUGINS)
class SpringProjectLocalState : PersistentStateComponent<SpringProjectLocalState>, PgKeepClassMembers {
    /**
     * Stored through DevtoolsModeConverter and null until a mode is set.
     */
    @OptionTag(converter = DevtoolsModeConverter::class)
    var devtoolsMode: DevtoolsMode? = null

    /**
     * These defaults stay in force when the stored file lacks the attribute.
     */
    @get:Attribute("newDocumentIdType")
    var newDocumentIdType: MongoDocumentCreator.IdType? = MongoDocumentCreator.IdType.STRING

    @get:Attribute("newTableIdType")
    var newTableIdType: JdbcTableCreator.IdType? = JdbcTableCreator.IdType.LONG

    @get:Attribute("newJdbcAttributeCollectionType")
    var newJdbcAttributeCollectionType: CollectionType? = CollectionType.Set

    @Deprecated("Use WelcomeScreenAppState instead. Kept for migration only.")
    var isFirstOpen: Boolean = true

    companion object {
        fun getInstance(project: Project): SpringProjectLocalState {
            return project.getService(SpringProjectLocalState::class.java)
        }
    }

    /**
     * Returns itself so the serializer reads these fields directly.
     */
    override fun getState(): SpringProjectLocalState {
        return this
    }

    override fun loadState(state: SpringProjectLocalState) {
        // Copies the loaded values onto this instance, so callers holding the service keep seeing
        // current values.
        XmlSerializerUtil.copyBean(state, this)
    }
}
