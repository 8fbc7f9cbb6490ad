/*
 * Holds the chosen render theme as a name string and turns it into a mapsforge XmlRenderTheme on
 * request. createView offers the built-in themes as radio buttons. When the user picks a different
 * one, it stores that theme and reports it through the registered callbacks.
 */
package render

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.miberen.mapapp.ActivityPlugin
import com.miberen.mapapp.R
import org.mapsforge.map.rendertheme.ExternalRenderTheme
import org.mapsforge.map.rendertheme.InternalRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderTheme

/**
 * The render settings of a Mapsforge map: its render theme, a built-in one by name
 * ([InternalRenderTheme]) or the path of a theme XML file; none means the default theme.
 */
class RenderConfig(private val ctx: Context) : ActivityPlugin {

    private var theme: String? = null
    private var callbacks: ActivityPlugin.Callbacks? = null

    fun setTheme(theme: String?) {
        this.theme = theme
    }

    /**
     * Told with the new theme's name when the user picks another theme (onFail: the rendered tiles
     * no longer fit).
     */
    fun setCallbacks(callbacks: ActivityPlugin.Callbacks) {
        this.callbacks = callbacks
    }

    fun getXmlRenderTheme(): XmlRenderTheme {
        // No name means DEFAULT. A name matching a built-in theme's enum name selects that theme,
        // and any other string is taken as a theme file path.
        val name = theme ?: return InternalRenderTheme.DEFAULT
        return InternalRenderTheme.values().firstOrNull { it.name == name } ?: ExternalRenderTheme(name)
    }

    /**
     * One choice per built-in theme; the current one is checked.
     */
    fun createView(activity: Activity, inflater: LayoutInflater): View? {
        val group = RadioGroup(activity)
        for (t in InternalRenderTheme.values()) {
            val button = RadioButton(activity)
            button.id = View.generateViewId()
            button.text = t.name
            group.addView(button)
            // A file path matches no built-in theme, so in that case no button starts checked.
            if (t == getXmlRenderTheme()) group.check(button.id)
        }
        // The listener is set after the loop, so checking the current theme above does not report
        // a change.
        group.setOnCheckedChangeListener { g, id ->
            val name = g.findViewById<RadioButton>(id).text.toString()
            // Reselecting the current theme does nothing; a new theme is stored even when no
            // callbacks are registered.
            if (name != theme) {
                theme = name
                callbacks?.onFail(activity, name)
            }
        }
        return group
    }

    override fun getTitle(): String = ctx.getString(R.string.render_theme)

    /**
     * Starts no activity, so there is no result to take.
     */
    override fun handleActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
