// Stand-in for the YAML plug-in's YamlAnything: a type that takes any value and any key below it.
package org.jetbrains.yaml.meta.model;

public class YamlAnything extends YamlMetaType {
    private static final YamlAnything INSTANCE = new YamlAnything();

    protected YamlAnything() {
        super("yaml:anything", "anything");
    }

    public static YamlAnything getInstance() {
        return INSTANCE;
    }
}
