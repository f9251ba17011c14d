package com.telsaria.ampintellij.docker.compose.inspector

import com.telsaria.ampdepl.toolwindow.inspector.DeploymentInspectorModel

/**
 * A deployment inspector model of a compose file's element (a service); the compose inspector's
 * items and editors work on it.
 */
interface ComposeInspectorModel : DeploymentInspectorModel
