/*
 * Provides an IDE action that generates a Spring MVC HandlerMethodArgumentResolver stub class in
 * Java or Kotlin. It fills the MvcActionBase hooks. initModel builds a SimpleClassEditorView.Model
 * from the triggering event, and createView wraps a model in a SimpleClassEditorView dialog.
 * createTemplate turns the model's chosen language and class name into a FileTemplate whose text
 * is the stub source.
 */
package com.telsaria.ampsbb.mvc.configuration.action.impl

import com.telsaria.ampjpb.model.SourceLanguage
import com.telsaria.ampsbb.msg.SpringBundle
import com.telsaria.ampsbb.mvc.configuration.action.MvcActionBase
import com.telsaria.ampsbb.ui.SimpleClassEditorView
import com.telsaria.ampsbb.ui.SimpleKtClassModel
import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.impl.CustomFileTemplate
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

class NewArgumentResolverAction : MvcActionBase<SimpleClassEditorView.Model>() {

    override val dialogTitle: String = SpringBundle.message("newArgumentResolver.title")

    /**
     * Key for the IDE's dimension service, which saves the dialog's size and position; it should
     * stay distinct from the keys of the other actions.
     */
    override val dimensionServiceKey: String = "com.telsaria.dimension.NewArgumentResolverAction"

    init {
        // Sets the menu text on the template presentation that each event's presentation starts
        // from.
        templatePresentation.text = SpringBundle.message("newArgumentResolver.action.title")
    }

    override fun initModel(e: AnActionEvent, project: Project): SimpleClassEditorView.Model {
        return SimpleClassEditorView.Model.create(e)
    }

    override fun createTemplate(model: SimpleClassEditorView.Model): FileTemplate {

        // A null language throws from !!, and any language other than JAVA or KOTLIN throws
        // UnsupportedOperationException, so only these two languages yield a template.
        val template = when (model.selectedLanguage!!) {
            SourceLanguage.JAVA -> createJavaTemplate(model)
            SourceLanguage.KOTLIN -> createKtTemplate(model)
            else -> throw UnsupportedOperationException()

        }

        // The IDE reformats the created file, so the stub text only needs to be valid source, not
        // styled.
        template.isReformatCode = true
        return template
    }

    private fun createKtTemplate(model: SimpleClassEditorView.Model): FileTemplate {
        // trimMargin removes the blank first and last lines and everything up to and including
        // each '|'. With className UserResolver, the class line becomes 'class UserResolver :
        // HandlerMethodArgumentResolver {'.
        val text =
            """
        |import org.springframework.core.MethodParameter
        |import org.springframework.web.bind.support.WebDataBinderFactory
        |import org.springframework.web.context.request.NativeWebRequest
        |import org.springframework.web.method.support.HandlerMethodArgumentResolver
        |import org.springframework.web.method.support.ModelAndViewContainer
        |
        |class ${model.className} : HandlerMethodArgumentResolver {
        |    override fun supportsParameter(parameter: MethodParameter): Boolean {
        |        TODO("Not yet implemented")
        |    }
        |    
        |    override fun resolveArgument(parameter: MethodParameter, mavContainer: ModelAndViewContainer?, webRequest: NativeWebRequest, binderFactory: WebDataBinderFactory?): Any? {
        |        TODO("Not yet implemented")
        |    }
        |}
        """.trimMargin()

        // The Kotlin text is handed with the model to SimpleKtClassModel, which produces the
        // FileTemplate.
        return SimpleKtClassModel(model, text).createTemplate()
    }

    private fun createJavaTemplate(model: SimpleClassEditorView.Model): FileTemplate {
        val text =
            """
                |import org.springframework.core.MethodParameter;
                |import org.springframework.web.bind.support.WebDataBinderFactory;
                |import org.springframework.web.context.request.NativeWebRequest;
                |import org.springframework.web.method.support.HandlerMethodArgumentResolver;
                |import org.springframework.web.method.support.ModelAndViewContainer;
                |
                |public class ${model.className} implements HandlerMethodArgumentResolver {
                |    @Override
                |    public boolean supportsParameter(MethodParameter parameter) {
                |        return false;
                |    }
                |
                |    @Override
                |    public Object resolveArgument(MethodParameter parameter,
                |                                  ModelAndViewContainer mavContainer,
                |                                  NativeWebRequest webRequest,
                |                                  WebDataBinderFactory binderFactory) throws Exception {
                |        return null;
                |    }
                |}
                """.trimMargin()

        // An unnamed custom template with the java extension whose body is the stub text; that
        // text has no package line.
        return CustomFileTemplate("", "java").also {
            it.text = text
        }
    }

    override fun createView(model: SimpleClassEditorView.Model, project: Project): SimpleClassEditorView {
        // The third argument is a fixed string identifier, passed along with the project and
        // model.
        return SimpleClassEditorView(
            project,
            model,
            "com.telsaria.ampsbb.mvc.action.impl.NewArgumentResolverAction"
        )
    }

}
