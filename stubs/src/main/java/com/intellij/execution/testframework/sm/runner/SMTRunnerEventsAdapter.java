// Stand-in for the IntelliJ Platform's SMTRunnerEventsAdapter: an SMTRunnerEventsListener that does nothing.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
    @Override public void onTestingStarted(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {}
    @Override public void onTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {}
    @Override public void onTestsCountInSuite(int count) {}
    @Override public void onTestStarted(@NotNull SMTestProxy test) {}
    @Override public void onTestFinished(@NotNull SMTestProxy test) {}
    @Override public void onTestFailed(@NotNull SMTestProxy test) {}
    @Override public void onTestIgnored(@NotNull SMTestProxy test) {}
    @Override public void onSuiteFinished(@NotNull SMTestProxy suite) {}
    @Override public void onSuiteStarted(@NotNull SMTestProxy suite) {}
    @Override public void onCustomProgressTestsCategory(@Nullable String categoryName, int testCount) {}
    @Override public void onCustomProgressTestStarted() {}
    @Override public void onCustomProgressTestFailed() {}
    @Override public void onCustomProgressTestFinished() {}
    @Override public void onSuiteTreeNodeAdded(SMTestProxy testProxy) {}
    @Override public void onSuiteTreeStarted(SMTestProxy suite) {}
}
