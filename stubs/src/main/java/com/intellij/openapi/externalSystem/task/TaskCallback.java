// Stand-in for the IntelliJ Platform's TaskCallback: told whether an external-system task succeeded.
package com.intellij.openapi.externalSystem.task;

public interface TaskCallback {
    void onSuccess();

    void onFailure();
}
