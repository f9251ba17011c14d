/*
 * Generates the Java form of an entity view. A template interface is parsed from text in a
 * throwaway Java file, and a parent interface is attached through TemplateHelper. For every view
 * attribute a getter is built from source text and added to the class, plus a setter when the view
 * is creatable or updatable. Each added method goes through JavaCodeStyleManager, so the fully
 * qualified names written into the text become short names with imports. The type used for each
 * attribute depends on its sub-DTO kind, with a fallback to the entity attribute's own type.
 */
package com.telsaria.ampjpb.action.creation.repository

import com.telsaria.ampjpb.model.Datatypes
import com.telsaria.ampjpb.reference.TemplateHelper
import com.intellij.ide.highlighter.JavaFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementFactory
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.PsiJavaFile
import com.intellij.psi.PsiType
import com.intellij.psi.PsiTypes
import com.intellij.psi.codeStyle.JavaCodeStyleManager
import com.intellij.psi.util.PropertyUtil

class JavaEntityViewCreator : EntityViewCreator() {

    override fun getTemplateName() = "com.telsaria.ampjpb.NewInterface.java";

    override fun getClassAccessElement() = ".class"

    override fun addParent(parentFqn: String, psiClass: PsiElement) {
        // Only Java classes get a parent; any other element is left unchanged, and a null
        // TemplateHelper instance also makes this a no-op.
        if (psiClass !is PsiClass) {
            return
        }
        TemplateHelper.getInstance(psiClass)
            ?.addInterfaceToClass(psiClass, parentFqn)
    }

    override fun addAttributesToInterface(psiClass: PsiElement, entityView: EntityView) {
        val elementFactory = PsiElementFactory.getInstance(psiClass.project)
        entityView.attributes.forEach {
            // Every attribute gets a setter as soon as the view is creatable or updatable, so a
            // read-only view yields getters only.
            addMethods(entityView.isCreatable || entityView.isUpdatable, elementFactory, psiClass, it, entityView)
        }
    }


    private fun addMethods(isSetterNeed: Boolean, elementFactory: PsiElementFactory,
                           psiClass: PsiElement, attribute: EntityViewAttributeModel, entityView: EntityView) {
        // The elvis applies to the whole if. A NEW_NESTED_CLASS attribute uses its nested class
        // name and other attributes use the view FQN. When the chosen value is null, the entity
        // attribute's own type FQN is used instead.
        val typeFqn = (if (attribute.subClassType == SubDtoType.NEW_NESTED_CLASS)
            attribute.entityViewNestedClassName
        else
            attribute.entityViewFqn)
            ?: attribute.entityAttribute.type.fqn

        val collectionFqn = attribute.entityAttribute.collectionType?.fqn
        val propertyName = attribute.name
        val project = psiClass.project
        var pt: PsiType? = null
        val datatype = Datatypes.BasicDatatype.getInstanceStrict(typeFqn)
        // Passing a boolean type makes PropertyUtil suggest an is-prefixed getter, e.g. property
        // active gives isActive rather than getActive.
        if (Datatypes.BasicDatatype.Boolean.equalsWithPrimitive(datatype)) {
            pt = PsiTypes.booleanType()
        }
        val getterName = PropertyUtil.suggestGetterName(propertyName, pt)
        var methodSource = ""
        val hasCollectionType = StringUtil.isNotEmpty(collectionFqn)

        // Example: collection java.util.List, type com.acme.Item and property items give the text
        // java.util.List<com.acme.Item> getItems();
        if (hasCollectionType) {
            methodSource += collectionFqn + "<"
        }
        methodSource += typeFqn
        if (hasCollectionType) {
            methodSource += ">"
        }
        methodSource += " $getterName();"

        val getterMethod = elementFactory.createMethodFromText(methodSource, psiClass)
        // Annotations go on the getter only; the setter built below gets none.
        addAnnotationsToAttributes(getterMethod, attribute, entityView, project)
        // Shortening runs on the copy returned by add, which lives in the class, not on the
        // factory-made method.
        JavaCodeStyleManager.getInstance(project)
            .shortenClassReferences(psiClass.add(getterMethod))

        if (isSetterNeed) {
            val setterName = PropertyUtil.suggestSetterName(propertyName)
            methodSource = "void $setterName("

            if (hasCollectionType) {
                methodSource += collectionFqn + "<"
            }
            methodSource += typeFqn
            if (hasCollectionType) {
                methodSource += ">"
            }
            // The parameter is named after the property, e.g. void
            // setItems(java.util.List<com.acme.Item> items);
            methodSource += " $propertyName);"

            val setterMethod = elementFactory.createMethodFromText(methodSource, psiClass)
            JavaCodeStyleManager.getInstance(project)
                .shortenClassReferences(psiClass.add(setterMethod))
        }
    }

    override fun addClass(ownerClass: PsiElement, innerClass: PsiElement) =
        ownerClass.add(innerClass) as? PsiClass

    /**
     * Parses the template into a non-physical _Dummy_.java file and returns its first class, or
     * null when the text yields no Java class.
     */
    override fun createClassInTmpFile(classTemplate: String, project: Project) =
        PsiFileFactory.getInstance(project)
            .createFileFromText("_Dummy_." + JavaFileType.INSTANCE.defaultExtension, JavaFileType.INSTANCE, classTemplate)
            .let {
                (it as? PsiJavaFile)
                    ?.classes
                    ?.getOrNull(0)
            }
}
