// Stand-in for the IntelliJ Platform's BuildIssueEvent: a build message carrying an issue.
package com.intellij.build.events;

import com.intellij.build.issue.BuildIssue;
import org.jetbrains.annotations.NotNull;

public interface BuildIssueEvent extends MessageEvent {
    @NotNull BuildIssue getIssue();
}
