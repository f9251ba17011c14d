// Stand-in for the IntelliJ Platform's NewFileLocation: where a create-file fix puts the new file, and its name.
package com.intellij.codeInsight.daemon.quickFix;

import java.util.List;

public class NewFileLocation {
    private final List<TargetDirectory> directories;
    private final String newFileName;

    public NewFileLocation(List<TargetDirectory> directories, String newFileName) {
        this.directories = directories;
        this.newFileName = newFileName;
    }

    public List<TargetDirectory> getDirectories() {
        return directories;
    }

    public String getNewFileName() {
        return newFileName;
    }
}
