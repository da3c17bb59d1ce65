/*
 * Holds the view a presenter drives; it stays null until attachView is called.
 */
package online.drasavel.cmnsdk.base

open class BasePresenter {
    protected var loadableView: LoadableView? = null

    fun attachView(loadableView: LoadableView) {
        this.loadableView = loadableView
    }
}
