// Stand-in for the IntelliJ Platform's TestData: a test task with the source folders it runs.
package com.intellij.openapi.externalSystem.model.project;

import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import org.jetbrains.annotations.NotNull;

import java.util.Set;

public class TestData implements ExternalEntityData {
    private final ProjectSystemId owner;
    private final String testName;
    private final Set<String> sourceFolders;

    public TestData(@NotNull ProjectSystemId owner, @NotNull String testName, @NotNull Set<String> sourceFolders) {
        this.owner = owner;
        this.testName = testName;
        this.sourceFolders = sourceFolders;
    }

    @Override
    public @NotNull ProjectSystemId getOwner() {
        return owner;
    }

    public @NotNull String getTestName() {
        return testName;
    }

    public @NotNull Set<String> getSourceFolders() {
        return sourceFolders;
    }
}
