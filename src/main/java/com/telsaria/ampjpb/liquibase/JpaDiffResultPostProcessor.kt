/*
 * Binds DefaultDiffResultPostProcessor to a connection and diff result, adding no behavior.
 */
package com.telsaria.ampjpb.liquibase

import liquibase.diff.DiffResult
import liquibase.ext.intellij.database.connection.IntellijConnection

class JpaDiffResultPostProcessor(intellijConnection: IntellijConnection, diffResult: DiffResult)
    : DefaultDiffResultPostProcessor(intellijConnection, diffResult)
