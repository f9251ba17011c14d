// Stand-in for the IntelliJ JUnit plug-in's JUnitConfiguration: runs the tests of patterns through the project's build tool (Maven or Gradle).
package com.intellij.execution.junit;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.TestSearchScope;
import com.intellij.openapi.externalSystem.model.ProjectSystemId;
import com.intellij.openapi.externalSystem.model.execution.ExternalSystemTaskExecutionSettings;
import com.intellij.openapi.externalSystem.util.ExternalSystemUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JUnitConfiguration extends ModuleBasedConfiguration<JavaRunConfigurationModule, Object> {
    /** What to run: TEST_OBJECT "pattern" with its patterns ("Class" or "Class,method") in a scope. */
    public static class Data implements Cloneable {
        public String TEST_OBJECT = "class";
        private Set<String> myPatterns = new LinkedHashSet<>();
        private TestSearchScope myScope = TestSearchScope.WHOLE_PROJECT;

        public @NotNull Set<String> getPatterns() { return myPatterns; }

        public void setPatterns(@NotNull Set<String> patterns) { myPatterns = new LinkedHashSet<>(patterns); }

        public @NotNull TestSearchScope getScope() { return myScope; }

        public void setScope(@NotNull TestSearchScope scope) { myScope = scope; }
    }

    private Data myData = new Data();

    public JUnitConfiguration(@Nullable String name, @NotNull Project project, @NotNull ConfigurationFactory factory) {
        super(name, new JavaRunConfigurationModule(project, false), factory);
    }

    public @NotNull Data getPersistentData() { return myData; }

    /** "test" of Maven (-Dtest=Class#method) or Gradle (--tests Class.method) in the module's or the project's folder. */
    @Override
    public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // The JUnit plug-in starts a JVM with its own test runner on the module's classpath; this
        // stub instead runs the build tool's "test" task, picking Maven when the folder holds
        // pom.xml and Gradle otherwise.
        Module module = getConfigurationModule().getModule();
        String dir = module != null && myData.getScope() == TestSearchScope.SINGLE_MODULE && module.getModuleFilePath() != null
                ? new File(module.getModuleFilePath()).getParent() : getProject().getBasePath();
        if (dir == null) throw new ExecutionException("No folder to run the tests in");
        boolean maven = new File(dir, "pom.xml").isFile();
        ExternalSystemTaskExecutionSettings settings = new ExternalSystemTaskExecutionSettings();
        settings.setExternalProjectPath(dir);
        List<String> tasks = new ArrayList<>();
        tasks.add("test");
        List<String> patterns = myData.getPatterns().stream().filter(p -> !p.equals(".*")).toList();
        if (maven) {
            if (!patterns.isEmpty()) tasks.add("-Dtest=" + String.join(",", patterns.stream().map(p -> p.replace(',', '#')).toList()));
        } else {
            for (String pattern : patterns) {
                tasks.add("--tests");
                tasks.add(pattern.replace(',', '.'));
            }
        }
        settings.setTaskNames(tasks);
        GeneralCommandLine commandLine = ExternalSystemUtil.commandLine(settings, new ProjectSystemId(maven ? "Maven" : "GRADLE", maven ? "Maven" : "Gradle"));
        return (ex, runner) -> {
            KillableColoredProcessHandler handler = new KillableColoredProcessHandler(commandLine);
            // Output goes to a plain text console, unlike the JUnit plug-in, which shows results
            // in its test tree view.
            ConsoleViewImpl console = new ConsoleViewImpl(getProject(), false);
            console.attachToProcess(handler);
            return new DefaultExecutionResult(console, handler);
        };
    }

    @Override
    public RunConfiguration clone() {
        JUnitConfiguration copy = (JUnitConfiguration) super.clone();
        Data data = new Data();
        data.TEST_OBJECT = myData.TEST_OBJECT;
        data.setPatterns(myData.getPatterns());
        data.setScope(myData.getScope());
        copy.myData = data;
        return copy;
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new SettingsEditor<JUnitConfiguration>() {
            private final JTextField myPatterns = new JTextField(30);

            // The editor holds only a field for space-separated patterns, unlike the JUnit
            // plug-in's full form of test kind, class, method and scope.
            @Override protected void resetEditorFrom(@NotNull JUnitConfiguration s) {
                myPatterns.setText(String.join(" ", s.myData.getPatterns()));
            }

            @Override protected void applyEditorTo(@NotNull JUnitConfiguration s) {
                Set<String> patterns = new LinkedHashSet<>();
                for (String p : myPatterns.getText().trim().split("\\s+")) if (!p.isEmpty()) patterns.add(p);
                s.myData.setPatterns(patterns);
            }

            @Override protected @NotNull JComponent createEditor() {
                JPanel panel = new JPanel();
                panel.add(new JLabel("Test patterns:"));
                panel.add(myPatterns);
                return panel;
            }
        };
    }
}
