// Stand-in for the Kotlin plug-in's KtEnumEntry: one constant of an enum class.
package org.jetbrains.kotlin.psi;

import java.util.List;

public class KtEnumEntry extends KtClass {
    protected KtEnumEntry() {}

    public List<KtSuperTypeListEntry> getInitializerList() { return getSuperTypeListEntries(); }
}
