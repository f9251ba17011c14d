// Stand-in for the IntelliJ Platform's SMTestProxy: one test of a run, with its location ("java:test://a.BTest/m") and outcome.
package com.intellij.execution.testframework.sm.runner;

import org.jetbrains.annotations.Nullable;

public class SMTestProxy {
    private final String myLocationUrl;
    private boolean myDefect;
    private boolean myIgnored;
    private String myErrorMessage;
    private String myStacktrace;

    public SMTestProxy(String testName, boolean isSuite, @Nullable String locationUrl) {
        myLocationUrl = locationUrl;
    }

    public @Nullable String getLocationUrl() { return myLocationUrl; }

    /** Failed, errored or ignored. */
    public boolean isDefect() { return myDefect; }

    public boolean isIgnored() { return myIgnored; }

    public @Nullable String getErrorMessage() { return myErrorMessage; }

    public @Nullable String getStacktrace() { return myStacktrace; }

    public void setTestFailed(@Nullable String localizedMessage, @Nullable String stackTrace, boolean testError) {
        myDefect = true;
        myErrorMessage = localizedMessage;
        myStacktrace = stackTrace;
    }
}
