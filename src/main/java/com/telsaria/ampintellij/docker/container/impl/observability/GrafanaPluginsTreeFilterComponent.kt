/*
 * Borderless filter field that keeps up to ten history entries and passes each filter change to
 * the tree's filter method.
 */
package com.telsaria.ampintellij.docker.container.impl.observability

import com.intellij.ui.FilterComponent
import com.intellij.util.ui.JBUI

class GrafanaPluginsTreeFilterComponent(val tree: GrafanaPluginsCheckboxTree) :
    FilterComponent("DOCKER_GRAFANA_PLUGINS_FILTER_HISTORY", 10) {

    init {
        border = JBUI.Borders.empty()
    }

    override fun filter() {
        tree.filter(filter)
    }
}
