/*
 * Exposes two MCP tools over the IDE: one launches tests and gathers their results, the other
 * lists test source files by kind. runTests chooses a Gradle-aware module, builds a temporary
 * Gradle or JUnit run configuration through the builder helpers, waits for indexing, and registers
 * listeners that fill one shared synchronized list. It then launches the run on the EDT and waits
 * for the process to end, up to a timeout. The collected results go through deduplicateErrors,
 * which compacts stacktraces with compactStacktrace and replaces repeated texts with references,
 * and then through buildResults, which counts statuses and filters. getTestFiles works inside one
 * smart read action and splits test classes into Spring-annotated ones (plus their direct
 * inheritors) and all others.
 */
package com.telsaria.amplicode.mcp.test

import com.telsaria.ampintellij.module.HModule
import com.telsaria.amplicode.mcp.findHModule
import com.telsaria.amplicode.mcp.getProjectPath
import com.telsaria.amplicode.mcp.isRoot
import com.telsaria.ampsbb.test.help.isTest
import com.telsaria.ampsbb.test.service.TestClassSearch
import com.telsaria.mcp.server.McpToolCategory
import com.telsaria.mcp.server.McpToolset
import com.telsaria.mcp.server.annotations.McpDescription
import com.telsaria.mcp.server.annotations.McpParamAliases
import com.telsaria.mcp.server.annotations.McpTool
import com.telsaria.mcp.server.util.getProject
import com.telsaria.mcp.server.util.mcpFail
import com.intellij.execution.RunManagerEx
import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.junit.JUnitConfiguration
import com.intellij.execution.junit.JUnitConfigurationType
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.execution.runners.ExecutionEnvironmentBuilder
import com.intellij.execution.testframework.TestSearchScope
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsAdapter
import com.intellij.execution.testframework.sm.runner.SMTRunnerEventsListener
import com.intellij.execution.testframework.sm.runner.SMTestProxy
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.externalSystem.model.ProjectKeys
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemTaskExecutionEvent
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.SkippedResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.externalSystem.model.task.event.TestOperationDescriptor
import com.intellij.openapi.externalSystem.service.notification.ExternalSystemProgressNotificationManager
import com.intellij.openapi.externalSystem.util.ExternalSystemApiUtil
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.modules
import com.intellij.openapi.roots.ProjectFileIndex
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.searches.AllClassesSearch
import com.intellij.psi.search.searches.DirectClassInheritorsSearch
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.jetbrains.plugins.gradle.execution.build.CachedModuleDataFinder
import org.jetbrains.plugins.gradle.service.execution.GradleExternalTaskConfigurationType
import org.jetbrains.plugins.gradle.service.execution.GradleRunConfiguration
import org.jetbrains.plugins.gradle.util.GradleConstants
import java.util.Collections
import kotlin.coroutines.coroutineContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The class holds no state beyond its category, so each tool call builds its own configuration,
 * listeners and result list.
 */
class Test : McpToolset {
    override val category = McpToolCategory.TESTS

    @McpTool("run_tests")
    @McpDescription("""
        |Runs tests in the project and returns test results.
        |
        |By default the tool returns only failures (`onlyFailed=true`).
        |To confirm that tests actually ran and passed, pass `onlyFailed=false`.
        |
        |When to use:
        |- After making code changes to check test results and analyze failures
        |- Re-run specific failed tests after fixing issues (use testsFilter)
        |- Need to programmatically process test results
        |
        |Key advantages:
        |- Structured output: easy to iterate and process results programmatically
        |- Saves tokens: no test execution logs (unlike mvn/gradle commands)
        |- Respects project configuration: less error-prone than manual command execution
        |
        |Parameters:
        |- timeoutMs: Timeout in milliseconds (default: 600000 / 10 minutes)
        |- onlyFailed: If true (default), returns only FAILED/ERROR tests. Set false to get all test results.
        |- testsFilter: List of class FQNs or class#method pairs to run specific tests. Omit to run all tests.
        |  Run whole class:      ["com.example.MyTest"]
        |  Run one method:       ["com.example.MyTest#testFoo"]
        |  Run several methods:  ["com.example.MyTest#testFoo,testBar,testBaz"]
        |
        |Returns:
        |- results: list of test results with class FQN, method name, status.
        |  For failed/error tests, additional fields are populated inline:
        |  - errorMessage: assertion/exception message
        |  - stacktrace: full stack trace (contains expected/actual values for assertion failures)
        |  A value of `Same as <classFqn>#<methodName>` is a reference: identical text was already
        |  reported on the referenced test — look it up for the real value. Tests sharing a reference
        |  fail from the same root cause.
        |- timedOut: true if `timeoutMs` elapsed before all tests finished.
        |  The test process is NOT killed in this case — it keeps running in the IDE,
        |  and the user can observe/stop it from the Run tool window.
        |  `results` contains only tests that finished before the timeout returned.
        |Use `list_test_files` to discover available test classes.
    """)
    /**
     * The steps must run in this order: resolve the module, detect Gradle, build the settings,
     * wait for indexing, register the listeners, launch, wait, and build the results. A null
     * timeoutMs means 600000 ms, and that duration bounds the indexing wait and the process wait
     * separately. With timeoutMs=1000, the call can therefore take about 2000 ms before it
     * returns.
     */
    suspend fun runTests(
        @McpParamAliases("timeout") timeoutMs: Long? = null,
        onlyFailed: Boolean = true,
        @McpDescription("Class FQNs or class#method pairs. Examples: [\"com.example.MyTest\", \"com.example.MyTest#testFoo\"]")
        testsFilter: List<String>? = null,
        @McpDescription("""
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null,
    ): TestsResults {
        val project = coroutineContext.getProject()
        val runManager = RunManagerEx.getInstanceEx(project)

        // A null or empty moduleName leaves module null, which means the whole project; otherwise
        // the HModule's test module is preferred over its root module.
        val module = moduleName.takeIf { !it.isNullOrEmpty() }
            ?.let { name -> smartReadAction(project) { val hModule = findHModule(project, name); hModule.testModule ?: hModule.rootModule } }

        // Run through Gradle when the requested module (or else the root module) is Gradle-aware,
        // otherwise through the first Gradle-aware module of the project, if any.
        val gradleAware = { m: Module -> ExternalSystemApiUtil.isExternalSystemAwareModule(GradleConstants.SYSTEM_ID, m) }
        // Because of the project-wide fallback, a requested module that is not Gradle-aware still
        // ends up on the Gradle path when any other project module is Gradle-aware. The JUnit path
        // is taken only when no module at all qualifies.
        val gradleModule = smartReadAction(project) {
            val detectionModule = module
                ?: project.modules.firstOrNull { it.isRoot }
                    ?.let { HModule.of(it) }
                    ?.let { it.testModule ?: it.rootModule }
            detectionModule?.takeIf(gradleAware) ?: project.modules.firstOrNull(gradleAware)
        }

        // This choice also decides which listener fills the results: the external-system listener
        // always runs, but the test-runner subscription is made only for the JUnit path.
        val settings = if (gradleModule != null) {
            buildGradleTestSettings(project, runManager, gradleModule, testsFilter)
        } else {
            buildJUnitTestSettings(runManager, module, testsFilter)
        }

        // Completed either when the launched process terminates or at once when the run produces
        // no process handler, so the later await never waits on a run that has no process.
        val processFinished = CompletableDeferred<Unit>()
        // Bound the wait for indexing by the same timeout.
        val timeout = (timeoutMs ?: 600_000L).toDuration(DurationUnit.MILLISECONDS)
        // smartReadAction suspends until the project leaves dumb mode, and the block itself just
        // returns true, so null here can only mean that the timeout elapsed. This return happens
        // before any listener is registered, so nothing needs cleaning up.
        if (withTimeoutOrNull(timeout) { smartReadAction(project) { true } } == null) {
            logger<Test>().info("run_tests timed out waiting for indexing to finish before launching tests")
            return TestsResults(
                results = emptyList(),
                timedOut = true,
                message = "Timed out waiting for project indexing to finish before starting tests. Retry once indexing completes.",
            )
        }
        // Synchronized because the listeners are called from external-system or test-runner threads
        // while this coroutine later copies the list.
        val collected: MutableList<TestResult> = Collections.synchronizedList(mutableListOf())
        // The listener below does not check which task an event belongs to; any finished test
        // operation reported while it is registered ends up in collected.
        val notifications = ExternalSystemProgressNotificationManager.getInstance()
        // Collects the results of finished test operations reported by the external system.
        val testListener = object : ExternalSystemTaskNotificationListener {
            override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
                // Only finish events whose descriptor is a test operation count; start and
                // progress events, and finish events of ordinary tasks, are ignored.
                val progressEvent = (event as? ExternalSystemTaskExecutionEvent)?.progressEvent as? ExternalSystemFinishEvent<*> ?: return
                val descriptor = progressEvent.descriptor as? TestOperationDescriptor ?: return
                val operationResult = progressEvent.operationResult
                // Any other kind of operation result is dropped. A failure always maps to FAILED
                // and never to ERROR.
                val status = when (operationResult) {
                    is SuccessResult -> TestStatus.PASSED
                    is SkippedResult -> TestStatus.IGNORED
                    is FailureResult -> TestStatus.FAILED
                    else -> return
                }
                // Only the first failure of a test is kept; its description is stored in the
                // stacktrace field.
                val failure = (operationResult as? FailureResult)?.failures?.firstOrNull()
                // The `?: return` inside the arguments skips the whole event when the descriptor
                // lacks a class or method name, such as an operation reported for a whole class.
                collected.add(
                    TestResult(
                        descriptor.className ?: return,
                        descriptor.methodName ?: return,
                        status,
                        failure?.message,
                        failure?.description,
                    )
                )
            }
        }
        // Registered before the launch so that early events are not missed; the finally block
        // always removes it.
        notifications.addNotificationListener(testListener)
        // A JUnit run reports its tests to the test-runner events instead; its location is
        // "java:test://<class FQN>/<method>", and tests without one are dropped.
        val testStatusConnection = project.messageBus.connect()
        // On the Gradle path no subscription is made, so a Gradle run's results come only from the
        // external-system listener above.
        if (gradleModule == null) testStatusConnection.subscribe(SMTRunnerEventsListener.TEST_STATUS, object : SMTRunnerEventsAdapter() {
            override fun onTestFinished(test: SMTestProxy) {
                val location = test.locationUrl?.substringAfter("://") ?: return
                // Ignored is checked first, so an ignored test is never reported as failed even
                // when it is also marked as a defect.
                val status = if (test.isIgnored) TestStatus.IGNORED else if (test.isDefect) TestStatus.FAILED else TestStatus.PASSED
                collected.add(TestResult(location.substringBefore('/'), location.substringAfter('/'), status, test.errorMessage, test.stacktrace))
            }
        })

        // The finally block detaches both listeners even when the launch throws or this coroutine
        // is cancelled while waiting.
        try {
            // Run configurations are launched from the EDT.
            withContext(Dispatchers.EDT) {
                // The build callback runs once the run content descriptor exists, and that is when
                // the process handler, if any, becomes available.
                val environment = ExecutionEnvironmentBuilder.create(DefaultRunExecutor.getRunExecutorInstance(), settings)
                    .build { descriptor ->
                        val handler = descriptor.processHandler
                        if (handler == null) {
                            processFinished.complete(Unit)
                        } else {
                            // processTerminated also fires when the user stops the run, so a
                            // manual stop ends the wait with whatever results have arrived.
                            handler.addProcessListener(object : ProcessListener {
                                override fun processTerminated(event: ProcessEvent) {
                                    processFinished.complete(Unit)
                                }
                            })
                        }
                    }
                // execute only starts the run; the wait for termination happens after leaving the
                // EDT, so the UI thread is not blocked.
                environment.runner.execute(environment)
            }

            // await yields Unit, so null comes only from the timeout; the process is left running
            // in that case.
            val finishedInTime = withTimeoutOrNull(timeout) { processFinished.await() }
            if (finishedInTime == null) {
                logger<Test>().info("Test execution timed out after ${timeoutMs ?: 600_000L}ms; returning partial results, the test process keeps running in the IDE")
            }
            // toList takes a snapshot, and results that listeners add after this point are not
            // returned. Deduplication runs in collection order, so each "Same as" reference points
            // to the earliest test that reported that text.
            return buildResults(deduplicateErrors(collected.toList()), onlyFailed, timedOut = finishedInTime == null)
        } finally {
            // Removed explicitly so that later external-system runs do not keep adding to this
            // call's list.
            notifications.removeNotificationListener(testListener)
            // Disconnecting also drops the subscription to test-runner events, even when none was
            // made on the Gradle path.
            testStatusConnection.disconnect()
        }
    }

    /**
     * Replaces an error message or stacktrace that was already reported by an earlier test
     * with a reference to that test.
     */
    private fun deduplicateErrors(results: List<TestResult>): List<TestResult> {
        // Each map holds a text and the "class#method" of the first test that reported it;
        // messages and stacktraces are tracked separately.
        val seenMessages = HashMap<String, String>()
        val seenStacktraces = HashMap<String, String>()
        return results.map { result ->
            val coordinate = "${result.classFqn}#${result.methodName}"
            // The first occurrence keeps its text and is recorded. A later identical message
            // becomes, for example, "Same as com.example.ATest#one".
            val message = result.errorMessage?.let { firstMessage ->
                seenMessages[firstMessage]?.let { "Same as $it" }
                    ?: firstMessage.also { seenMessages[firstMessage] = coordinate }
            }
            // Stacktraces are compared in compacted form, and the compacted form is what gets
            // returned, even for the first occurrence.
            val stacktrace = result.stacktrace?.let { compactStacktrace(it) }?.let { firstTrace ->
                seenStacktraces[firstTrace]?.let { "Same as $it" }
                    ?: firstTrace.also { seenStacktraces[firstTrace] = coordinate }
            }
            // The original instance is reused only when nothing changed. Since compaction usually
            // alters a trace, any test with a stacktrace will usually get a new TestResult.
            if (message == result.errorMessage && stacktrace == result.stacktrace) result
            else TestResult(result.classFqn, result.methodName, result.status, message, stacktrace)
        }
    }

    /**
     * Counts are taken over the full list before filtering, so the totals cover all collected
     * tests even when only failures are returned.
     */
    private fun buildResults(fullResults: List<TestResult>, onlyFailed: Boolean, timedOut: Boolean = false): TestsResults {
        val total = fullResults.size
        val passed = fullResults.count { it.status == TestStatus.PASSED }
        val failed = fullResults.count { it.status == TestStatus.FAILED }
        val errors = fullResults.count { it.status == TestStatus.ERROR }
        val ignored = fullResults.count { it.status == TestStatus.IGNORED }
        // With onlyFailed, the returned list keeps only FAILED and ERROR entries; IGNORED and
        // PASSED entries show up in the counts alone.
        val filtered = if (onlyFailed) {
            fullResults.filter { it.status == TestStatus.FAILED || it.status == TestStatus.ERROR }
        } else {
            fullResults
        }
        // A message is produced only when no results were collected; a timed-out run with some
        // results relies on the timedOut flag alone.
        val message = when {
            timedOut && total == 0 -> "No test finished before the timeout elapsed; the test process keeps running in the IDE."
            total == 0 -> "No tests were executed. Possible reasons: testsFilter matched no tests, the module has no tests, or the test sources failed to compile — call rebuild_project to check."
            else -> null
        }
        // The arguments are positional: results, total, passed, failed, errors, ignored, timedOut,
        // message.
        return TestsResults(filtered, total, passed, failed, errors, ignored, timedOut, message)
    }

    /**
     * Builds a temporary JUnit configuration in pattern mode, scoped to the module when one is
     * given and to the whole project otherwise.
     */
    private fun buildJUnitTestSettings(runManager: RunManagerEx, module: Module?, testsFilter: List<String>?): RunnerAndConfigurationSettings {
        // Fails when no registered configuration type is a JUnitConfigurationType.
        val jUnitType = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList
            .find { it is JUnitConfigurationType } as? JUnitConfigurationType
            ?: mcpFail("Can't run tests")

        // The first factory of the JUnit type is used.
        val testFactory = jUnitType.configurationFactories.firstOrNull()
            ?: mcpFail("Can't run tests")
        // Temporary settings are created fresh on each call.
        val settings = runManager.createConfiguration("MCP Tests Run", testFactory).apply {
            isTemporary = true
        }

        val config = settings.configuration as JUnitConfiguration
        // With a null module, no module is set, and the scope below becomes the whole project.
        if (module != null) config.setModule(module)

        val data = config.persistentData
        // Pattern mode makes JUnit match test classes against the pattern set below; with no
        // filter, ".*" matches every class.
        data.TEST_OBJECT = "pattern"
        data.setPatterns(if (testsFilter.isNullOrEmpty()) {
            linkedSetOf(".*")
        } else {
            // Each `Class#m1,m2` entry becomes one `Class,method` pattern per method.
            testsFilter.flatMap { filter ->
                val hash = filter.indexOf('#')
                // Example: "com.example.MyTest#testFoo,testBar" gives "com.example.MyTest,testFoo"
                // and "com.example.MyTest,testBar", while an entry without '#' stays as the plain
                // class name. The linked set keeps filter order and drops duplicates.
                if (hash < 0) listOf(filter)
                else filter.substring(hash + 1).split(',').map { "${filter.substring(0, hash)},$it" }
            }.toCollection(linkedSetOf())
        })
        // SINGLE_MODULE limits the search to the configured module; WHOLE_PROJECT applies when
        // none was resolved.
        data.scope = if (module != null) TestSearchScope.SINGLE_MODULE else TestSearchScope.WHOLE_PROJECT

        return settings
    }

    /**
     * Builds a temporary Gradle configuration that runs as a test. With a filter, the project path
     * and tasks come from the filtered classes; without one, it runs "test" from the module's
     * path.
     */
    private suspend fun buildGradleTestSettings(
        project: Project,
        runManager: RunManagerEx,
        module: Module,
        testsFilter: List<String>?,
    ): RunnerAndConfigurationSettings {
        val gradleType = GradleExternalTaskConfigurationType.getInstance()
        val settings = runManager.createConfiguration("MCP Tests Run", gradleType.factory).apply {
            isTemporary = true
        }

        val config = settings.configuration as GradleRunConfiguration
        // Marks the Gradle configuration as a test run.
        config.isRunAsTest = true

        val gradleSettings = config.settings
        // Ties the configuration to the Gradle external system.
        gradleSettings.externalSystemIdString = GradleConstants.SYSTEM_ID.toString()
        when {
            // Resolve the Gradle project and test tasks from the modules that contain the filtered test classes.
            !testsFilter.isNullOrEmpty() -> {
                // PSI lookups and the file index need a smart read action, so the whole resolution
                // runs inside one.
                val resolved = smartReadAction(project) {
                    val psiFacade = JavaPsiFacade.getInstance(project)
                    val scope = GlobalSearchScope.allScope(project)
                    val fileIndex = ProjectFileIndex.getInstance(project)
                    // Only the class part before '#' is looked up; entries whose class is not
                    // found add no file and no task.
                    val testFiles = testsFilter.mapNotNull {
                        psiFacade.findClass(it.substringBefore('#'), scope)?.containingFile?.virtualFile
                    }
                    // The module of the first resolvable test file decides the Gradle project;
                    // when no file resolves, the module passed in is used.
                    val runModule = testFiles.firstNotNullOfOrNull { fileIndex.getModuleForFile(it) } ?: module
                    // Each file can contribute several task paths; distinct prevents running the
                    // same task twice.
                    val resolvedTasks = testFiles.flatMap { resolveTestTaskPaths(fileIndex, it) }.distinct()
                    val simpleTestTask = CachedModuleDataFinder.getGradleModuleData(runModule)?.getTaskPathOfSimpleTaskName("test")
                    // The fallback chain is: resolved tasks, then the run module's "test" task
                    // path, then ":test". For example, if no filtered class is found and the
                    // module has no Gradle data, the tasks become [":test"].
                    val filterTasks = resolvedTasks.ifEmpty {
                        listOfNotNull(simpleTestTask).ifEmpty { listOf(":test") }
                    }
                    // The run module's root project path is preferred, then its own project path,
                    // then the passed module's project path. If all three are null, the block
                    // yields null and mcpFail follows.
                    val convertedRootPath = ExternalSystemApiUtil.getExternalRootProjectPath(runModule)
                        ?: ExternalSystemApiUtil.getExternalProjectPath(runModule)
                    val fallbackProjectPath = ExternalSystemApiUtil.getExternalProjectPath(module)
                    val rootProjectPath = convertedRootPath ?: fallbackProjectPath
                    rootProjectPath?.let { it to filterTasks }
                }
                    ?: mcpFail("Can't resolve Gradle project path for module ${module.name}")
                // The Gradle project directory comes from the pair's first element; the tasks come
                // from its second.
                gradleSettings.externalProjectPath = resolved.first
                // Example: "com.example.MyTest#testFoo, testBar" gives `--tests
                // "com.example.MyTest.testFoo"` and `--tests "com.example.MyTest.testBar"`. Names
                // are trimmed, and empty names are dropped, so "com.example.MyTest#" filters the
                // whole class.
                val filterArgs = testsFilter.flatMap { entry ->
                    val classFqn = entry.substringBefore('#')
                    if ('#' !in entry) {
                        listOf(gradleTestFilter(classFqn, null))
                    } else {
                        entry.substringAfter('#').split(',')
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .map { gradleTestFilter(classFqn, it) }
                            .ifEmpty { listOf(gradleTestFilter(classFqn, null)) }
                    }
                }
                // Task names and --tests arguments share one list, so every filter applies to
                // every resolved task.
                gradleSettings.taskNames = resolved.second + filterArgs
                // Gradle's --continue keeps the remaining test tasks running after one fails,
                // which matters only when there is more than one task.
                gradleSettings.scriptParameters = if (resolved.second.size > 1) "--continue" else ""
            }
            else -> {
                // Unlike the filtered branch, this branch tries the module's own project path
                // before the root project path.
                gradleSettings.externalProjectPath = smartReadAction(project) {
                    ExternalSystemApiUtil.getExternalProjectPath(module)
                        ?: ExternalSystemApiUtil.getExternalRootProjectPath(module)
                } ?: mcpFail("Can't resolve Gradle project path for module ${module.name}")
                // Without a filter the plain "test" task is run from the module's own project path.
                gradleSettings.taskNames = listOf("test")
                // Cleared explicitly so that no script parameters remain from the filtered case.
                gradleSettings.scriptParameters = ""
            }
        }

        return settings
    }

    /**
     * Paths of the Gradle test tasks whose source folders contain the given file, or an empty list
     * when the file has no Gradle module.
     */
    private fun resolveTestTaskPaths(fileIndex: ProjectFileIndex, sourceFile: VirtualFile): List<String> {
        // Files outside any module, or in a module with no Gradle data, yield no task.
        val module = fileIndex.getModuleForFile(sourceFile) ?: return emptyList()
        val gradleModuleData = CachedModuleDataFinder.getGradleModuleData(module) ?: return emptyList()
        // Takes the TEST data entries whose source folders contain the file; the non-strict
        // ancestor check also accepts a folder whose path equals the file's path. Each entry's
        // test name is then mapped to a full task path.
        val fromData = gradleModuleData.findAll(ProjectKeys.TEST)
            .filter { data -> data.sourceFolders.any { FileUtil.isAncestor(it, sourceFile.path, /*strict*/ false) } }
            .map { gradleModuleData.getTaskPathOfSimpleTaskName(it.testName) }
            .distinct()
        // Task data takes priority; the path-based guess is used only when no test data matched.
        if (fromData.isNotEmpty()) return fromData
        // Fall back to the source set name found in the file path.
        val sourceSet = SOURCE_SET_PATH_REGEX.find(sourceFile.path)?.groupValues?.get(1)
        return if (sourceSet != null) listOf(gradleModuleData.getTaskPathOfSimpleTaskName(sourceSet)) else emptyList()
    }

    /** Builds a Gradle `--tests` argument; double quotes in the pattern become wildcards. */
    private fun gradleTestFilter(classFqn: String, methodName: String?): String {
        // An empty class name turns into a filter that matches every test.
        if (classFqn.isEmpty()) return "--tests *"
        // Example: ("com.example.A", "m") gives "com.example.A.m", and a null or empty method
        // leaves just the class name.
        val pattern = if (methodName.isNullOrEmpty()) classFqn else "$classFqn.$methodName"
        // The pattern is wrapped in double quotes; any double quote inside it becomes '*' so the
        // quoting stays intact.
        return "--tests \"${pattern.replace('"', '*')}\""
    }

    @McpTool("list_test_files")
    @McpDescription("""
        |Lists all test files in the project, distinguishing Spring tests from unit tests.
        |
        |When to use:
        |- Need to find existing tests for a feature
        |- Need to understand test coverage structure
        |
        |Returns: file paths with test type (SPRING or UNIT).
    """)
    /**
     * Returns one TestFile per test class, not per file, so a file holding several test classes
     * can appear more than once.
     */
    suspend fun getTestFiles(
        @McpDescription("""
    |Module name.
    |If omitted, the operation applies to the entire project.
    |The names this argument accepts are the ones returned by get_project_summary.
""")
        moduleName: String? = null,
    ): TestFilesResponse {
        val project = coroutineContext.getProject()

        // Both searches and all path lookups run in this single smart read action.
        val files = smartReadAction(project) {
            // A non-empty module name narrows the search to that module's scope with tests
            // included; a null or empty name searches the whole project scope.
            val searchScope = moduleName?.takeIf { it.isNotEmpty() }
                ?.let { findHModule(project, it) }
                ?.let { it.testModule ?: it.rootModule }
                ?.getModuleScope(true)
                ?: GlobalSearchScope.projectScope(project)

            // Spring tests are classes found by these three annotation names; the two WebMvcTest
            // names differ only in package.
            val springTestsClasses = TestClassSearch.getInstance(project).queryTestClasses(
                searchScope,
                "org.springframework.boot.test.context.SpringBootTest",
                "org.springframework.boot.test.autoconfigure.web.servlet.WebMvcTest",
                "org.springframework.boot.webmvc.test.autoconfigure.WebMvcTest"
            ).flatMap {
                // Only direct inheritors are added, so deeper subclasses can fall through to the
                // unit list below. toSet removes classes found through more than one annotation.
                DirectClassInheritorsSearch.search(it).findAll() + it
            }.toSet()

            // Classes whose file has no project path are skipped.
            val springTests = springTestsClasses.mapNotNull {
                val path = it.containingFile.getProjectPath() ?: return@mapNotNull null
                TestFile(path, TestType.SPRING)
            }

            // Every other test class counts as a unit test.
            val unitTests = AllClassesSearch.search(searchScope, project)
                .filtering { it !in springTestsClasses && it.isTest() }
                .mapNotNull {
                    // Unit tests are every class in scope that passes isTest and is not in the
                    // Spring set; those without a project path are skipped as well.
                    val path = it.containingFile.getProjectPath() ?: return@mapNotNull null
                    TestFile(path, TestType.UNIT)
                }

            // Spring entries come first, followed by unit entries.
            springTests + unitTests
        }

        return TestFilesResponse(files)
    }

}

/**
 * Captures the source set name from a `/src/<sourceSet>/` path segment, e.g.
 * `src/integrationTest/`, `src/test/`.
 */
internal val SOURCE_SET_PATH_REGEX = "/src/([^/]+)/".toRegex()

/**
 * Stack frames that belong to the test infrastructure rather than to the test or to the code under test —
 * the JVM itself, reflection, the test frameworks, forked test workers, Spring Test machinery and Kotlin
 * coroutine plumbing. Consecutive frames matching this filter are collapsed into a single
 * "... N framework frame(s) omitted" line.
 */
private val INFRA_FRAME_REGEX = (
        "^at (java\\.base/|jdk\\.internal\\.|sun\\.reflect\\.|java\\.lang\\.reflect\\." +
        "|org\\.junit\\.|junit\\.|org\\.testng\\." +
        "|org\\.gradle\\.|worker\\.org\\.gradle\\." +
        "|org\\.apache\\.maven\\.surefire\\.|org\\.apache\\.maven\\.plugin\\.surefire\\." +
        "|org\\.springframework\\.test\\.context\\." +
        "|kotlin\\.coroutines\\.jvm\\.internal\\.|kotlin\\.reflect\\.jvm\\.internal\\." +
        ")"
)
    .toRegex()

/** Drops framework/runner frames from a test-failure stacktrace, keeping the test and code frames intact. */
internal fun compactStacktrace(stacktrace: String): String {
    // Output lines are collected here; omitted counts the framework frames pending in the current
    // run.
    val out = ArrayList<String>()
    var omitted = 0

    // Writes one summary line for the pending run and resets the count; it does nothing when no
    // frames are pending.
    fun flush() {
        if (omitted > 0) {
            out.add("\t... $omitted framework frame(s) omitted")
            omitted = 0
        }
    }

    for (line in stacktrace.lines()) {
        // Frames usually start with a tab, so the line is trimmed before the anchored "at" pattern
        // is matched. Example: three JUnit frames between two test frames become one line, "\t...
        // 3 framework frame(s) omitted".
        if (INFRA_FRAME_REGEX.containsMatchIn(line.trimStart())) {
            omitted++
        } else {
            // The pending run is flushed before the kept line, so each summary appears exactly
            // where its frames were.
            flush()
            out.add(line)
        }
    }
    // Flushes a run of framework frames that ends the trace, since no kept line follows to trigger
    // it.
    flush()
    // lines() also splits on \r\n, so the result always uses \n; lines such as "Caused by:" never
    // match the frame pattern and are kept.
    return out.joinToString("\n")
}
