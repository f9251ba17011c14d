package com.telsaria.ampjpb.re

import liquibase.parser.core.json.JsonSnapshotParser

/**
 * Reads a Liquibase JSON snapshot file into a DatabaseSnapshot; the plug-in creates it directly
 * instead of looking it up among Liquibase's registered parsers.
 */
class PluginJsonSnapshotParser : JsonSnapshotParser()
