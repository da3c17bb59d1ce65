/*
 * Contract a presenter uses to show or hide a loading indicator.
 */
package online.drasavel.cmnsdk.base

interface LoadableView {
    fun showLoading()
    fun hideLoading()
}
