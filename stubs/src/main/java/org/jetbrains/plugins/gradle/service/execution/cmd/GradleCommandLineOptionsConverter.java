// Stand-in for the IntelliJ Gradle plug-in's GradleCommandLineOptionsConverter: Gradle's options, by long name.
package org.jetbrains.plugins.gradle.service.execution.cmd;

import org.gradle.cli.CommandLineOption;
import org.gradle.cli.CommandLineParser;
import org.gradle.cli.ParsedCommandLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GradleCommandLineOptionsConverter {
    private static final String[][] WITH_VALUE = {
            {"system-prop", "D"}, {"project-prop", "P"}, {"init-script", "I"}, {"exclude-task", "x"},
            {"build-file", "b"}, {"settings-file", "c"}, {"project-dir", "p"}, {"gradle-user-home", "g"},
            {"include-build"}, {"max-workers"}, {"console"}, {"warning-mode"}, {"priority"}, {"dependency-verification", "F"},
            {"project-cache-dir"}, {"write-verification-metadata", "M"}};
    private static final String[][] FLAGS = {
            {"offline"}, {"info", "i"}, {"debug", "d"}, {"quiet", "q"}, {"warn", "w"}, {"stacktrace", "s"},
            {"full-stacktrace", "S"}, {"refresh-dependencies"}, {"continue"}, {"parallel"}, {"no-parallel"},
            {"dry-run", "m"}, {"rerun-tasks"}, {"build-cache"}, {"no-build-cache"}, {"configure-on-demand"},
            {"no-configure-on-demand"}, {"scan"}, {"no-scan"}, {"daemon"}, {"no-daemon"}, {"profile"},
            {"configuration-cache"}, {"no-configuration-cache"}, {"continuous", "t"}, {"no-rebuild", "a"},
            {"foreground"}, {"status"}, {"stop"}, {"export-keys"}, {"refresh-keys"}};

    private final List<CommandLineOption> declared = new ArrayList<>();

    public void configure(CommandLineParser parser) {
        for (String[] names : WITH_VALUE) declared.add(parser.option(names).hasArguments());
        for (String[] names : FLAGS) declared.add(parser.option(names));
    }

    public Map<String, List<String>> convert(ParsedCommandLine commandLine, Map<String, List<String>> target) {
        commandLine.getOptionValues().forEach((option, values) ->
                target.put(option.getOptions().get(0), new ArrayList<>(values)));
        return target;
    }
}
