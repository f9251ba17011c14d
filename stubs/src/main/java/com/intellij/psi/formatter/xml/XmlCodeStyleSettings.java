// Stand-in for the IntelliJ Platform's XmlCodeStyleSettings.
package com.intellij.psi.formatter.xml;

import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.codeStyle.CustomCodeStyleSettings;

/**
 * Only one of the platform class's XML settings.
 */
public class XmlCodeStyleSettings extends CustomCodeStyleSettings {
    public int XML_ATTRIBUTE_WRAP = CommonCodeStyleSettings.WRAP_AS_NEEDED;

    public XmlCodeStyleSettings(CodeStyleSettings container) {
        super("XML", container);
    }
}
