// Stand-in for the IntelliJ Platform's SMTRunnerEventsListener: hears the tests of a run (JUnit and other SM runners) start and end.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SMTRunnerEventsListener {
    /** Published on the project's message bus. */
    Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class, Topic.BroadcastDirection.TO_PARENT);

    void onTestingStarted(@NotNull SMTestProxy.SMRootTestProxy testsRoot);

    default void onBeforeTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot) {
    }

    void onTestingFinished(@NotNull SMTestProxy.SMRootTestProxy testsRoot);

    void onTestsCountInSuite(int count);

    void onTestStarted(@NotNull SMTestProxy test);

    /** Every test that ended, passed, failed or ignored (after onTestFailed or onTestIgnored). */
    void onTestFinished(@NotNull SMTestProxy test);

    void onTestFailed(@NotNull SMTestProxy test);

    void onTestIgnored(@NotNull SMTestProxy test);

    void onSuiteFinished(@NotNull SMTestProxy suite);

    void onSuiteStarted(@NotNull SMTestProxy suite);

    void onCustomProgressTestsCategory(@Nullable String categoryName, int testCount);

    void onCustomProgressTestStarted();

    void onCustomProgressTestFailed();

    void onCustomProgressTestFinished();

    void onSuiteTreeNodeAdded(SMTestProxy testProxy);

    void onSuiteTreeStarted(SMTestProxy suite);
}
