/*
 * Holds one WSL client's display name and status flags, storing the constructor's Windows flags
 * under different property names.
 */
package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.toolkitWelcome.WslSkillsHelper

class WslClientRow(
    val wslClient: WslSkillsHelper.WslMcpClient,
    val displayName: String,
    isConfiguredForWindows: Boolean?,
    isEnabledForWindows: Boolean,
    isConfigFilePresent: Boolean,
    val mirroredMode: Boolean?,
) {
    val configured: Boolean? = isConfiguredForWindows
    /**
     * portMatches is copied straight from isEnabledForWindows.
     */
    val portMatches: Boolean = isEnabledForWindows
    val configFileExists: Boolean = isConfigFilePresent
}
