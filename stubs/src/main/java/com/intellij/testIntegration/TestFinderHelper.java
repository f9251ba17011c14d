// Stand-in for the IntelliJ Platform's TestFinderHelper: asks every registered test finder.
package com.intellij.testIntegration;

import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class TestFinderHelper {
    private TestFinderHelper() {
    }

    public static Collection<PsiElement> findClassesForTest(PsiElement element) {
        Set<PsiElement> result = new LinkedHashSet<>();
        for (TestFinder finder : TestFinder.EP_NAME.getExtensionList()) result.addAll(finder.findClassesForTest(element));
        return result;
    }

    public static Collection<PsiElement> findTestsForClass(PsiElement element) {
        Set<PsiElement> result = new LinkedHashSet<>();
        for (TestFinder finder : TestFinder.EP_NAME.getExtensionList()) result.addAll(finder.findTestsForClass(element));
        return result;
    }

    public static boolean isTest(PsiElement element) {
        for (TestFinder finder : TestFinder.EP_NAME.getExtensionList()) {
            if (finder.isTest(element)) return true;
        }
        return false;
    }
}
