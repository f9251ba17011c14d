/*
 * Stores how endpoints are grouped as an application-level persisted setting in the plugin
 * settings file. Assigning through the property publishes on an app-level topic, which
 * EndpointsSectionsStartupActivity forwards to each open project's structure tree.
 */
package com.telsaria.ampsbb.structure.controller

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.messages.Topic

@com.intellij.openapi.components.State(name = "AmplicodeEndpointsViewSettings",
  storages = [Storage(value = "amplicode-settings.xml")],
  category = SettingsCategory.PLUGINS)
@Service(Service.Level.APP)
class EndpointsViewSettings : SimplePersistentStateComponent<EndpointsViewSettings.State>(EndpointsViewSettings.State()) {

  /**
   * Defaults to BY_PATH until the user picks another grouping.
   */
  var endpointsGrouping: EndpointsGrouping
    get() = state.endpointsGrouping
    set(value) {
      state.endpointsGrouping = value
      // Publishes on every assignment, even when the new value equals the old one.
      fireStateChanged()
    }

  private fun fireStateChanged() {
    // A sync publisher calls subscribers on the caller's thread before the setter returns.
    val publisher = ApplicationManager.getApplication().messageBus.syncPublisher(Listener.TOPIC)
    publisher.onSettingsChanged()
  }

  class State : BaseState(), PgKeepClassMembers {
    var endpointsGrouping: EndpointsGrouping by enum(EndpointsGrouping.BY_PATH)
  }

  interface Listener {
    fun onSettingsChanged()

    companion object {
      @Topic.AppLevel
      val TOPIC: Topic<Listener> = Topic("EndpointsViewSettings", Listener::class.java)
    }
  }

  companion object {
    fun getInstance(): EndpointsViewSettings {
      return service()
    }
  }
}
