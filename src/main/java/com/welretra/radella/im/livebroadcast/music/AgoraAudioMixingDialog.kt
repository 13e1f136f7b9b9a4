/*
 * Shows a dialog that controls background music mixed into a live broadcast, with play, previous,
 * next, music list, power-off and close buttons and a volume slider. Playback state lives in the
 * AgoraAudioKit.instance singleton; the dialog reads that state to fill its views and sends
 * commands back to it. onCreateDialog calls buildView, which reads liveId from the arguments,
 * binds the views, wires the listeners and fills in the current track. updateMusicInfo does
 * nothing until buildView has bound musicNameView. Dismissing the dialog posts false to
 * dismissLiveData so observers can react.
 */
package com.welretra.radella.im.livebroadcast.music

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import app.locale.ArabicCheck
import app.locale.SingleLiveEvent
import com.welretra.radella.im.R
import com.welretra.radella.im.livebroadcast.MusicListProvider
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar

/**
 * Create instances through newInstance so each one carries a liveId; the public constructor is for system recreation.
 */
class AgoraAudioMixingDialog : DialogFragment() {
    private lateinit var mDialog: Dialog
    lateinit var discreteSeekBar: DiscreteSeekBar
    lateinit var playMusicView: ImageView
    lateinit var preMusicView: ImageView
    lateinit var nextMusicView: ImageView
    lateinit var musicListView: ImageView
    var musicNameView: TextView? = null
    lateinit var singerNicknameView: TextView
    private var liveId: Long = 0
    /**
     * Created on first access; onDismiss posts false here through setValue, which LiveData
     * requires on the main thread.
     */
    val dismissLiveData: MutableLiveData<Boolean> by lazy { SingleLiveEvent<Boolean>() }

    private fun buildView(): View {
        // The non-null assertion throws when arguments were never set; a bundle without the key
        // yields 0.
        this.liveId = arguments!!.getLong("liveId")
        val decorView = LayoutInflater.from(requireContext()).inflate(R.layout.music_control_dialog, null)
        decorView.findViewById<ImageView>(R.id.powoff).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Releases the audio kit before closing, so power-off also stops the mixing,
                // unlike the close button.
                AgoraAudioKit.instance.release()
                // Cancelling also dismisses, which reaches onDismiss and posts to dismissLiveData.
                mDialog.cancel()
            }
        })
        decorView.findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mDialog.cancel()
            }
        })
        this.musicNameView = decorView.findViewById(R.id.music_name)
        this.singerNicknameView = decorView.findViewById(R.id.musicnickname)
        val small = decorView.findViewById<ImageView>(R.id.volume_small)
        val big = decorView.findViewById<ImageView>(R.id.volume_big)
        this.discreteSeekBar = decorView.findViewById(R.id.discrete)
        // This must follow the assignment above, because setUpDiscreteSeekBar reads the lateinit
        // discreteSeekBar field.
        setUpDiscreteSeekBar()
        this.musicListView = decorView.findViewById(R.id.music_list)
        this.musicListView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val activity = this@AgoraAudioMixingDialog.activity
                if (activity != null) {
                    // A null or empty list closes the dialog; for a non-empty list this callback
                    // does nothing further.
                    MusicListProvider.loadMusicList(activity, liveId) { list ->
                        if (list == null || list.isEmpty()) {
                            dismiss()
                        }
                    }
                }
            }
        })

        this.preMusicView = decorView.findViewById(R.id.pre_music)
        this.preMusicView!!.setOnClickListener(PreMusicClickListener())
        this.playMusicView = decorView.findViewById(R.id.play)
        this.playMusicView!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AgoraAudioKit.instance.startAudio()
                setUpMusicStatusView()
            }
        })
        this.nextMusicView = decorView.findViewById(R.id.next_music)
        this.nextMusicView!!.setOnClickListener(NextMusicClickListener())
        // updateMusicInfo calls startIfIdle first, so opening the dialog may start playback.
        updateMusicInfo()
        // When the kit still has no tracks, this runs the music-list click handler, which loads
        // the list for liveId and dismisses the dialog if the list is empty.
        if (AgoraAudioKit.instance.isListEmpty()) {
            musicListView!!.callOnClick()
        }
        setUpMusicStatusView()
        return decorView
    }

    private fun setUpMusicStatusView() {
        // When the kit reports the pause state, the icon set with im_music_playing is shown;
        // otherwise the set with im_music_pause is shown.
        if (AgoraAudioKit.instance.isPauseState()) {
            setUpPlayingStatusView()
        } else {
            setUpPauseStatusView()
        }
    }

    /**
     * Uses the icon variants ending in 1 together with the pause icon.
     */
    private fun setUpPauseStatusView() {
        // Arabic layouts swap the previous and next icons
        if (ArabicCheck.isArabic(requireContext())) {
            preMusicView!!.setImageResource(R.mipmap.im_music_next1)
            this.playMusicView!!.setImageResource(R.mipmap.im_music_pause)
            this.nextMusicView!!.setImageResource(R.mipmap.im_music_pre1)
            this.musicListView!!.setImageResource(R.mipmap.im_music_list1)
        } else {
            preMusicView!!.setImageResource(R.mipmap.im_music_pre1)
            this.playMusicView!!.setImageResource(R.mipmap.im_music_pause)
            this.nextMusicView!!.setImageResource(R.mipmap.im_music_next1)
            this.musicListView!!.setImageResource(R.mipmap.im_music_list1)
        }
    }

    /**
     * Uses the icon variants without the 1 suffix together with the playing icon.
     */
    private fun setUpPlayingStatusView() {
        // Arabic layouts swap the previous and next icons
        if (ArabicCheck.isArabic(requireContext())) {
            preMusicView!!.setImageResource(R.mipmap.im_music_next)
            this.playMusicView!!.setImageResource(R.mipmap.im_music_playing)
            this.nextMusicView!!.setImageResource(R.mipmap.im_music_pre)
            this.musicListView!!.setImageResource(R.mipmap.im_music_list)
        } else {
            preMusicView!!.setImageResource(R.mipmap.im_music_pre)
            this.playMusicView!!.setImageResource(R.mipmap.im_music_playing)
            this.nextMusicView!!.setImageResource(R.mipmap.im_music_next)
            this.musicListView!!.setImageResource(R.mipmap.im_music_list)
        }
    }

    /**
     * buildView runs before mDialog is assigned, so nothing in buildView may touch mDialog
     * directly; the click handlers that do run only after this method returns.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val build = AlertDialog.Builder(activity!!, getDialogThemeResId())
        build.setView(buildView())
        build.setCancelable(true)
        this.mDialog = build.create()
        this.mDialog.setCanceledOnTouchOutside(true)
        // The window is asserted non-null before the background drawable is applied.
        val window = mDialog.window!!
        window.setBackgroundDrawableResource(R.drawable.dialog_ext_bg)
        return this.mDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissLiveData.setValue(false)
    }

    @StyleRes
    protected fun getDialogThemeResId(): Int {
        return R.style.IMTransparentDialogTheme
    }

    /**
     * Can be called from outside to refresh the dialog after a track change. Title, description
     * and volume are updated only when a track is playing, but the status icons are refreshed
     * either way.
     */
    fun updateMusicInfo() {
        if (this.musicNameView != null) {
            AgoraAudioKit.instance.startIfIdle()
            val audio = AgoraAudioKit.instance.playingAudio
            if (audio != null) {
                this.musicNameView?.text = audio.title
                this.singerNicknameView.text = audio.description
                // The slider is moved to the kit's current playout volume, so it reflects any
                // volume set elsewhere.
                this.discreteSeekBar.progress = AgoraAudioKit.instance.getAudioMixingPlayoutVolume()
            }
            setUpMusicStatusView()
        }
    }

    /**
     * Only the override b sends a volume, passing the bar's current progress to
     * adjustAudioMixingVolume. Both a and onProgressChanged are empty, so other progress changes
     * do not reach the kit.
     */
    fun setUpDiscreteSeekBar() {
        this.discreteSeekBar.setNumericTransformer(ProgressNumericTransformer())
        this.discreteSeekBar.setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun b(seekBar: DiscreteSeekBar) {
                val progress = discreteSeekBar.progress
                AgoraAudioKit.instance.adjustAudioMixingVolume(progress)
            }

            override fun a(seekBar: DiscreteSeekBar) {
            }

            override fun onProgressChanged(seekBar: DiscreteSeekBar, value: Int, fromUser: Boolean) {
            }
        })
    }

    /**
     * When super.show throws, the dialog is not shown and the caller gets no signal.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        // Failures while showing are ignored
        try {
            super.show(manager, tag)
        } catch (e: Exception) { }
    }

    /**
     * useStringTransform returns true. b turns a value into its decimal text, so 40 becomes "40",
     * and a returns the value unchanged.
     */
    private class ProgressNumericTransformer : DiscreteSeekBar.NumericTransformer() {
        override fun useStringTransform(): Boolean {
            return true
        }

        override fun b(value: Int): String {
            return Integer.toString(value)
        }

        override fun a(value: Int): Int {
            return value
        }
    }

    /**
     * Only tells the kit to switch tracks. Title and icons change only when updateMusicInfo is
     * called.
     */
    private class PreMusicClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AgoraAudioKit.instance.startPreAudio()
        }
    }

    private class NextMusicClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            AgoraAudioKit.instance.startNextAudio()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(liveId: Long): AgoraAudioMixingDialog {
            val fragment = AgoraAudioMixingDialog()
            val bundle = Bundle()
            bundle.putLong("liveId", liveId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
