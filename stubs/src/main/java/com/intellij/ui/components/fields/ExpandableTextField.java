// Stand-in for the IntelliJ Platform's ExpandableTextField: a one-line field for a list of values joined into text.
package com.intellij.ui.components.fields;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ExpandableTextField extends ExtendableTextField {
    private final Function<? super String, ? extends List<String>> parser;
    private final Function<? super List<String>, String> joiner;

    public ExpandableTextField() {
        this(text -> Arrays.stream(text.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList()),
             list -> String.join(", ", list));
    }

    public ExpandableTextField(Function<? super String, ? extends List<String>> parser, Function<? super List<String>, String> joiner) {
        this.parser = parser;
        this.joiner = joiner;
    }

    public List<String> getValues() { return parser.apply(getText()); }

    public void setValues(List<String> values) { setText(joiner.apply(values)); }
}
