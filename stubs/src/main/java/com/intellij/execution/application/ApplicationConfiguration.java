// Stand-in for the IntelliJ Platform's ApplicationConfiguration: runs a main class of a module as a real java process.
package com.intellij.execution.application;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.InputRedirectAware;
import com.intellij.execution.JavaRunConfigurationBase;
import com.intellij.execution.RunConfigurationExtension;
import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.JavaParameters;
import com.intellij.execution.configurations.JavaRunConfigurationModule;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ClassBrowser;
import com.intellij.execution.ui.CommonParameterFragments;
import com.intellij.execution.ui.ModuleClasspathCombo;
import com.intellij.execution.ui.SettingsEditorFragment;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.idea.maven.model.MavenArtifact;
import org.jetbrains.idea.maven.project.MavenProject;
import org.jetbrains.idea.maven.project.MavenProjectsManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApplicationConfiguration extends JavaRunConfigurationBase implements InputRedirectAware {
    private static final List<String> OUTPUT_DIRS = List.of("target/classes", "build/classes/java/main", "build/classes/kotlin/main",
        "build/resources/main");

    public ApplicationConfiguration(@Nullable String name, @NotNull Project project, @NotNull ConfigurationFactory factory) {
        super(name, new JavaRunConfigurationModule(project, true), factory);
    }

    public ApplicationConfiguration(@Nullable String name, @NotNull Project project) {
        this(name, project, ApplicationConfigurationType.getInstance());
    }

    @Override
    protected @Nullable Class<? extends BaseState> getOptionsClass() { return JvmMainMethodRunConfigurationOptions.class; }

    @Override
    public @NotNull JvmMainMethodRunConfigurationOptions getOptions() { return (JvmMainMethodRunConfigurationOptions) super.getOptions(); }

    public @Nullable String getMainClassName() { return getOptions().getMainClassName(); }

    public void setMainClassName(@Nullable String name) { getOptions().setMainClassName(name); }

    public @Nullable PsiClass getMainClass() {
        String name = getMainClassName();
        if (name == null || name.isEmpty()) return null;
        Module module = getConfigurationModule().getModule();
        GlobalSearchScope scope = module != null ? module.getModuleWithDependenciesAndLibrariesScope(true) : GlobalSearchScope.allScope(getProject());
        return JavaPsiFacade.getInstance(getProject()).findClass(name.replace('$', '.'), scope);
    }

    /** Takes the class's qualified name as the main class and its module as the module; null clears the main class. */
    public void setMainClass(@Nullable PsiClass psiClass) {
        setMainClassName(psiClass == null ? null : psiClass.getQualifiedName());
        Module module = psiClass == null ? null : ModuleUtilCore.findModuleForPsiElement(psiClass);
        if (module != null) setModule(module);
    }

    public @Nullable Module getModule() { return getConfigurationModule().getModule(); }

    @Override
    public void setModule(@Nullable Module module) { super.setModule(module); }

    @Override public @Nullable String getRunClass() { return getMainClassName(); }

    @Override
    public @Nullable String suggestedName() {
        String name = getMainClassName();
        return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
    }

    @Override public @Nullable String getVMParameters() { return getOptions().getVmParameters(); }

    @Override public void setVMParameters(@Nullable String value) { getOptions().setVmParameters(value); }

    @Override public @Nullable String getProgramParameters() { return getOptions().getProgramParameters(); }

    @Override public void setProgramParameters(@Nullable String value) { getOptions().setProgramParameters(value); }

    @Override public @Nullable String getWorkingDirectory() { return getOptions().getWorkingDirectory(); }

    @Override public void setWorkingDirectory(@Nullable String value) { getOptions().setWorkingDirectory(value); }

    @Override public @NotNull Map<String, String> getEnvs() { return getOptions().getEnv(); }

    @Override public void setEnvs(@NotNull Map<String, String> envs) { getOptions().setEnv(envs); }

    @Override public boolean isPassParentEnvs() { return getOptions().isPassParentEnv(); }

    @Override public void setPassParentEnvs(boolean passParentEnvs) { getOptions().setPassParentEnv(passParentEnvs); }

    @Override public @Nullable String getRedirectInputPath() { return getOptions().getRedirectInputPath(); }

    @Override public void setRedirectInputPath(@Nullable String path) { getOptions().setRedirectInputPath(path); }

    @Override public @Nullable String getAlternativeJrePath() { return getOptions().getAlternativeJrePath(); }

    @Override public void setAlternativeJrePath(@Nullable String path) { getOptions().setAlternativeJrePath(path); }

    @Override public boolean isAlternativeJrePathEnabled() { return getOptions().isAlternativeJrePathEnabled(); }

    @Override public void setAlternativeJrePathEnabled(boolean enabled) { getOptions().setAlternativeJrePathEnabled(enabled); }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
        String name = getMainClassName();
        if (name == null || name.isBlank()) throw new RuntimeConfigurationException("No main class specified");
    }

    @Override
    public @NotNull SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new JavaSettingsEditorBase<ApplicationConfiguration>(this) {
            @Override
            protected void customizeFragments(List<SettingsEditorFragment<ApplicationConfiguration, ?>> fragments,
                                              SettingsEditorFragment<ApplicationConfiguration, ModuleClasspathCombo> moduleClasspath,
                                              CommonParameterFragments<ApplicationConfiguration> common) {
                ModuleClasspathCombo combo = moduleClasspath.component();
                ClassEditorField mainClass = ClassEditorField.createClassField(getProject(), combo::getSelectedModule, null,
                    new ClassBrowser.AppClassBrowser<ClassEditorField>(getProject(), combo::getSelectedModule));
                fragments.add(new SettingsEditorFragment<>("mainClass", "Main class", "Java", mainClass,
                    (s, c) -> c.setText(s.getMainClassName() == null ? "" : s.getMainClassName()),
                    (s, c) -> s.setMainClassName(c.getText().isBlank() ? null : c.getText().trim()), s -> true));
                super.customizeFragments(fragments, moduleClasspath, common);
                fragments.add(common.createRedirectFragment());
            }
        };
    }

    /** The java parameters of this run: main class, options, environment and the module's class path; extensions add theirs. */
    public @NotNull JavaParameters createJavaParameters(@NotNull ExecutionEnvironment environment) throws com.intellij.execution.ExecutionException {
        JavaParameters params = new JavaParameters();
        params.setMainClass(getMainClassName());
        // Parameters, working directory and environment are used as written, while the platform
        // expands path macros in them first.
        if (getVMParameters() != null) params.getVMParametersList().addParametersString(getVMParameters());
        if (getProgramParameters() != null) params.getProgramParametersList().addParametersString(getProgramParameters());
        String workDir = getWorkingDirectory();
        params.setWorkingDirectory(workDir != null && !workDir.isBlank() ? workDir : getProject().getBasePath());
        params.getEnv().putAll(getEnvs());
        if (isAlternativeJrePathEnabled() && getAlternativeJrePath() != null) params.setJdkHome(getAlternativeJrePath());
        // The class path is guessed from fixed build output folders under each content root and
        // from jars in the local Maven repository, while the platform builds it from the module's
        // compile output and library roots in the project model.
        Set<String> classPath = new LinkedHashSet<>();
        Module module = getConfigurationModule().getModule();
        if (module != null) addClassPath(module, classPath, new LinkedHashSet<>());
        params.getClassPath().addAll(classPath);
        RunConfigurationExtension.patchAll(this, params, null);
        return params;
    }

    private void addClassPath(Module module, Set<String> classPath, Set<Module> seen) {
        if (!seen.add(module)) return;
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
            for (String dir : OUTPUT_DIRS) {
                Path path = Path.of(root.getPath(), dir);
                if (Files.isDirectory(path)) classPath.add(path.toString());
            }
        }
        MavenProjectsManager maven = MavenProjectsManager.getInstance(getProject());
        MavenProject mavenProject = maven.findProject(module);
        if (mavenProject != null) {
            for (MavenArtifact artifact : mavenProject.getDependencies()) {
                String scope = artifact.getScope() == null ? "compile" : artifact.getScope();
                if (scope.equals("test") || scope.equals("system") || scope.equals("import")
                    || scope.equals("provided") && !getOptions().isIncludeProvidedScope()) continue;
                // A jar counts only if it exists at the path
                // group/artifact/version/artifact-version.jar, so an artifact with a classifier or
                // other packaging is left out.
                Path jar = maven.getRepositoryPath().resolve(artifact.getGroupId().replace('.', '/')).resolve(artifact.getArtifactId())
                    .resolve(artifact.getVersion()).resolve(artifact.getArtifactId() + "-" + artifact.getVersion() + ".jar");
                if (Files.isRegularFile(jar)) classPath.add(jar.toString());
            }
        }
        for (Module dependency : ModuleRootManager.getInstance(module).getDependencies()) addClassPath(dependency, classPath, seen);
    }

    @Override
    public @Nullable RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return (ex, runner) -> {
            JavaParameters parameters = createJavaParameters(environment);
            // A Debug run starts the JVM suspended with a JDWP socket; the debugger attaches to it.
            int debugPort = DefaultDebugExecutor.EXECUTOR_ID.equals(ex.getId()) ? DebugProcessImpl.findFreePort() : -1;
            if (debugPort > 0) {
                parameters.getVMParametersList().add("-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:" + debugPort);
            }
            GeneralCommandLine commandLine = parameters.toCommandLine();
            if (!isPassParentEnvs()) commandLine.withParentEnvironmentType(GeneralCommandLine.ParentEnvironmentType.NONE);
            String input = getRedirectInputPath();
            if (input != null && !input.isBlank()) commandLine.withInput(new File(input));
            ProcessHandler handler = new KillableColoredProcessHandler(commandLine);
            ConsoleViewImpl console = new ConsoleViewImpl(getProject(), false);
            console.attachToProcess(handler);
            if (debugPort > 0) DebugProcessImpl.attachWhenListening(getProject(), debugPort, handler);
            return new DefaultExecutionResult(console, handler);
        };
    }
}
