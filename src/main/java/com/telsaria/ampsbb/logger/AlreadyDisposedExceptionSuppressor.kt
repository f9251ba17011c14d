/*
 * Returns true for a throwable whose deepest cause is an IllegalStateException or
 * AlreadyDisposedException with a message saying a module is already disposed; any other throwable
 * gives false.
 */
package com.telsaria.ampsbb.logger

import com.telsaria.ampjpb.logger.ErrorMessageSuppressorEP
import com.intellij.serviceContainer.AlreadyDisposedException
import com.intellij.util.ExceptionUtil

/**
 * Suppress java.lang.IllegalStateException: The module ... is already disposed: MavenProjectInTree:...
 * by means of com.telsaria.ampjpb.logger.ErrorMessageSuppressorEP
 */
class AlreadyDisposedExceptionSuppressor : ErrorMessageSuppressorEP {
    override fun isSuppress(t: Throwable): Boolean {
        val rootCause = ExceptionUtil.getRootCause(t)
        // A null message gives false. For IllegalStateException the text must hold " module " with
        // spaces, so "The module X is already disposed" matches but "submodule" alone does not.
        return rootCause.message?.lowercase()?.let { msg ->
            (rootCause is IllegalStateException && msg.contains(" module ", true)
                    && msg.contains("already disposed", true))
                    ||
                    (rootCause is AlreadyDisposedException && msg.contains("already disposed", true)
                            && msg.contains("module", true))
        } ?: false
    }
}
