// Stand-in for the IntelliJ Platform's generator GenerationUtil: runs a Velocity template over a class and its chosen members.
package org.jetbrains.java.generate;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jetbrains.java.generate.element.ClassElement;
import org.jetbrains.java.generate.element.Element;
import org.jetbrains.java.generate.element.ElementUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class GenerationUtil {
    private GenerationUtil() {
    }

    /**
     * The template's output. The context holds "class", "fields", "members" (the chosen members as elements, each knowing
     * whether it is among the not-null ones), "java_version", and every entry of contextMap.
     */
    public static String velocityGenerateCode(PsiClass clazz, Collection<? extends PsiMember> selectedMembers,
                                              Collection<? extends PsiMember> selectedNotNullMembers, Map<String, String> parameters,
                                              Map<String, ?> contextMap, String templateMacro, int sortElements,
                                              boolean useFullyQualifiedName, boolean useAccessors) {
        if (templateMacro == null) return null;
        List<Element> members = ElementUtils.getOnlyAsFieldAndMethodElements(selectedMembers, Collections.emptyList(), useAccessors);
        List<PsiMember> memberList = new ArrayList<>(selectedMembers);
        for (int i = 0; i < members.size() && i < memberList.size(); i++) {
            members.get(i).setNotNull(selectedNotNullMembers.contains(memberList.get(i)));
        }
        VelocityContext context = new VelocityContext();
        context.put("class", new ClassElement(clazz.getName(), clazz.getQualifiedName()));
        context.put("fields", members);
        context.put("members", members);
        // The template always sees java_version as 17 in this stub, while the platform's
        // GenerationUtil takes it from the language level of the generated class.
        context.put("java_version", 17);
        if (parameters != null) parameters.forEach(context::put);
        if (contextMap != null) contextMap.forEach(context::put);
        VelocityEngine engine = new VelocityEngine();
        engine.init();
        StringWriter writer = new StringWriter();
        engine.evaluate(context, writer, GenerationUtil.class.getSimpleName(), templateMacro);
        return writer.toString();
    }
}
