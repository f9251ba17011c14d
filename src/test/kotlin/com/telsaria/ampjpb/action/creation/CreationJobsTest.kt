package com.telsaria.ampjpb.action.creation

import com.intellij.ide.IdeView
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.ui.CheckboxTreeBase
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.EditorComboBox
import com.telsaria.ampintellij.ui.component.SPackageNameReferenceEditorCombo
import com.telsaria.ampintellij.ui.structure.StructureKeys
import com.telsaria.ampjpb.action.creation.entity.CreateEntityAction
import com.telsaria.ampjpb.action.creation.entity.related.CreateWithRelationFromAction
import com.telsaria.ampjpb.find
import com.telsaria.ampjpb.model.EntityPsi
import com.telsaria.ampjpb.ok
import com.telsaria.ampjpb.onNextDialog
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.JpaEntitySection
import com.telsaria.ampjpb.ui.toolwindow.structure.node2.ReferencedBySection
import com.telsaria.ampjpb.write
import com.telsaria.ampjpb.writeJpaModel
import com.telsaria.ampsbb.action.bean.component.InterfaceTextField
import example.ExampleHost
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JRadioButton
import javax.swing.JTextField
import javax.swing.SwingUtilities
import javax.swing.tree.TreeNode
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/** The creation jobs of a Java project, from the project view (a directory and files selected) or the structure. */
class CreationJobsTest {
    private val host = ExampleHost()

    @AfterEach
    fun tearDown() = Disposer.dispose(host)

    private fun dir(project: Project, path: String): PsiDirectory =
        PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/$path")!!)!!

    /** Runs the registered action as the project view's New menu does, with [dialogStep] on its dialog. */
    private fun runAction(project: Project, id: String, directory: PsiDirectory, file: String?, dialogStep: (JDialog) -> Unit) {
        val view = object : IdeView {
            override fun getDirectories() = arrayOf(directory)
            override fun getOrChooseDirectory() = directory
        }
        val psiFile = file?.let { PsiManager.getInstance(project).findFile(directory.virtualFile.findChild(it)!!) }
        val data = mapOf(CommonDataKeys.PROJECT.name to project, LangDataKeys.IDE_VIEW.name to view,
            CommonDataKeys.VIRTUAL_FILE_ARRAY.name to listOfNotNull(psiFile?.virtualFile).toTypedArray(),
            CommonDataKeys.PSI_ELEMENT.name to (psiFile as? com.intellij.psi.PsiClassOwner)?.classes?.first())
        val action = ActionManager.getInstance().getAction(id)
        val event = AnActionEvent.createFromAnAction(action, null, "ProjectViewPopup", DataContext { data[it] })
        val done = onNextDialog(dialogStep)
        SwingUtilities.invokeAndWait {
            action.update(event)
            assertTrue(event.presentation.isEnabledAndVisible, id)
            behindLicenceCheck(action, event)
        }
        done.await(10, TimeUnit.SECONDS)
    }

    /** The action's work as its licence check would start it (the check itself stays in force). */
    private fun behindLicenceCheck(action: Any, event: AnActionEvent) {
        val method = generateSequence<Class<*>>(action.javaClass) { it.superclass }
            .firstNotNullOf { c -> c.declaredMethods.firstOrNull { it.name == "doActionPerformed" && it.parameterCount == 1 } }
        method.isAccessible = true
        method.invoke(action, event)
    }

    private fun JDialog.check(vararg names: String) {
        val tree = contentPane.find(CheckboxTreeBase::class.java).first()
        val root = tree.model.root as TreeNode
        (0 until root.childCount).map { root.getChildAt(it) as CheckedTreeNode }
            .filter { node -> names.any { node.userObject.toString().contains(it) || runCatching { node.userObject.javaClass.getMethod("getName").invoke(node.userObject) }.getOrNull() == it } }
            .forEach { tree.setNodeState(it, true) }
    }

    private fun Path.text(path: String) = Files.readString(resolve(path))

    @Test
    fun `a new entity is a Java class with a Long id`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        var gutters: List<java.awt.Component?> = emptyList()
        val done = onNextDialog { dialog ->
            gutters = dialog.contentPane.find(EditorComboBox::class.java).map { (it.editorTextField.editor as EditorEx).scrollPane.rowHeader?.view }
            dialog.ok()
        }
        SwingUtilities.invokeAndWait { CreateEntityAction.createEntity(project, dir(project, "src/main/java/com/example/model"), "Vet") }
        done.await(10, TimeUnit.SECONDS)
        // the one-line package field shows no gutter with a line number
        assertTrue(gutters.isNotEmpty() && gutters.all { it == null }, "$gutters")

        val vet = folder.text("src/main/java/com/example/model/Vet.java")
        assertTrue("@Id" in vet && "private Long id;" in vet, vet)
        assertTrue("import jakarta.persistence.Entity;" in vet && "@Entity(name = \"Vet\")" in vet, vet)
        assertFalse(Files.exists(folder.resolve("src/main/java/com/example/model/Vet.kt")))
    }

    @Test
    fun `an entity referencing the selected one from the structure, written beside it`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        val section = JpaEntitySection(project, EntityPsi.getInstance(
            com.intellij.psi.JavaPsiFacade.getInstance(project).findClass("com.example.model.Owner", com.intellij.psi.search.GlobalSearchScope.projectScope(project))!!))
        val referencedBy = section.children.filterIsInstance<ReferencedBySection>().single().also { it.setParent(section) }
        val action = ActionManager.getInstance().getAction(CreateWithRelationFromAction.ID)
        val data = mapOf(CommonDataKeys.PROJECT.name to project, StructureKeys.STRUCTURE_NODE.name to referencedBy)
        val event = AnActionEvent.createFromAnAction(action, null, "JpaStructure", DataContext { data[it] })
        val done = onNextDialog { it.ok() }
        SwingUtilities.invokeAndWait { behindLicenceCheck(action, event) }
        done.await(10, TimeUnit.SECONDS)

        val created = folder.text("src/main/java/com/example/model/NewEntity.java")
        assertTrue("@ManyToOne" in created && "private Owner owner;" in created, created)
    }

    @Test
    fun `a repository for the entity selected in the project view`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createJpaRepository", dir(project, "src/main/java/com/example/model"), "Owner.java") { it.ok() }

        val repository = folder.text("src/main/java/com/example/model/OwnerRepository.java")
        assertTrue("public interface OwnerRepository extends JpaRepository<Owner, Long>" in repository, repository)
    }

    @Test
    fun `a new Service carries @Service only`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampsbb.action.bean.service.CreateServiceAction", dir(project, "src/main/java/com/example/model"), null) { dialog ->
            dialog.contentPane.find(JTextField::class.java).first { it.isShowing }.text = "OwnerService"
            dialog.ok()
        }

        val service = folder.text("src/main/java/com/example/model/OwnerService.java")
        assertTrue("@Service" in service && "Component" !in service, service)
    }

    @Test
    fun `a new Component autowired by an interface implements it`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/com/example/model/Greeter.java", "package com.example.model;\npublic interface Greeter {}")
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampsbb.action.bean.service.CreateServiceAction", dir(project, "src/main/java/com/example/model"), null) { dialog ->
            dialog.contentPane.find(JRadioButton::class.java).first { it.text == "Component" }.doClick()
            dialog.contentPane.find(InterfaceTextField::class.java).first().editorTextField.text = "com.example.model.Greeter"
            dialog.contentPane.find(JCheckBox::class.java).first { it.text == "Autowire by interface" }.doClick()
            dialog.contentPane.find(JTextField::class.java).first { it.isShowing }.text = "GreeterImpl"
            dialog.ok()
        }

        val component = folder.text("src/main/java/com/example/model/GreeterImpl.java")
        assertTrue("@Component" in component && "implements Greeter" in component, component)
    }

    @Test
    fun `a new MongoDB document has its id accessors inside the class`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/springframework/data/mongodb/repository/MongoRepository.java",
            "package org.springframework.data.mongodb.repository;\npublic interface MongoRepository<T, ID> {}")
        folder.write("src/main/java/org/springframework/data/mongodb/core/mapping/Document.java", "package org.springframework.data.mongodb.core.mapping;\npublic @interface Document {}")
        folder.write("src/main/java/org/springframework/data/annotation/Id.java", "package org.springframework.data.annotation;\npublic @interface Id {}")
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampsbb.createMongoDbDocument", dir(project, "src/main/java/com/example/model"), null) { dialog ->
            dialog.contentPane.find(JTextField::class.java).first { it.isShowing }.text = "Customer"
            dialog.ok()
        }

        val document = folder.text("src/main/java/com/example/model/Customer.java")
        assertTrue(document.trimEnd().endsWith("public void setId(String id) {\n        this.id = id;\n    }\n}"), document)
    }

    @Test
    fun `an auto-applied converter for the typed types, its empty types refused first`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        var refused = false
        runAction(project, "com.telsaria.ampjpb.createJpaConverter", dir(project, "src/main/java/com/example/model"), null) { dialog ->
            dialog.contentPane.find(JTextField::class.java).first { it.isVisible }.text = "PetKindConverter"
            dialog.ok()
            refused = dialog.isShowing
            val types = dialog.contentPane.find(EditorComboBox::class.java).filter { it.isVisible && it !is SPackageNameReferenceEditorCombo.MyEditorComboBox }
            types[0].text = "com.example.model.PetKind"
            types[1].text = "String"
            dialog.contentPane.find(JCheckBox::class.java).last { it.isVisible }.isSelected = true
            PsiDocumentManager.getInstance(project).commitAllDocuments()
            dialog.ok()
        }

        val converter = folder.text("src/main/java/com/example/model/PetKindConverter.java")
        assertTrue(refused)
        assertTrue("@Converter(autoApply = true)" in converter && "implements AttributeConverter<PetKind, String>" in converter, converter)
    }

    @Test
    fun `a Hibernate custom type in a Hibernate 5 project`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/hibernate/jpa/HibernatePersistenceProvider.java", "package org.hibernate.jpa;\npublic class HibernatePersistenceProvider {}")
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createCustomType", dir(project, "src/main/java/com/example/model"), null) { dialog ->
            dialog.contentPane.find(JTextField::class.java).first { it.isVisible }.text = "PetKindType"
            dialog.contentPane.find(EditorComboBox::class.java).first { it.isVisible }.text = "com.example.model.PetKind"
            PsiDocumentManager.getInstance(project).commitAllDocuments()
            dialog.ok()
        }

        val type = folder.text("src/main/java/com/example/model/PetKindType.java")
        assertTrue("extends AbstractSingleColumnStandardBasicType<PetKind>" in type, type)
    }

    @Test
    fun `a projection of the chosen attributes`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createSpringProjection", dir(project, "src/main/java/com/example/model"), "Pet.java") { dialog ->
            dialog.check("id", "name")
            dialog.ok()
        }

        val projection = folder.text("src/main/java/com/example/model/PetInfo.java")
        assertTrue("public interface PetInfo" in projection && "Long getId();" in projection && "String getName();" in projection, projection)
    }

    @Test
    fun `a MapStruct mapper for the DTO selected in the project view`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/org/mapstruct/Mapper.java", "package org.mapstruct;\npublic @interface Mapper { String componentModel() default \"default\"; }")
        folder.write("src/main/java/org/mapstruct/Mapping.java", "package org.mapstruct;\npublic @interface Mapping { String target() default \"\"; }")
        folder.write("src/main/java/com/example/dto/PetDto.java",
            "package com.example.dto;\n/**\n * DTO for {@link com.example.model.Pet}\n */\npublic class PetDto {\n    private Long id;\n    private String name;\n}")
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createMapper", dir(project, "src/main/java/com/example/dto"), "PetDto.java") { it.ok() }

        val mapper = folder.text("src/main/java/com/example/dto/PetMapper.java")
        assertTrue("public interface PetMapper" in mapper && "Pet toEntity(PetDto petDto);" in mapper, mapper)
    }

    @Test
    fun `a Blaze entity view of the chosen attributes`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/java/com/blazebit/persistence/view/EntityView.java", "package com.blazebit.persistence.view;\npublic @interface EntityView { Class<?> value(); }")
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createEntityView", dir(project, "src/main/java/com/example/model"), "Pet.java") { dialog ->
            dialog.check("id", "name")
            dialog.ok()
        }

        val view = folder.text("src/main/java/com/example/model/PetView.java")
        assertTrue("@EntityView(Pet.class)" in view && "String getName();" in view, view)
    }

    @Test
    fun `an entity from the POJO selected in the project view`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        runAction(project, "com.telsaria.ampjpb.createJpaEntityFromPojo", dir(project, "src/main/java/com/example/pojo"), "Visit.java") { dialog ->
            dialog.check("id", "description")
            dialog.ok()
        }

        val entity = folder.text("src/main/java/com/example/pojo/VisitEntity.java")
        assertTrue("@jakarta.persistence.Entity" in entity || "@Entity" in entity, entity)
        assertTrue("private String description;" in entity, entity)
    }

    @Test
    fun `a DTO of the chosen attributes of an entity, with its all-args constructor`(@TempDir folder: Path) {
        folder.writeJpaModel()
        val project = host.openProject(folder)
        var treeWidth = 0
        val done = onNextDialog { dialog ->
            treeWidth = dialog.contentPane.find(CheckboxTreeBase::class.java).first().visibleRect.width
            dialog.check("id", "name")
            dialog.contentPane.find(javax.swing.JButton::class.java).first { it.text == "OK" || it.text == "Create" }.doClick()
        }
        SwingUtilities.invokeAndWait {
            val dialog = com.telsaria.ampjpb.action.creation.projection.DtoCreateDialog(project, dir(project, "src/main/java/com/example/model"), false)
            dialog.selectPojoClass(com.intellij.psi.JavaPsiFacade.getInstance(project).findClass("com.example.model.Pet", com.intellij.psi.search.GlobalSearchScope.projectScope(project))!!)
            dialog.showAndGetResult()
            com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments()
        }
        done.await(10, TimeUnit.SECONDS)

        val dto = folder.text("src/main/java/com/example/model/PetDto.java")
        assertTrue(treeWidth > 0, "the attribute tree shows no width")
        assertTrue("public PetDto(Long id, String name)" in dto, dto)
    }

    @Test
    fun `a Spring data source written over the URL already in application properties`(@TempDir folder: Path) {
        folder.writeJpaModel()
        folder.write("src/main/resources/application.properties", "spring.datasource.url=jdbc:h2:mem:old\nspring.jpa.database-platform=org.hibernate.dialect.H2Dialect\nserver.port=8080")
        val project = host.openProject(folder)
        val file = PsiManager.getInstance(project).findFile(
            LocalFileSystem.getInstance().refreshAndFindFileByPath("${project.basePath}/src/main/resources/application.properties")!!)!!
        val db = com.telsaria.ampjpb.model.dbprop.DbProperties.create("jdbc:postgresql://localhost:5432/shop").setUser("shop").setPassword("secret")
        SwingUtilities.invokeAndWait {
            com.telsaria.ampjpb.action.creation.ds.PropertiesSpringDataSourceService()
                .addProperties(file, project, com.telsaria.ampjpb.action.creation.ds.CreateSpringDataSourceDialog.SpringDataSourceInfo(db, null, false))
            com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments()
        }

        val lines = folder.text("src/main/resources/application.properties").lines().filter { it.isNotBlank() }
        assertTrue(lines.first() == "spring.datasource.url=jdbc:postgresql://localhost:5432/shop", "$lines")
        assertTrue("spring.datasource.username=shop" in lines && "server.port=8080" in lines && lines.none { "jdbc:h2" in it }, "$lines")
        assertTrue(lines.none { it.startsWith("spring.jpa.database-platform=") }, "the old dialect or the driver stays the platform: $lines")
    }

    @Test
    fun `renaming the database of a URL keeps its parameters`() {
        val db = com.telsaria.ampjpb.model.dbprop.DbProperties.create("jdbc:postgresql://localhost:5432/shop?currentSchema=shop")
        assertEquals("jdbc:postgresql://localhost:5432/store?currentSchema=shop", db.setDatabaseName("store").url)
    }
}
