// Stand-in for the IntelliJ Platform's ProgressExecutionMode: how an external-system task shows progress.
package com.intellij.openapi.externalSystem.service.execution;

public enum ProgressExecutionMode {
    NO_PROGRESS_SYNC, NO_PROGRESS_ASYNC, MODAL_SYNC, IN_BACKGROUND_ASYNC, START_IN_FOREGROUND_ASYNC
}
