/*
 * Keeps an application-wide list of database driver entries, stored as XML in its own file and
 * reached through getInstance. The platform saves the object that getState returns and passes
 * stored data back through loadState. getOrCreateDriver looks up an entry by id and appends a new
 * entry when none matches, so the list is changed in place.
 */
package com.telsaria.ampjpb.dbdrivers

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.XCollection

@Service(Service.Level.APP)
@State(
    name = "AmplicodeDatabaseDriversConfigState",
    storages = [Storage("amplicode-database-drivers.xml")]
)
class DatabaseDriversConfigState : PersistentStateComponent<DatabaseDriversConfigState> {
    @XCollection(propertyElementName = "drivers")
    var drivers: MutableList<DbDriver> = mutableListOf()

    override fun getState(): DatabaseDriversConfigState? {
        return this
    }

    override fun loadState(state: DatabaseDriversConfigState) {
        // copyBean copies the loaded fields, including the driver list, onto this same instance,
        // so an instance already obtained from getInstance sees the loaded data.
        XmlSerializerUtil.copyBean(state, this)
    }

    /**
     * Returns the first entry whose id matches. Otherwise it appends an entry with only its id
     * set, so a later call with the same id finds that entry.
     */
    fun getOrCreateDriver(driverId: String): DbDriver {
        val driver = drivers.firstOrNull { it.id == driverId }
        if (driver != null) {
            return driver
        }

        val driver2 = DbDriver().also {
            it.id = driverId
        }

        drivers.add(driver2)

        return driver2
    }

    companion object {
        @JvmStatic
        fun getInstance(): DatabaseDriversConfigState {
            return ApplicationManager.getApplication().getService(DatabaseDriversConfigState::class.java)
        }
    }
}
