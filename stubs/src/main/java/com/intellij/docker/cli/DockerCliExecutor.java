// Stand-in for the IntelliJ Platform's DockerCliExecutor: runs the docker command line (nothing of it is called yet).
package com.intellij.docker.cli;

public class DockerCliExecutor {
}
