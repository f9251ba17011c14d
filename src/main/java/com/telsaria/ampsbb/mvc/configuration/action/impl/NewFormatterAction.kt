/*
 * Provides an IDE action that generates a Spring Formatter stub in Java or Kotlin, typed on a
 * generic chosen in the dialog. The base action supplies the dialog and model. createTemplate
 * dispatches on the model's language, and each builder splices the class name and the qualified
 * generic type name into a fixed stub.
 */
package com.telsaria.ampsbb.mvc.configuration.action.impl

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.mvc.configuration.action.ClassWithGenericEditor
import com.telsaria.ampsbb.mvc.configuration.action.NewGenericClassActionBase
import com.telsaria.ampsbb.ui.SimpleKtClassModel
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate

class NewFormatterAction : NewGenericClassActionBase(SpringBundle.title("newFormatter.formatterClass")) {

    override val dialogTitle: String = SpringBundle.message("newFormatter.title")

    init {
        templatePresentation.text = SpringBundle.message("newFormatter.action.title")
    }

    override fun createTemplate(model: ClassWithGenericEditor.Model): FileTemplate {

        // A null language throws from !!, and any language other than JAVA or KOTLIN throws
        // UnsupportedOperationException.
        val template = when (model.selectedLanguage!!) {
            SourceLanguage.JAVA -> createJavaTemplate(model)
            SourceLanguage.KOTLIN -> createKtTemplate(model)
            else -> throw UnsupportedOperationException()
        }

        template.isReformatCode = true
        return template

    }

    /**
     * Java keeps the generic name as given, java.lang.Object included, and reads genericQName at
     * each of its three uses.
     */
    private fun createJavaTemplate(model: ClassWithGenericEditor.Model): CustomFileTemplate {

        val text =
            """
                |import org.springframework.format.Formatter;
        
                |import java.text.ParseException;
                |import java.util.Date;
                |import java.util.Locale;
                |
                |public class ${model.className} implements Formatter<${model.genericQName}> {
                |
                |    @Override
                |    public ${model.genericQName} parse(String text, Locale locale) throws ParseException {
                |        return null;
                |    }
                |
                |    @Override
                |    public String print(${model.genericQName} object, Locale locale) {
                |        return null;
                |    }
                |}
                """.trimMargin()

        return CustomFileTemplate("", "java").apply { this.text = text }
    }

    private fun createKtTemplate(model: ClassWithGenericEditor.Model): FileTemplate {
        // With qGeneric java.time.LocalDate, genericName stays java.time.LocalDate and print takes
        // value: java.time.LocalDate. Only java.lang.Object is turned into Any.
        val qGeneric = model.genericQName
        // java.lang.Object is written as Any in Kotlin
        val genericName = if (qGeneric == "java.lang.Object") "Any" else qGeneric

        // This text begins with a package line built from model.packageName, and java.util.*
        // supplies Locale for both methods.
        val text =
            """
            |package ${model.packageName}
            |
            |import org.springframework.format.Formatter
            |import java.util.*
            |
            |class ${model.className} : Formatter<$genericName> {
            |    override fun print(value: $genericName, locale: Locale): String {
            |        TODO("Not yet implemented")
            |    }
            |
            |    override fun parse(text: String, locale: Locale): $genericName {
            |        TODO("Not yet implemented")
            |    }
            |}
            """.trimMargin()

        // SimpleKtClassModel turns the model and finished text into the FileTemplate, and
        // createTemplate then switches on reformatting.
        return SimpleKtClassModel(model, text).createTemplate()
    }

}
