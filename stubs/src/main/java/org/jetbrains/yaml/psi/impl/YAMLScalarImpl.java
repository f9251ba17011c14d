// Stand-in for the YAML plug-in's YAMLScalarImpl: a scalar; its value is what snakeyaml reads from its text.
package org.jetbrains.yaml.psi.impl;

import com.intellij.lang.ASTNode;
import org.jetbrains.yaml.psi.YAMLScalar;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.events.Event;
import org.yaml.snakeyaml.events.ScalarEvent;

import java.io.StringReader;

public abstract class YAMLScalarImpl extends YAMLValueImpl implements YAMLScalar {
    protected YAMLScalarImpl(ASTNode node) {
        super(node);
    }

    @Override
    public String getTextValue() {
        return valueOf(getText());
    }

    /** The value of a scalar's text, as snakeyaml reads it; the text itself where it reads none. */
    static String valueOf(String text) {
        try {
            for (Event event : new Yaml().parse(new StringReader(text))) {
                if (event instanceof ScalarEvent) return ((ScalarEvent) event).getValue();
            }
        } catch (YAMLException e) {
            return text;
        }
        return text;
    }
}
