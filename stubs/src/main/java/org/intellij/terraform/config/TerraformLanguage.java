// Stand-in for the Terraform plug-in's TerraformLanguage ("HCL-Terraform"): loading it registers its parser definition and the .tf extension.
package org.intellij.terraform.config;

import com.intellij.lang.Language;
import org.intellij.terraform.hcl.HCLParserDefinition;

public final class TerraformLanguage extends Language {
    public static final TerraformLanguage INSTANCE = new TerraformLanguage();

    private TerraformLanguage() {
        super("HCL-Terraform");
    }

    static {
        // Done on class loading here; the plug-in registers these in its plugin.xml.
        com.intellij.lang.LanguageParserDefinitions.INSTANCE.addExplicitExtension(INSTANCE, new HCLParserDefinition(false));
        com.intellij.psi.impl.PsiManagerImpl.FileLanguages.register("tf", INSTANCE);
    }
}
