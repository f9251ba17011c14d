// Stand-in for the IntelliJ Platform's SubmittedReportInfo: the outcome of an error report.
package com.intellij.openapi.diagnostic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmittedReportInfo {
    public enum SubmissionStatus {
        NEW_ISSUE, DUPLICATE, FAILED
    }

    private final String url;
    private final String linkText;
    private final SubmissionStatus status;

    public SubmittedReportInfo(@NotNull SubmissionStatus status) {
        this(null, null, status);
    }

    public SubmittedReportInfo(@Nullable String url, @Nullable String linkText, @NotNull SubmissionStatus status) {
        this.url = url;
        this.linkText = linkText;
        this.status = status;
    }

    public @Nullable String getURL() {
        return url;
    }

    public @Nullable String getLinkText() {
        return linkText;
    }

    public @NotNull SubmissionStatus getStatus() {
        return status;
    }
}
