// Stand-in for the IntelliJ Platform's SMTRunnerEventsAdapter: an SMTRunnerEventsListener that does nothing.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.NotNull;

public class SMTRunnerEventsAdapter implements SMTRunnerEventsListener {
    @Override public void onTestFinished(@NotNull SMTestProxy test) {}
}
