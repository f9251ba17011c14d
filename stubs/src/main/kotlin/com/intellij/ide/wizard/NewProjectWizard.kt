// Stand-in for the IntelliJ Platform's new project wizard steps: steps share the wizard context, a property graph
// and a data holder; each adds its rows to the wizard's panel (setupUI) and does its part once the project exists
// (setupProject). A chain runs its steps in order.
package com.intellij.ide.wizard

import com.intellij.ide.util.projectWizard.ModuleBuilder
import com.intellij.ide.util.projectWizard.WizardContext
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.GraphProperty
import com.intellij.openapi.observable.properties.PropertyGraph
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.ui.dsl.builder.COLUMNS_MEDIUM
import com.intellij.ui.dsl.builder.Panel
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.columns
import com.intellij.ui.dsl.builder.textFieldWithBrowseButton
import java.nio.file.Path
import java.nio.file.Paths

interface NewProjectWizardStep {
    val context: WizardContext
    val propertyGraph: PropertyGraph
    val keywords: Keywords
    val data: UserDataHolder

    fun setupUI(builder: Panel) {}

    fun setupProject(project: Project) {}

    /** Words the wizard's search matches a step by. */
    class Keywords {
        private val keywords = LinkedHashMap<Any, Set<String>>()

        fun add(owner: Any, keywords: Set<String>) {
            this.keywords[owner] = keywords
        }

        fun toSet(): Set<String> = keywords.values.flatten().toSet()
    }

    companion object {
        const val ADD_SAMPLE_CODE_PROPERTY_NAME: String = "NewProjectWizard.addSampleCodeState"
        const val GIT_PROPERTY_NAME: String = "NewProjectWizard.gitState"
    }
}

abstract class AbstractNewProjectWizardStep(protected val parentStep: NewProjectWizardStep) : NewProjectWizardStep {
    final override val context: WizardContext get() = parentStep.context
    final override val propertyGraph: PropertyGraph get() = parentStep.propertyGraph
    final override val keywords: NewProjectWizardStep.Keywords get() = parentStep.keywords
    final override val data: UserDataHolder get() = parentStep.data

    override fun setupUI(builder: Panel) {}

    override fun setupProject(project: Project) {}
}

/** The first step of a wizard: it holds the context and what all steps share. */
class RootNewProjectWizardStep(override val context: WizardContext) : NewProjectWizardStep {
    override val propertyGraph: PropertyGraph = PropertyGraph("New project wizard")
    override val keywords: NewProjectWizardStep.Keywords = NewProjectWizardStep.Keywords()
    override val data: UserDataHolder = UserDataHolderBase()
}

/** The steps given one after the other; the UI and the project setup run through all of them in order. */
class NewProjectWizardChainStep<S : NewProjectWizardStep> private constructor(
    private val steps: List<NewProjectWizardStep>,
    val step: S,
) : AbstractNewProjectWizardStep(steps.first()) {

    constructor(step: S) : this(listOf(step), step)

    fun <NS : NewProjectWizardStep> nextStep(create: (S) -> NS): NewProjectWizardChainStep<NS> {
        val next = create(step)
        return NewProjectWizardChainStep(steps + next, next)
    }

    override fun setupUI(builder: Panel) {
        steps.forEach { it.setupUI(builder) }
    }

    override fun setupProject(project: Project) {
        steps.forEach { it.setupProject(project) }
    }

    companion object {
        @JvmStatic
        fun <S : NewProjectWizardStep, NS : NewProjectWizardStep> nextStep(step: S, create: (S) -> NS): NewProjectWizardChainStep<NS> =
            NewProjectWizardChainStep(step).nextStep(create)

        @JvmName("nextStepOf")
        fun <S : NewProjectWizardStep, NS : NewProjectWizardStep> S.nextStep(create: (S) -> NS): NewProjectWizardChainStep<NS> =
            NewProjectWizardChainStep(this).nextStep(create)
    }
}

/** The name and the location of the project or module the wizard makes. */
interface NewProjectWizardBaseData {
    val nameProperty: GraphProperty<String>
    val pathProperty: GraphProperty<String>
    var name: String
    var path: String

    /** The folder of the project or module: the location joined with the name. */
    val contentEntryPath: String

    val projectPath: Path

    companion object {
        @JvmStatic
        val KEY: Key<NewProjectWizardBaseData> = Key.create(NewProjectWizardBaseData::class.java.name)

        @JvmStatic
        val NewProjectWizardStep.baseData: NewProjectWizardBaseData?
            get() = data.getUserData(KEY)
    }
}

/** The step asking the name and location; setupProject gives them to the wizard context. */
class NewProjectWizardBaseStep(parent: NewProjectWizardStep) : AbstractNewProjectWizardStep(parent), NewProjectWizardBaseData {
    override val nameProperty: GraphProperty<String> = propertyGraph.lazyProperty { suggestName() }
    override val pathProperty: GraphProperty<String> = propertyGraph.lazyProperty { context.projectFileDirectory }

    override var name: String
        get() = nameProperty.get()
        set(value) = nameProperty.set(value)

    override var path: String
        get() = pathProperty.get()
        set(value) = pathProperty.set(value)

    override val contentEntryPath: String
        get() = projectPath.toString().replace('\\', '/')

    override val projectPath: Path
        get() = Paths.get(path, name).normalize()

    /**
     * The setupUI in this stub never reads this flag, while the platform's step uses it to decide
     * the gap below its rows.
     */
    internal var bottomGap: Boolean = true

    init {
        data.putUserData(NewProjectWizardBaseData.KEY, this)
    }

    private fun suggestName(): String {
        val base = context.projectName ?: "untitled"
        if (!context.isCreatingNewProject) return base
        var candidate = base
        var i = 1
        while (Paths.get(context.projectFileDirectory, candidate).toFile().exists()) candidate = base + i++
        return candidate
    }

    /**
     * There are no checks on the name or location fields here, unlike the platform's step, which
     * validates both before the wizard can go on.
     */
    override fun setupUI(builder: Panel) {
        with(builder) {
            row("Name:") {
                textField().bindText(nameProperty).columns(COLUMNS_MEDIUM)
            }
            row("Location:") {
                textFieldWithBrowseButton(FileChooserDescriptorFactory.createSingleFolderDescriptor(), this@NewProjectWizardBaseStep.context.project)
                    .bindText(pathProperty).columns(COLUMNS_MEDIUM)
            }
        }
    }

    override fun setupProject(project: Project) {
        context.projectName = name
        context.setProjectFileDirectory(projectPath, false)
    }
}

fun newProjectWizardBaseStepWithoutGap(parent: NewProjectWizardStep): NewProjectWizardBaseStep =
    NewProjectWizardBaseStep(parent).apply { bottomGap = false }

/** Whether a Git repository is made for the new project. */
interface GitNewProjectWizardData {
    val gitProperty: GraphProperty<Boolean>
    var git: Boolean

    companion object {
        @JvmStatic
        val KEY: Key<GitNewProjectWizardData> = Key.create(GitNewProjectWizardData::class.java.name)

        @JvmStatic
        fun getGitData(step: NewProjectWizardStep): GitNewProjectWizardData? = step.data.getUserData(KEY)
    }
}

/**
 * The step with the "Create Git repository" check box. The stand-in host has no Git integration: the choice is kept
 * and given to later steps, and no repository is made.
 */
class GitNewProjectWizardStep(parent: NewProjectWizardBaseStep) :
    AbstractNewProjectWizardStep(parent), NewProjectWizardBaseData by parent, GitNewProjectWizardData {

    override val gitProperty: GraphProperty<Boolean> = propertyGraph.property(false)

    override var git: Boolean
        get() = gitProperty.get()
        set(value) = gitProperty.set(value)

    init {
        data.putUserData(GitNewProjectWizardData.KEY, this)
    }

    override fun setupUI(builder: Panel) {
        with(builder) {
            row("") {
                checkBox("Create Git repository").bindSelected(gitProperty)
            }
        }
    }
}

/** A module builder whose wizard is the chain of steps createStep gives. */
abstract class AbstractNewProjectWizardBuilder : ModuleBuilder() {
    abstract fun createStep(context: WizardContext): NewProjectWizardStep
}
