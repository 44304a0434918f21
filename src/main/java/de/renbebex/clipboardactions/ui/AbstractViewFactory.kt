/*
 * Turns the objects returned by an action's refresh into view objects. Only DefineWordAction is
 * handled: create passes it to the subclass's createRemoteView along with the constructor's theme
 * and context. createReadableWordRepresentation gives subclasses an HTML-marked summary of the
 * definition.
 */
package de.renbebex.clipboardactions.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import de.renbebex.clipboardactions.cliphandler.DefineWordHandler
import java.util.Locale

abstract class AbstractViewFactory<out T>(private val m_theme: Theme, private val m_context: Context)
    : ActionViewBuilder.ViewFactory<T> {

    protected abstract fun createRemoteView(defineWordAction: DefineWordHandler.DefineWordAction, context: Context, theme: Theme): T

    /**
     * A null result is logged and returned as null, so the caller sends no update; any other type
     * throws.
     */
    override fun create(obj: Any?): T? =
            when (obj) {
                is DefineWordHandler.DefineWordAction -> createRemoteView(obj, m_context, m_theme)
                null -> {
                    Log.d(AbstractViewFactory::class.java.name, "Action update is empty!")
                    null
                }
                else -> throw UnsupportedOperationException(
                        "Update object is not yet supported by factory: " + obj)
            }

    @SuppressLint("DefaultLocale")
    protected fun createReadableWordRepresentation(defineWordAction: DefineWordHandler.DefineWordAction): String {
        val textBuilder = StringBuilder()
        val definition = defineWordAction.definition

        if (definition.pronunciation != null) {
            // This format has no number, so the default locale has no effect; numbered entries
            // below pin Locale.US.
            val pronunciationPrint = String.format("/<b><i>%s</i></b>/", definition.pronunciation)
            textBuilder.append(pronunciationPrint)
        }

        val definitions = definition.definitions

        // With pronunciation "ab" and definitions [x, y], the result is "/<b><i>ab</i></b>/
        // <b><i>1.</i></b> x <b><i>2.</i></b> y…". Only the first three are numbered, and a single
        // definition is added without a number.
        if (definitions != null && definitions.isNotEmpty()) {
            if (definitions.size > 1) {
                val maxIndex = Math.min(definitions.size, 3)
                for (i in 0 until maxIndex) {
                    val definitionPrint = String.format(Locale.US, " <b><i>%d.</i></b> %s", i + 1, definitions[i])
                    textBuilder.append(definitionPrint)
                }
            } else {
                textBuilder.append(definitions[0])
            }

            // The ellipsis is added whenever there is at least one definition, even when all of
            // them are shown.
            textBuilder.append("…")
        }

        return textBuilder.toString()
    }

}
