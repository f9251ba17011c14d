// Stand-in for the IntelliJ Platform's SMTRunnerEventsListener: hears the tests of a run (JUnit and other SM runners) end.
package com.intellij.execution.testframework.sm.runner;

import com.intellij.util.messages.Topic;
import org.jetbrains.annotations.NotNull;

public interface SMTRunnerEventsListener {
    /** Published on the project's message bus. */
    Topic<SMTRunnerEventsListener> TEST_STATUS = new Topic<>("test status", SMTRunnerEventsListener.class, Topic.BroadcastDirection.TO_PARENT);

    /** Every test that ended, passed, failed or ignored. */
    void onTestFinished(@NotNull SMTestProxy test);
}
