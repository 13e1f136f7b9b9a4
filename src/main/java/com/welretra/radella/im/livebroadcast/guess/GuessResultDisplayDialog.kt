/*
 * Shows a cancelable dialog with the outcome of one guess: its question, two answers, a medal
 * beside the correct answer and a status line. newInstance stores a GuessResultInfo as a
 * Serializable in the fragment arguments, so it survives fragment recreation. onCreateDialog
 * builds an AlertDialog whose content comes from buildView, which reads the info back and fills
 * the views. The close button cancels the dialog field, which onCreateDialog assigns once
 * buildView has returned.
 */
package com.welretra.radella.im.livebroadcast.guess

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.sytavik.welretra.protocol.model.GuessEntity
import com.welretra.radella.im.R
import com.welretra.radella.im.livebroadcast.model.GuessResultInfo

class GuessResultDisplayDialog : DialogFragment() {

    private lateinit var dialog: Dialog

    /**
     * Set only in buildView from the arguments; it is never read before that.
     */
    private lateinit var guessResultInfo : GuessResultInfo

    companion object {

        // Bundle key under which the result info is passed
        @JvmStatic
        var guessResultInfoKey : String = "GUESSRESULTINFO"
            /**
             * Readable from outside but assignable only here; newInstance and buildView use the
             * same key, so the stored value is found again.
             */
            private set

        @JvmStatic
        fun newInstance(guessResultInfo : GuessResultInfo) : GuessResultDisplayDialog{
            return GuessResultDisplayDialog().apply {
                arguments = Bundle().apply {
                    putSerializable(guessResultInfoKey,guessResultInfo)
                }
            }
        }

    }


    override fun show(manager: FragmentManager, tag: String?) {

        // If super.show throws, the exception is dropped: the dialog does not appear and the
        // caller gets no signal.
        try {
            super.show(manager, tag)
        }catch (e:Exception){

        }

    }


    private fun buildView(): View {

        // Requires the dialog to come from newInstance: with no arguments the !! throws, and a
        // value of another type under the key makes the cast throw.
        guessResultInfo = arguments!!.getSerializable(guessResultInfoKey) as GuessResultInfo

        val contentView = LayoutInflater.from(context).inflate(R.layout.guess_result_display_dialog, null)

        contentView.findViewById<Button>(R.id.close)
            .setOnClickListener (object :View.OnClickListener{
                override fun onClick(v: View?) {
                    // The click can only happen once the dialog is shown, by which time
                    // onCreateDialog has assigned the field.
                    dialog.cancel()
                }
            })

        val guessContent = contentView.findViewById<TextView>(R.id.guess_content)

        val firstAnswer = contentView.findViewById<TextView>(R.id.firstanswer)
        val radio1 = contentView.findViewById<ImageView>(R.id.radio1)
        val secondAnswer = contentView.findViewById<TextView>(R.id.secondanswer)
        val radio2 = contentView.findViewById<ImageView>(R.id.radio2)
        val status = contentView.findViewById<TextView>(R.id.stauts)

        val detailData = guessResultInfo.lotteryDetailData
        // With null detail data no view is filled, so all of them keep their layout defaults.
        if (detailData != null) {
            guessContent.text = detailData.content
            firstAnswer.text = detailData.firstanswer
            secondAnswer.text = detailData.secondanswer

            // correctanswer picks the medal: 0 marks the first answer, 1 the second, and any other
            // value, such as 2 or -1, hides both. INVISIBLE keeps the space, so the answer texts
            // do not shift.
            when (detailData.correctanswer) {
                0 -> {
                    radio1.visibility = View.VISIBLE
                    radio1.setImageResource(R.mipmap.im_medal)
                    radio2.visibility = View.INVISIBLE
                }
                1 -> {
                    radio2.visibility = View.VISIBLE
                    radio2.setImageResource(R.mipmap.im_medal)
                    radio1.visibility = View.INVISIBLE
                }
                else -> {
                    radio1.visibility = View.INVISIBLE
                    radio2.visibility = View.INVISIBLE
                }
            }

            // STATUS_0 and STATUS_1 hide the line; STATUS_2 and STATUS_3 show their own text, grey
            // for 2 and green for 3. A value not listed here leaves the line as the layout defines
            // it.
            when (detailData.status) {
                GuessEntity.STATUS_0 -> {
                    status.visibility = View.GONE
                }
                GuessEntity.STATUS_1 -> {
                    status.visibility = View.GONE
                }
                GuessEntity.STATUS_2 -> {
                    status.visibility = View.VISIBLE
                    status.setText(R.string.im_guess_status_2)
                    status.setTextColor(ContextCompat.getColor(status.context,
                        R.color.im_black_999999
                    ))
                }
                GuessEntity.STATUS_3 -> {
                    status.visibility = View.VISIBLE
                    status.setText(R.string.im_guess_status_3)
                    status.setTextColor(ContextCompat.getColor(status.context,
                        R.color.im_FF00BA5F
                    ))
                }
            }

        }

        return contentView
    }

    @StyleRes
    protected fun onDialogStyle(): Int {
        return R.style.IMTransparentDialogTheme
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, onDialogStyle())
        builder.setView(buildView())
        builder.setCancelable(true)
        dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return dialog
    }

}
