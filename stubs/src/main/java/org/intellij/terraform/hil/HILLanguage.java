// Stand-in for the Terraform plug-in's HILLanguage: the ${ } interpolations of HCL strings; loading it registers its parser definition.
package org.intellij.terraform.hil;

import com.intellij.lang.Language;
import org.intellij.terraform.hcl.HCLParserDefinition;

public final class HILLanguage extends Language {
    public static final HILLanguage INSTANCE = new HILLanguage();

    private HILLanguage() {
        super("HIL");
    }

    static {
        com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new HCLParserDefinition(true));
    }
}
