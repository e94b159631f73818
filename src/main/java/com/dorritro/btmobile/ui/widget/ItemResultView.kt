/*
 * A key/value row that inflates ui_item_result into itself and shows two texts taken from the
 * test_result_key and test_result_value attributes. The getters and setters read and replace
 * whatever texts are shown after construction.
 */
package com.dorritro.btmobile.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dorritro.btmobile.ui.R

class ItemResultView : LinearLayout {

    private lateinit var resultText: TextView
    private lateinit var keyText: TextView

    private var defaultKey: String? = "key"
    private var defaultValue: String? = "value"

    constructor(context: Context) : this(context,null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemResultView)
        // indexCount covers only attributes present in XML, so absent ones keep the "key" and
        // "value" defaults.
        val count = typedArray.indexCount
        if (count>0){
            for (index in 0 until count){
                val indexValue = typedArray.getIndex(index)
                if (indexValue == R.styleable.ItemResultView_test_result_key){
                    defaultKey = typedArray.getString(R.styleable.ItemResultView_test_result_key)
                }else if (indexValue == R.styleable.ItemResultView_test_result_value){
                    defaultValue = typedArray.getString(R.styleable.ItemResultView_test_result_value)
                }
            }
        }
        typedArray.recycle()
        // Must precede the findViewById calls, which search the children this inflation adds.
        LinearLayout.inflate(context, R.layout.ui_item_result,this)
        keyText = findViewById(R.id.item_result_key)
        resultText = findViewById(R.id.item_result_value)

        keyText.text = defaultKey
        resultText.text = defaultValue
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {

    }

    /**
     * Returns what is displayed now, so it reflects setKey calls as well as the attribute.
     */
    fun getKeyText():String{
        return keyText.text.toString()
    }

    fun getReslutText():String{
        return resultText.text.toString()
    }
    fun setKey(key: String ){
        keyText.text = key
    }

    fun setResult(result: String){
        resultText.text = result
    }
}
