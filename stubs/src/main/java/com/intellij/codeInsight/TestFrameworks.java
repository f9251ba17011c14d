// Stand-in for the IntelliJ Platform's TestFrameworks: JUnit 4/5 and TestNG test classes and methods, by their annotations.
package com.intellij.codeInsight;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;

import java.util.List;

public class TestFrameworks {
    private static final TestFrameworks INSTANCE = new TestFrameworks();
    /**
     * This is a fixed list, whereas the platform collects frameworks from an extension point.
     * JUnit 3 TestCase subclasses are not recognized.
     */
    private static final List<TestFramework> FRAMEWORKS = List.of(
            framework("JUnit5", "org.junit.jupiter.api.Test", "org.junit.jupiter.api.ParameterizedTest", "org.junit.jupiter.params.ParameterizedTest",
                    "org.junit.jupiter.api.RepeatedTest", "org.junit.jupiter.api.TestFactory"),
            framework("JUnit4", "org.junit.Test"),
            framework("TestNG", "org.testng.annotations.Test"));

    public static TestFrameworks getInstance() {
        return INSTANCE;
    }

    private static TestFramework framework(String name, String... annotations) {
        return new TestFramework() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public boolean isTestClass(PsiClass aClass) {
                for (PsiMethod method : aClass.getAllMethods()) {
                    if (isTestMethod(method, false)) return true;
                }
                return false;
            }

            @Override
            public boolean isTestMethod(PsiMethod method, boolean checkAbstract) {
                for (String annotation : annotations) {
                    if (method.hasAnnotation(annotation)) return true;
                }
                return false;
            }
        };
    }

    public boolean isTestClass(PsiClass aClass) {
        return detectFramework(aClass) != null;
    }

    public static TestFramework detectFramework(PsiClass aClass) {
        if (aClass == null) return null;
        for (TestFramework framework : FRAMEWORKS) {
            if (framework.isTestClass(aClass)) return framework;
        }
        return null;
    }
}
