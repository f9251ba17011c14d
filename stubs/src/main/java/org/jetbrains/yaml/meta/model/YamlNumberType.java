// Stand-in for the YAML plug-in's YamlNumberType: any number.
package org.jetbrains.yaml.meta.model;

public class YamlNumberType extends YamlScalarType {
    private static final YamlNumberType SIGNED = new YamlNumberType(false);
    private static final YamlNumberType UNSIGNED = new YamlNumberType(true);

    protected YamlNumberType(boolean positiveOnly) {
        super("yaml:number", positiveOnly ? "positive number" : "number");
    }

    public static YamlNumberType getInstance(boolean positiveOnly) {
        return positiveOnly ? UNSIGNED : SIGNED;
    }
}
