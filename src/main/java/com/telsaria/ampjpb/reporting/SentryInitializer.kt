/*
 * Sets up the Sentry client when a project opens, but skips headless and unit-test runs. The first
 * execute call on an instance flips an atomic flag, so later calls return early. It then computes
 * the machine id on the IO dispatcher and initializes Sentry with a DSN read from the registry. It
 * also turns off the uncaught-exception handler and the module list, and uses the same environment
 * as the reports.
 */
package com.telsaria.ampjpb.reporting

import com.telsaria.ampintellij.licensing.um.UniqueComputerId
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.util.registry.Registry
import io.sentry.Sentry
import io.sentry.SentryOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

class SentryInitializer : ProjectActivity {

    /**
     * Computed on the first execute call and cached afterwards.
     */
    private val isHeadless by lazy {
        ApplicationManager.getApplication().run {
            isHeadlessEnvironment || isUnitTestMode
        }
    }

    override suspend fun execute(project: Project) {
        if (isHeadless) {
            return
        }
        // getAndSet checks and sets the flag in one atomic step, so two projects opening at once
        // cannot both run the setup.
        val isInitializedBefore = isInitialized.getAndSet(true)
        if (isInitializedBefore) {
            return
        }
        // Because execute suspends here, Sentry.init runs only after the id exists.
        initComputerId()
        Sentry.init { options: SentryOptions ->
            // The registry key names the Sentry server (one on this machine, say); empty, the default one.
            options.dsn = Registry.get(DSN_REGISTRY_KEY).asString().trim().ifEmpty { DEFAULT_DSN }
            // With the handler off, events reach Sentry only through explicit captureEvent calls.
            options.setEnableUncaughtExceptionHandler(false)
            // Returning an empty map attaches no loaded-module list to events.
            options.setModulesLoader { emptyMap() }
            options.environment = AmplicodeErrorReporterUtils.getEnvironment()
        }
    }

    private val isInitialized = AtomicBoolean(false)

    companion object {
        const val DSN_REGISTRY_KEY = "amplicode.registry.key.sentry.dsn"
        const val DEFAULT_DSN = "https://YOUR_SENTRY_PUBLIC_KEY@sentry-reports.example/2"
    }

    // Computes the machine id off the calling thread; the scope waits for it before returning
    private suspend fun initComputerId(): Job {
        return coroutineScope {
            launch(Dispatchers.IO) {
                UniqueComputerId.precompute()
            }
        }
    }

}
