// Stand-in for the IntelliJ Platform's ExternalSystemTaskType: what an external-system task does.
package com.intellij.openapi.externalSystem.model.task;

public enum ExternalSystemTaskType {
    RESOLVE_PROJECT, EXECUTE_TASK, REFRESH_TASKS_LIST
}
