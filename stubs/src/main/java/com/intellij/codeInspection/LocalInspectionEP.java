// Stand-in for the IntelliJ Platform's LocalInspectionEP: the plugin.xml bean of a local inspection.
package com.intellij.codeInspection;

import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.util.xmlb.annotations.Attribute;

public class LocalInspectionEP extends LanguageExtensionPoint<LocalInspectionTool> {
    @Attribute("shortName")
    public String shortName;

    @Attribute("displayName")
    public String displayName;

    @Attribute("groupName")
    public String groupName;

    @Attribute("enabledByDefault")
    public boolean enabledByDefault;

    @Attribute("level")
    public String level;
}
