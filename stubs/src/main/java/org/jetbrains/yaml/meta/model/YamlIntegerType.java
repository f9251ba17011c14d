// Stand-in for the YAML plug-in's YamlIntegerType: a whole number.
package org.jetbrains.yaml.meta.model;

public class YamlIntegerType extends YamlScalarType {
    private static final YamlIntegerType SIGNED = new YamlIntegerType(false);
    private static final YamlIntegerType UNSIGNED = new YamlIntegerType(true);

    protected YamlIntegerType(boolean positiveOnly) {
        super("yaml:integer", positiveOnly ? "positive integer" : "integer");
    }

    public static YamlIntegerType getInstance(boolean positiveOnly) {
        return positiveOnly ? UNSIGNED : SIGNED;
    }
}
