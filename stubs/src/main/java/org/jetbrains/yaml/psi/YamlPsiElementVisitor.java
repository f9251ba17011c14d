// Stand-in for the YAML plug-in's YamlPsiElementVisitor: a visitor with a method per YAML element kind.
package org.jetbrains.yaml.psi;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

/**
 * Only documents get a visit method of their own in this stub, while the plug-in's visitor also
 * has ones such as visitKeyValue, visitMapping and visitScalar.
 */
public abstract class YamlPsiElementVisitor extends PsiElementVisitor {
    public void visitDocument(@NotNull YAMLDocument document) {
        visitElement(document);
    }
}
