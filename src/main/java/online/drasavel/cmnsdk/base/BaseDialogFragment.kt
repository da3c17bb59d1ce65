/*
 * Base for the SDK's dialog screens. A subclass names its layout and an init step; the base
 * inflates that layout and runs init once the view exists. Child screens are swapped inside the
 * dialog with replaceFragment.
 */
package online.drasavel.cmnsdk.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun getLayoutId(): Int
    abstract fun init()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // init runs only after the view is created, so subclasses can look up their views there.
        init()
    }

    /**
     * The container lives in this dialog's view, so the child fragment manager holds the fragment.
     */
    protected fun replaceFragment(containerViewId: Int, fragment: Fragment, addToBackStack: Boolean) {
        val ft = childFragmentManager.beginTransaction()
        if (addToBackStack) {
            ft.addToBackStack(fragment.javaClass.simpleName)
        }
        // commitAllowingStateLoss lets the swap go through even after the host saved its state;
        // the price is that the change is not kept if that state is restored.
        ft.replace(containerViewId, fragment).commitAllowingStateLoss()
    }

    fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
