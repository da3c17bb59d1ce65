/*
 * Shows a random three-digit code and takes the user's typed answer; checkCapchar compares that
 * answer with the stored code, and both construction and the refresh button regenerate it.
 */
package online.drasavel.cmnsdk.utilities

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.random.Random
import online.drasavel.cmnsdk.R

class ManualCapchaView  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    LinearLayout(context, attrs, defStyle) {

    private lateinit var codeView : TextView
    private lateinit var inputView : EditText
    private var currentCode = 0

    /**
     * Inflating must come first so that findViewById can resolve the children, and generateCode
     * runs only after codeView and inputView are assigned.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_manual_capcha, this)
        findViewById<View>(R.id.bt_refresh).setOnClickListener {
            generateCode()
        }
        codeView = findViewById(R.id.tv_code)
        inputView = findViewById(R.id.et_code)
        generateCode()
    }

    fun checkCapchar() : Boolean{
        // Trimmed text is parsed as an Int, so 007 matches code 7. Empty or non-numeric text gives
        // null, which never equals the code.
        val input = inputView.text.toString().trim().toIntOrNull()
        return currentCode == input
    }

    fun generateCode() {
        // The upper bound is exclusive, so codes run from 0 to 998, and padding shows 5 as 005.
        currentCode = Random.nextInt(0, 999)
        codeView.text = currentCode.toString().padStart(3, '0')
        inputView.setText("")
    }
}
