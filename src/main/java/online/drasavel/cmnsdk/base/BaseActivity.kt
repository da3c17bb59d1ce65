/*
 * Base activity that creates its presenter, sets the layout and runs subclass setup in onCreate,
 * and owns at most one full-screen loading dialog. showLoading keeps a dialog that is already
 * visible, otherwise replaces it with a new one, and does not show it while the activity is
 * finishing. onDestroy dismisses any dialog still visible.
 */
package online.drasavel.cmnsdk.base

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import online.drasavel.cmnsdk.utilities.common.checkNull

abstract class BaseActivity<T : BasePresenter> : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null
    protected lateinit var presenter: T
        private set

    abstract fun getLayoutId(): Int
    abstract fun init()
    abstract fun providePresenter() : T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before setContentView and init, so init can already use it.
        presenter = providePresenter()
        setContentView(getLayoutId())
        init()
    }

    fun showToast(message: String){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showToast(message: Int){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    protected fun showLoading() {
        try {
            if (loadingDialog != null && loadingDialog!!.isShowing) {
                return
            }

            hideLoading()
            loadingDialog = LoadingDialog(this)
            if (loadingDialog != null && !loadingDialog!!.isShowing) {
                if (isFinishing) {
                } else
                    loadingDialog!!.show()
            }
        } catch (ex: Exception) {
            // Failures while creating or showing the dialog are logged instead of thrown.
            Log.d("BaseActivity", checkNull(ex.message))
        }

    }


fun hideLoading() {
    // Returns early when no dialog exists or it is already hidden.
    if (loadingDialog == null || !loadingDialog!!.isShowing) return
    if (isFinishing) {
    } else
        loadingDialog!!.dismiss()
}

override fun onDestroy() {
    super.onDestroy()
    if (loadingDialog != null && loadingDialog!!.isShowing) {
        loadingDialog!!.dismiss()
    }
}
}
