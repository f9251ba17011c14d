// Stand-in for the IntelliJ Platform's Kotlin helper that synchronizes a data source by hand.
package com.intellij.database.util

import java.util.concurrent.CompletableFuture

/** Connects to the context's data source and reads its model again. */
fun performManualSyncTask(context: LoaderContext): CompletableFuture<Void> = DataSourceUtil.performManualSyncTask(context)
