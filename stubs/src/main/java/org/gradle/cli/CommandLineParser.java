// Stand-in for Gradle's CommandLineParser: splits arguments into declared options and the rest.
package org.gradle.cli;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandLineParser {
    private final Map<String, CommandLineOption> options = new LinkedHashMap<>();

    public CommandLineOption option(String... names) {
        CommandLineOption option = new CommandLineOption(List.of(names));
        for (String name : names) options.put(name, option);
        return option;
    }

    public ParsedCommandLine parse(Iterable<String> arguments) {
        ParsedCommandLine result = new ParsedCommandLine();
        List<String> args = new ArrayList<>();
        arguments.forEach(args::add);
        for (int i = 0; i < args.size(); i++) {
            String arg = args.get(i);
            CommandLineOption option = null;
            String value = null;
            if (arg.startsWith("--") && arg.length() > 2) {
                String name = arg.substring(2);
                int eq = name.indexOf('=');
                if (eq > 0) {
                    value = name.substring(eq + 1);
                    name = name.substring(0, eq);
                }
                option = options.get(name);
            } else if (arg.startsWith("-") && arg.length() > 1) {
                String name = arg.substring(1);
                option = options.get(name);
                if (option == null && options.containsKey(name.substring(0, 1))
                        && options.get(name.substring(0, 1)).takesArgument()) {
                    option = options.get(name.substring(0, 1));
                    value = name.substring(1);
                }
            }
            // Unknown options become extra arguments here; Gradle's parser throws for them.
            if (option == null) {
                result.extraArguments.add(arg);
                continue;
            }
            // With no value left, the option is kept without one; Gradle's parser fails on the
            // missing argument.
            if (option.takesArgument() && value == null && i + 1 < args.size()) value = args.get(++i);
            result.add(option, value);
        }
        return result;
    }
}
