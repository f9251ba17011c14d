/*
 * Converts external-system task progress events into TestResult entries appended to a caller-owned
 * list. Only finish events whose descriptor is a test operation with a method name produce a
 * result; every other event is ignored. Success maps to PASSED, skipped to IGNORED, and failure to
 * ERROR or FAILED, while any other result type is dropped.
 */
package com.telsaria.amplicode.mcp.test

import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemFinishEvent
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemTaskExecutionEvent
import com.intellij.openapi.externalSystem.model.task.event.FailureResult
import com.intellij.openapi.externalSystem.model.task.event.SkippedResult
import com.intellij.openapi.externalSystem.model.task.event.SuccessResult
import com.intellij.openapi.externalSystem.model.task.event.TestFailure
import com.intellij.openapi.externalSystem.model.task.event.TestOperationDescriptor

class TestNotificationListener(private val collected: MutableList<TestResult>) :
    ExternalSystemTaskNotificationListener {

    override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
        val finish = (event as? ExternalSystemTaskExecutionEvent)?.progressEvent as? ExternalSystemFinishEvent
            ?: return
        val descriptor = finish.descriptor as? TestOperationDescriptor ?: return
        val methodName = descriptor.methodName ?: return
        // The class name falls back to the suite name, then to "Unknown"; for example, a null
        // className with suiteName "MyTests" gives "MyTests".
        val classFqn = descriptor.className ?: descriptor.suiteName ?: "Unknown"

        val result = when (val operationResult = finish.operationResult) {
            is SuccessResult -> TestResult(classFqn, methodName, TestStatus.PASSED)
            is SkippedResult -> TestResult(classFqn, methodName, TestStatus.IGNORED)
            is FailureResult -> {
                // Only the first failure is used. An empty failures list yields FAILED with a null
                // message and stacktrace.
                val failure = operationResult.failures.firstOrNull()
                val testFailure = failure as? TestFailure
                // The status is ERROR only when the failure is a TestFailure flagged as a test
                // error; otherwise it is FAILED.
                val status = if (testFailure?.isTestError == true) TestStatus.ERROR else TestStatus.FAILED
                TestResult(
                    classFqn,
                    methodName,
                    status,
                    errorMessage = failure?.message,
                    stacktrace = testFailure?.stackTrace ?: failure?.description
                )
            }
            else -> return
        }
        // Each qualifying finish event appends one entry, with no de-duplication by class and
        // method.
        collected.add(result)
    }
}
