@file:JvmName("FragWithdrawalSynthetic")
package kotlinx.android.synthetic.main.frag_withdrawal

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import im.weshine.gif.R

// The views of layout frag_withdrawal, looked up by id (the Android Extensions plugin's form).
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
/**
 * These are extensions on Activity, so they find the views only when this layout is part of an
 * activity's window.
 */
val Activity.etPhone: EditText get() = findViewById(R.id.etPhone)
val Activity.etAliPay: EditText get() = findViewById(R.id.etAliPay)
val Activity.etRealName: EditText get() = findViewById(R.id.etRealName)
val Activity.vWithdrawal: View get() = findViewById(R.id.vWithdrawal)
