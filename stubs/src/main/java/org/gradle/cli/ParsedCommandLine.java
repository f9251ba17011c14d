// Stand-in for Gradle's ParsedCommandLine: the options found, with their values, and the other arguments.
package org.gradle.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParsedCommandLine {
    final List<String> extraArguments = new ArrayList<>();
    final Map<CommandLineOption, List<String>> values = new LinkedHashMap<>();

    void add(CommandLineOption option, String value) {
        List<String> list = values.computeIfAbsent(option, o -> new ArrayList<>());
        if (value != null) list.add(value);
    }

    public List<String> getExtraArguments() {
        return extraArguments;
    }

    public boolean hasOption(String name) {
        return values.keySet().stream().anyMatch(o -> o.getOptions().contains(name));
    }

    public Map<CommandLineOption, List<String>> getOptionValues() {
        return values;
    }
}
