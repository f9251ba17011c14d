// Stand-in for the IntelliJ Platform's JavaParameters: main class, VM and program arguments of a Java process.
package com.intellij.execution.configurations;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JavaParameters {
    private final ParametersList vmParametersList = new ParametersList();
    private final ParametersList programParametersList = new ParametersList();
    private final List<String> classPath = new ArrayList<>();
    private final Map<String, String> env = new LinkedHashMap<>();
    private String mainClass;
    private String workingDirectory;
    private String jdkHome;

    public @NotNull ParametersList getVMParametersList() {
        return vmParametersList;
    }

    public @NotNull ParametersList getProgramParametersList() {
        return programParametersList;
    }

    public @NotNull List<String> getClassPath() {
        return classPath;
    }

    public @NotNull Map<String, String> getEnv() {
        return env;
    }

    public @Nullable String getMainClass() {
        return mainClass;
    }

    public void setMainClass(@Nullable String mainClass) {
        this.mainClass = mainClass;
    }

    public @Nullable String getWorkingDirectory() {
        return workingDirectory;
    }

    public void setWorkingDirectory(@Nullable String workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    public void setJdkHome(@Nullable String jdkHome) {
        this.jdkHome = jdkHome;
    }

    /** The java command line: the JDK's java (or the running one), the VM options, the class path and the main class. */
    public @NotNull GeneralCommandLine toCommandLine() {
        // With no JDK home set this falls back to the running JVM; the IntelliJ Platform's
        // toCommandLine throws CantRunException when no JDK is configured.
        String home = jdkHome != null ? jdkHome : System.getProperty("java.home");
        GeneralCommandLine commandLine = new GeneralCommandLine(home + "/bin/java");
        commandLine.addParameters(vmParametersList.getParameters());
        if (!classPath.isEmpty()) commandLine.addParameters("-cp", String.join(java.io.File.pathSeparator, classPath));
        if (mainClass != null) commandLine.addParameter(mainClass);
        commandLine.addParameters(programParametersList.getParameters());
        commandLine.withEnvironment(env).withWorkDirectory(workingDirectory);
        return commandLine;
    }
}
