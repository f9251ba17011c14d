/*
 * Wraps the list of port-forward records as one state object that the settings component saves.
 */
package com.telsaria.ampintellij.kubernetes.runtime

import com.telsaria.ampintellij.pg.PgKeepClassMembers
import com.intellij.openapi.components.BaseState

class KubernetesPortForwardsState : BaseState(), PgKeepClassMembers {
    var portForwards by list<KubernetesPortForwardState>()
}
