/*
 * Holds one plugin's coordinates; its version may be null.
 */
package com.telsaria.ampjpb.es

data class PluginInfo(val artifact: String, val version: String?, val groupId: String)
