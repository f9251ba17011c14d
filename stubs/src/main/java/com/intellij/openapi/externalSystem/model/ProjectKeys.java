// Stand-in for the IntelliJ Platform's ProjectKeys: the keys of the standard imported data.
package com.intellij.openapi.externalSystem.model;

import com.intellij.openapi.externalSystem.model.project.ModuleData;
import com.intellij.openapi.externalSystem.model.project.ProjectData;
import com.intellij.openapi.externalSystem.model.project.TestData;
import com.intellij.openapi.externalSystem.model.task.TaskData;

public final class ProjectKeys {
    public static final Key<ProjectData> PROJECT = Key.create(ProjectData.class, 50);
    public static final Key<ModuleData> MODULE = Key.create(ModuleData.class, 70);
    public static final Key<TaskData> TASK = Key.create(TaskData.class, 250);
    public static final Key<TestData> TEST = Key.create(TestData.class, 260);

    private ProjectKeys() {
    }
}
