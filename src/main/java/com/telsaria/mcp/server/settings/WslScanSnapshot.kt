/*
 * Wraps the WslClientRow list of one scan as a single value.
 */
package com.telsaria.mcp.server.settings

class WslScanSnapshot(val rows: List<WslClientRow>)
