package com.telsaria.mcp.server.settings

import com.telsaria.mcp.server.toolkitWelcome.WslSkillsHelper

class WslClientRow(
    val wslClient: WslSkillsHelper.WslMcpClient,
    val displayName: String,
    val configured: Boolean?,
    val portMatches: Boolean,
    val configFileExists: Boolean,
    val mirroredMode: Boolean?,
)
