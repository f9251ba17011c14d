// Stand-in for the IntelliJ Platform's GeneralCommandLine: an executable, its arguments, directory and environment.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.openapi.util.UserDataHolderBase;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine extends UserDataHolderBase {
    public enum ParentEnvironmentType { NONE, SYSTEM, CONSOLE }

    private String exePath;
    private File workDirectory;
    private final Map<String, String> environment = new LinkedHashMap<>();
    private ParentEnvironmentType parentEnvironmentType = ParentEnvironmentType.CONSOLE;
    private final ParametersList parametersList = new ParametersList();
    private Charset charset = Charset.defaultCharset();
    private boolean redirectErrorStream;
    private File inputFile;

    public GeneralCommandLine() {
    }

    public GeneralCommandLine(String @NotNull ... command) {
        this(Arrays.asList(command));
    }

    public GeneralCommandLine(@NotNull List<String> command) {
        if (!command.isEmpty()) {
            exePath = command.get(0);
            parametersList.addAll(command.subList(1, command.size()));
        }
    }

    /**
     * Leaves inputFile unset, so a copy such as a PtyCommandLine made from this one has no
     * redirected input; the IntelliJ Platform's copy constructor copies the input file as well.
     */
    protected GeneralCommandLine(@NotNull GeneralCommandLine original) {
        exePath = original.exePath;
        workDirectory = original.workDirectory;
        environment.putAll(original.environment);
        parentEnvironmentType = original.parentEnvironmentType;
        parametersList.addAll(original.parametersList.getParameters());
        charset = original.charset;
        redirectErrorStream = original.redirectErrorStream;
    }

    public @NotNull String getExePath() {
        return exePath == null ? "" : exePath;
    }

    public void setExePath(@NotNull String exePath) {
        this.exePath = exePath;
    }

    public @NotNull GeneralCommandLine withExePath(@NotNull String exePath) {
        this.exePath = exePath;
        return this;
    }

    public @Nullable File getWorkDirectory() {
        return workDirectory;
    }

    public void setWorkDirectory(@Nullable String path) {
        workDirectory = path == null ? null : new File(path);
    }

    public void setWorkDirectory(@Nullable File directory) {
        workDirectory = directory;
    }

    public @NotNull GeneralCommandLine withWorkDirectory(@Nullable String path) {
        setWorkDirectory(path);
        return this;
    }

    public @NotNull GeneralCommandLine withWorkDirectory(@Nullable File directory) {
        workDirectory = directory;
        return this;
    }

    public @NotNull GeneralCommandLine withWorkingDirectory(@Nullable Path directory) {
        workDirectory = directory == null ? null : directory.toFile();
        return this;
    }

    public @NotNull Map<String, String> getEnvironment() {
        return environment;
    }

    public @NotNull GeneralCommandLine withEnvironment(@Nullable Map<String, String> environment) {
        if (environment != null) this.environment.putAll(environment);
        return this;
    }

    public @NotNull GeneralCommandLine withEnvironment(@NotNull String key, @NotNull String value) {
        environment.put(key, value);
        return this;
    }

    public @NotNull ParentEnvironmentType getParentEnvironmentType() {
        return parentEnvironmentType;
    }

    public @NotNull GeneralCommandLine withParentEnvironmentType(@NotNull ParentEnvironmentType type) {
        parentEnvironmentType = type;
        return this;
    }

    public @NotNull Map<String, String> getEffectiveEnvironment() {
        Map<String, String> env = new LinkedHashMap<>();
        // SYSTEM and CONSOLE both start from System.getenv() here, and createProcess treats them
        // the same; the IntelliJ Platform takes CONSOLE from the shell's environment where that
        // differs.
        if (parentEnvironmentType != ParentEnvironmentType.NONE) env.putAll(System.getenv());
        env.putAll(environment);
        return env;
    }

    public @NotNull ParametersList getParametersList() {
        return parametersList;
    }

    public void addParameter(@NotNull String parameter) {
        parametersList.add(parameter);
    }

    public void addParameters(String @NotNull ... parameters) {
        parametersList.addAll(parameters);
    }

    public void addParameters(@NotNull List<String> parameters) {
        parametersList.addAll(parameters);
    }

    public @NotNull GeneralCommandLine withParameters(String @NotNull ... parameters) {
        parametersList.addAll(parameters);
        return this;
    }

    public @NotNull GeneralCommandLine withParameters(@NotNull List<String> parameters) {
        parametersList.addAll(parameters);
        return this;
    }

    public @NotNull Charset getCharset() {
        return charset;
    }

    public void setCharset(@NotNull Charset charset) {
        this.charset = charset;
    }

    public @NotNull GeneralCommandLine withCharset(@NotNull Charset charset) {
        this.charset = charset;
        return this;
    }

    public boolean isRedirectErrorStream() {
        return redirectErrorStream;
    }

    public @NotNull GeneralCommandLine withRedirectErrorStream(boolean redirect) {
        redirectErrorStream = redirect;
        return this;
    }

    public @NotNull List<String> getCommandLineList(@Nullable String exeName) {
        List<String> list = new ArrayList<>();
        list.add(exeName != null ? exeName : getExePath());
        list.addAll(parametersList.getParameters());
        return list;
    }

    public @NotNull String getCommandLineString() {
        StringBuilder sb = new StringBuilder();
        for (String part : getCommandLineList(null)) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.isEmpty() || part.contains(" ") ? '"' + part + '"' : part);
        }
        return sb.toString();
    }

    public @NotNull String getPreparedCommandLine() {
        // Same string as getCommandLineString here; the IntelliJ Platform quotes and escapes each
        // part for the current operating system.
        return getCommandLineString();
    }

    /** The process reads its standard input from this file. */
    public @NotNull GeneralCommandLine withInput(@Nullable File file) {
        inputFile = file;
        return this;
    }

    public @NotNull Process createProcess() throws ExecutionException {
        if (exePath == null || exePath.isEmpty()) throw new ExecutionException("No executable given");
        if (workDirectory != null && !workDirectory.isDirectory()) {
            throw new ExecutionException("Working directory does not exist: " + workDirectory);
        }
        ProcessBuilder builder = new ProcessBuilder(getCommandLineList(null));
        if (workDirectory != null) builder.directory(workDirectory);
        if (parentEnvironmentType == ParentEnvironmentType.NONE) builder.environment().clear();
        builder.environment().putAll(environment);
        builder.redirectErrorStream(redirectErrorStream);
        if (inputFile != null) builder.redirectInput(inputFile);
        try {
            return startProcess(builder);
        } catch (IOException e) {
            throw new ProcessNotCreatedException(e.getMessage(), e, this);
        }
    }

    protected @NotNull Process startProcess(@NotNull ProcessBuilder builder) throws IOException {
        return builder.start();
    }

    @Override
    public String toString() {
        return getCommandLineString();
    }
}
