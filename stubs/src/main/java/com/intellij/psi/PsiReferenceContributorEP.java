// Stand-in for the IntelliJ Platform's PsiReferenceContributorEP: the plugin.xml bean of a reference contributor.
package com.intellij.psi;

import com.intellij.serviceContainer.BaseKeyedLazyInstance;
import com.intellij.util.xmlb.annotations.Attribute;

public class PsiReferenceContributorEP extends BaseKeyedLazyInstance<PsiReferenceContributor> {
    @Attribute("language")
    public String language;

    @Attribute("implementation")
    public String implementation;

    @Override
    protected String getImplementationClassName() {
        return implementation;
    }
}
