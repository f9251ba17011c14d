// Stand-in for the IntelliJ Docker plug-in's DockerIcons: blank placeholders where the host has its images.
package com.intellij.docker;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class DockerIcons {
    public static final Icon SingleRunningContainer = IconLoader.getIcon("/icons/singleRunningContainer.svg", DockerIcons.class);

    private DockerIcons() {
    }
}
