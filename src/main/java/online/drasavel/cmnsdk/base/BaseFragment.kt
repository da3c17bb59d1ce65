/*
 * Fragment counterpart of the base activity. onCreate creates the presenter and attaches this
 * fragment to it as the LoadableView. onCreateView inflates the subclass layout without attaching
 * it to the container, and onViewCreated runs init once views exist. The loading dialog is built
 * from the fragment's context and is skipped when that context is null or its activity is
 * finishing.
 */
package online.drasavel.cmnsdk.base

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import online.drasavel.cmnsdk.utilities.common.checkNull

abstract class BaseFragment<T : BasePresenter> : Fragment(), LoadableView {
    private var loadingDialog: LoadingDialog? = null
    lateinit var presenter: T
        private set

    abstract fun getLayoutId(): Int
    abstract fun init()
    abstract fun providePresenter() : T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = providePresenter()
        // Attaching here lets the presenter call showLoading and hideLoading on this fragment.
        presenter.attachView(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    protected fun replaceFragment(frameId: Int, fragment: Fragment, addToBackStack: Boolean) {
        val ft = childFragmentManager.beginTransaction()
        if (addToBackStack) {
            // The back-stack entry is named after the fragment's simple class name.
            ft.addToBackStack(fragment.javaClass.simpleName)
        }
        // Allows committing after state has been saved; the change can be lost if that saved state
        // is later restored.
        ft.replace(frameId, fragment).commitAllowingStateLoss()
    }

    fun showToast(message: String){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showToast(message: Int){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    override fun showLoading() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                return
            }
            hideLoading()
            context?.let {
                loadingDialog =
                    LoadingDialog(it)
                if (loadingDialog != null && !loadingDialog!!.isShowing) {
                    // The context is cast to Activity only to test isFinishing; any exception here
                    // is caught below and logged.
                    if ((it as Activity).isFinishing) {
                    } else
                        loadingDialog!!.show()
                }
            }
        } catch (ex: Exception) {
            Log.d("BaseFragment", checkNull(ex.message))
        }

    }


    override fun hideLoading() {
        if (loadingDialog == null || !loadingDialog!!.isShowing) return
        // Dismissal is skipped while the host activity is finishing.
        val activity = context as Activity?
        if (activity!!.isFinishing) {
        } else
            loadingDialog!!.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses without the finishing check, so the dialog does not outlive the fragment.
        if (loadingDialog != null && loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
    }
}
