/*
 * Shows a menu with three entries (settings, about and contact support) and a nested
 * ConnectedToFragment that displays the name of the stored unit. The fragment is the View for
 * MorePresenter: it exposes each row's clicks as an Observable and offers show methods that start
 * an activity or a browser intent. In onResume it refreshes the connected-to name from
 * EdgeApplication.prefs and then registers with the presenter, and in onPause it unregisters. Both
 * helper objects are created once in onCreate and reused whenever the view is rebuilt.
 */
package com.miretro.edgecontroller.main.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.miretro.edgecontroller.EdgeApplication
import com.miretro.edgecontroller.R
import com.miretro.edgecontroller.about.AboutActivity
import com.miretro.edgecontroller.settings.SettingsActivity
import com.jakewharton.rxbinding3.view.clicks

import io.reactivex.Observable

class MoreFragment : Fragment(), MorePresenter.View {

    /**
     * Created once in onCreate and placed into the connected_to_fragment container each time the
     * view is built.
     */
    private lateinit var connectedToFragment: ConnectedToFragment
    private lateinit var morePresenter: MorePresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectedToFragment = ConnectedToFragment()
        morePresenter = MorePresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_more, container, false)
        // Each row gets its text and a start-side compound drawable; if the fragment has no
        // context, getDrawable yields null and that row is left without an icon.
        view.findViewById<TextView>(R.id.more_settings).text = getString(R.string.title_activity_settings)
        view.findViewById<TextView>(R.id.more_settings).setCompoundDrawablesWithIntrinsicBounds(context?.getDrawable(R.drawable.ic_menu_settings_icon),null,null,null)
        view.findViewById<TextView>(R.id.more_about).text = getString(R.string.title_activity_about)
        view.findViewById<TextView>(R.id.more_about).setCompoundDrawablesWithIntrinsicBounds(context?.getDrawable(R.drawable.ic_menu_about_icon),null,null,null)
        view.findViewById<TextView>(R.id.more_support).text = getString(R.string.contact_support)
        view.findViewById<TextView>(R.id.more_support).setCompoundDrawablesWithIntrinsicBounds(context?.getDrawable(R.drawable.ic_contact_support),null,null,null)
        // commitNow runs the replace at once, so the child fragment is in place by the time
        // onResume calls setName on it.
        childFragmentManager
            .beginTransaction()
            .replace(R.id.connected_to_fragment, connectedToFragment)
            .commitNow()
        return view
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so a name changed elsewhere shows when the user comes back; a
        // missing unit passes null to setName.
        val unit = EdgeApplication.prefs.unit
        connectedToFragment.setName(unit?.name)
        // The click accessors below use requireView(), which throws when there is no view; by
        // onResume the view already exists.
        morePresenter.register(this)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with register in onResume, so the presenter is bound only while the fragment is
        // resumed.
        morePresenter.unregister()
    }

    /**
     * Each call returns a fresh RxBinding click stream on the current view, which emits only while
     * someone is subscribed.
     */
    override fun onSettingsClicked() : Observable<*> {
        return requireView().findViewById<View>(R.id.more_settings).clicks()
    }

    override fun onAboutClicked(): Observable<*> {
        return requireView().findViewById<View>(R.id.more_about).clicks()
    }

    override fun showAbout() {
        startActivity(Intent(context, AboutActivity::class.java))
    }

    override fun showSettings() {
        startActivity(Intent(context, SettingsActivity::class.java))
    }

    override fun onSupportClicked(): Observable<*> {
        return requireView().findViewById<View>(R.id.more_support).clicks()
    }

    /**
     * ACTION_VIEW hands the parsed URL to whichever app handles its scheme.
     */
    override fun showContactSupport(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(url)))
    }
}
