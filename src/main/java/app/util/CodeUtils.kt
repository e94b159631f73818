/*
 * Collects small top-level helpers with no shared state: string building, concatenation, Int and
 * float arithmetic, map filling, paint setup, logging, toasts, a cached settings lookup and
 * trimmed EditText text. Helpers that take a builder write into the one passed in, so earlier text
 * stays in front, and the *AndGet ones return its whole content. Null strings and objects are
 * written as "null" rather than rejected.
 */
package app.util

import android.graphics.Paint
import android.util.Log
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.dorritro.btmobile.lib.app.BaseApplication
import com.dorritro.btmobile.lib.widget.ToastTools
import com.dorritro.lms.sdk.utils.TLog
import com.dorritro.module.user.ui.ForgetActivity
import com.dorritro.module.user.ui.RegisterActivity
import org.xmlpull.v1.XmlPullParser
import java.lang.reflect.Type
import java.util.Objects
import kotlin.math.sin
import com.dorritro.btmobile.lib.utils.SPUtils

/**
 * Nothing is inserted between the parts: joinWithInt("id=", 7, ";") gives "id=7;".
 */
fun joinWithInt(prefix: String?, code: Int, suffix: String?): StringBuilder {
    return StringBuilder()
        .append(prefix)
        .append(code)
        .append(suffix)
}

/**
 * joinWithInts("(", 3, ",", 4, ")") yields "(3,4)".
 */
fun joinWithInts(prefix: String?, code: Int, separator: String?, code2: Int, suffix: String?):
        StringBuilder {
    return StringBuilder()
        .append(prefix)
        .append(code)
        .append(separator)
        .append(code2)
        .append(suffix)
}

fun joinTwo(first: String?, second: String?): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(second)
}

fun joinThree(first: String?, separator: String?, third: String?): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(separator)
        .append(third)
}

fun joinFive(
    first: String?,
    separator1: String?,
    second: String?,
    separator2: String?,
    third: String?
): StringBuilder {
    return StringBuilder()
        .append(first)
        .append(separator1)
        .append(second)
        .append(separator2)
        .append(third)
}

/**
 * Int arithmetic wraps on overflow: computeLinear(10, 2, 3, 1) = (10 - 2) * 3 + 1 = 25.
 */
fun computeLinear(value: Int, subtrahend: Int, multiplier: Int, addend: Int): Int {
    return (value - subtrahend) * multiplier + addend
}

/**
 * computeScaled(5, 2, 1, 3) = (5 - 2 + 1) * 3 = 12, and overflow wraps like any Int.
 */
fun computeScaled(first: Int, secondIndex: Int, thirdIndex: Int, multiplier: Int): Int {
    return (first - secondIndex + thirdIndex) * multiplier
}

fun computeLinearFloat(value: Float, subtrahend: Float, multiplier: Float, addend: Float):
        Float {
    return (value - subtrahend) * multiplier + addend
}

/**
 * angleRad is in radians: sinScale(PI / 2, 2.0, 1.0) = 1 * 2 + 1 = 3.0.
 */
fun sinScale(angleRad: Double, scale: Double, offset: Double): Double {
    return sin(angleRad) * scale + offset
}

/**
 * Kotlin's nullable plus turns a null on either side into "null", so concatStrings(null, "x") is
 * "nullx".
 */
fun concatStrings(prefix: String?, suffix: String?): String {
    return prefix + suffix
}

/**
 * The fragment appears through its toString().
 */
fun concatFragment(prefix: String?, fragment: Fragment?, suffix: String?): String {
    return prefix + fragment + suffix
}

fun concatLong(prefix: String?, value: Long): String {
    return prefix + value
}

fun concatObject(prefix: String?, value: Any?): String {
    return prefix + value
}

fun concatChar(prefix: String?, ch: Char): String {
    return prefix + ch
}

fun concatCharBetween(prefix: String?, ch: Char, middle: String?): String {
    return prefix + ch + middle
}

fun concatClass(prefix: String?, clazz: Class<*>?): String {
    return prefix + clazz
}

fun concatInt(prefix: String?, value: Int): String {
    return prefix + value
}

fun concatIntBetween(prefix: String?, value: Int, suffix: String?): String {
    return prefix + value + suffix
}

fun concatThree(prefixFirst: String?, prefixSecond: String?, suffix: String?): String {
    return prefixFirst + prefixSecond + suffix
}

fun concatType(prefix: String?, type: Type?): String {
    return prefix + type
}

fun newBuilderWith(text: String?): StringBuilder {
    return StringBuilder().append(text)
}

/**
 * Keeps the text from start up to trimEnd characters before the end: ("abcdef", 2, 1) gives "bcd".
 * A start beyond length - trimEnd throws StringIndexOutOfBoundsException.
 */
fun substringTrimEnd(value: String, trimEnd: Int, start: Int): String {
    return value.substring(start, value.length - trimEnd)
}

/**
 * Writes into the given builder and returns nothing, so callers read the builder afterwards.
 */
fun appendFour(
    builder: StringBuilder,
    first: String?,
    second: String?,
    third: String?,
    fourth: String?
) {
    builder
        .append(first)
        .append(second)
        .append(third)
        .append(fourth)
}

fun appendWithChar(
    builder: StringBuilder,
    prefix: String?,
    ch: Char,
    second: String?
) {
    builder
        .append(prefix)
        .append(ch)
        .append(second)
}

/**
 * Negative values print in unsigned two's-complement form: 255 gives "ff" and -1 gives "ffffffff".
 */
fun appendHex(value: Int, builder: StringBuilder, suffix: String?) {
    builder
        .append(java.lang.Integer.toHexString(value))
        .append(suffix)
}

fun appendThreeAndGet(
    builder: StringBuilder,
    first: String?,
    second: String?,
    third: String?
): String {
    return builder
        .append(first)
        .append(second)
        .append(third)
        .toString()
}

fun appendTwoAndGet(builder: StringBuilder, first: String?, second: String?): String {
    return builder
        .append(first)
        .append(second)
        .toString()
}

fun appendClassName(clazz: Class<*>, builder: StringBuilder): String {
    return builder.append(clazz.name).toString()
}

fun appendSubstring(source: String, start: Int, builder: StringBuilder): String {
    return builder.append(source.substring(start)).toString()
}

/**
 * The simple name is written twice around the separator: (String::class.java, sb, ".", "()")
 * appends "String.String()".
 */
fun appendSimpleNames(
    clazz: Class<*>,
    builder: StringBuilder,
    separator: String?,
    suffix: String?
): String {
    return builder.append(clazz.simpleName)
        .append(separator)
        .append(clazz.simpleName)
        .append(suffix)
        .toString()
}

fun appendPositionDescription(
    parser: XmlPullParser,
    builder: StringBuilder,
    suffix: String?
): String {
    return builder.append(parser.positionDescription)
        .append(suffix)
        .toString()
}

/**
 * Keys are written from A to D in order, so when two keys are equal the later value wins; keyA
 * equal to keyD keeps quaternary.
 */
fun putChars(
    primary: Char,
    map: HashMap<String, Char>,
    keyA: String,
    secondary: Char,
    keyB: String,
    tertiary: Char,
    keyC: String,
    quaternary: Char,
    keyD: String
) {
    map[keyA] = primary
    map[keyB] = secondary
    map[keyC] = tertiary
    map[keyD] = quaternary
}

/**
 * The hash and sums wrap on overflow. For "ab" the hash is 97 * 31 + 98 = 3105, so bias 5 and
 * multiplier 2 give 6220.
 */
fun hashScale(key: String, bias: Int, multiplier: Int): Int {
    return (key.hashCode() + bias) * multiplier
}

/**
 * Sets the color on the passed paint and also returns a new Paint built from flags with the same
 * color. The result is not the argument.
 */
fun setPaintColor(paint: Paint, color: Int, flags: Int): Paint {
    paint.color = color
    return Paint(flags).apply { this.color = color }
}

/**
 * The builder keeps the appended message after the call, and a null message is appended as "null".
 */
fun logException(e: Exception, builder: StringBuilder, tag: String) {
    builder.append(e.message)
    TLog.e(tag, builder.toString())
}

fun logDebug(label: String?, value: Int, tag: String) {
    Log.d(tag, label + value)
}

/**
 * Toasts the given text on activity.
 */
fun showForgetToast(activity: ForgetActivity, message: String) {
    ToastTools.showToast(activity, message)
}

fun showRegisterToast(activity: RegisterActivity, message: String) {
    ToastTools.showToast(activity, message)
}

/**
 * Reads through the application context, so it needs no activity. A null result throws
 * NullPointerException with cast as its message.
 */
fun getCachedValue(key: String, fallback: String, cast: String?): Any {
    val value =
        SPUtils.get(BaseApplication.getInstance().applicationContext, key, fallback)
    return Objects.requireNonNull<Any>(value, cast)
}

/**
 * Trims leading and trailing whitespace as Kotlin's trim defines it, then copies the text into a
 * String.
 */
fun getTextTrimmed(editText: EditText, noop: String?): String {
    val text = editText.text
    return text.trim().toString()
}
