/*
 * Holds one shared DockerCliExecutor, created when the class loads, for reuse.
 */
package com.telsaria.ampintellij.docker.util.ui;

import com.intellij.docker.cli.DockerCliExecutor;

public class DockerCliExecutorHolder {


    public static final DockerCliExecutor INSTANCE = new DockerCliExecutor();

}
