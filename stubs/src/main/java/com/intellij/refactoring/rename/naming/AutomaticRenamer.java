// Stand-in for the IntelliJ Platform's AutomaticRenamer: elements renamed along with another one, with their new names.
package com.intellij.refactoring.rename.naming;

import com.intellij.psi.PsiNamedElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AutomaticRenamer {
    protected final List<PsiNamedElement> myElements = new ArrayList<>();
    private final Map<PsiNamedElement, String> renames = new LinkedHashMap<>();

    public List<PsiNamedElement> getElements() {
        return myElements;
    }

    public Map<PsiNamedElement, String> getRenames() {
        return renames;
    }

    public String getNewElementName(PsiNamedElement element) {
        return renames.get(element);
    }

    public void setRename(PsiNamedElement element, String replacement) {
        renames.put(element, replacement);
    }

    public void doNotRename(PsiNamedElement element) {
        renames.remove(element);
    }

    /** Each element whose name holds the old name (in any capitalization of its first letter) gets it replaced by the new one. */
    protected void suggestAllNames(String oldName, String newName) {
        if (oldName == null || newName == null || oldName.isEmpty()) return;
        for (PsiNamedElement element : myElements) {
            String name = element.getName();
            if (name == null) continue;
            // Unlike the platform's word-by-word name suggester, every plain occurrence is
            // replaced: with old Foo and new Bar, fooList holds no Foo, so the flipped pair foo to
            // bar gives barList.
            String suggested = replace(name, oldName, newName);
            if (suggested == null) suggested = replace(name, flip(oldName), flip(newName));
            if (suggested != null) renames.put(element, suggested);
        }
    }

    private static String replace(String name, String oldName, String newName) {
        return name.contains(oldName) ? name.replace(oldName, newName) : null;
    }

    private static String flip(String s) {
        if (s.isEmpty()) return s;
        char first = s.charAt(0);
        return (Character.isUpperCase(first) ? Character.toLowerCase(first) : Character.toUpperCase(first)) + s.substring(1);
    }

    public boolean isSelectedByDefault() {
        return false;
    }

    public String getDialogTitle() {
        return "Rename Elements";
    }

    public String getDialogDescription() {
        return "Rename elements with the following names to:";
    }

    public String entityName() {
        return "Element";
    }
}
