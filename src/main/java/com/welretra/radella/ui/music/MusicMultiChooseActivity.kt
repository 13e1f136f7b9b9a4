/*
 * Hosts the local-music picker, where the user chooses several tracks, and hands the choice back
 * to the caller as an activity result. onCreate loads the layout and view model. It then builds
 * the screen at once if storage write permission is granted, or waits for
 * onRequestPermissionsResult. initView attaches or reuses a MusicLocalChooseFragment seeded with
 * the tracks passed in under selectedMusicsKey. Emissions from the view model's emptyLiveData
 * refresh the count on the OK button. The OK button returns the fragment's current selection,
 * while system back returns the list that came in; both use the same key and result code.
 */
package com.welretra.radella.ui.music

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.sytavik.welretra.protocol.model.MusicInfo
import com.welretra.radella.R
import com.welretra.radella.ui.base.ToolbarActivity

/**
 * ARouter route under which this screen is opened.
 */
@Route(path = "/music/multchoose")
class MusicMultiChooseActivity : ToolbarActivity() {

    companion object {
        /**
         * Extra key used both for the tracks passed in and for the list sent back.
         */
        @JvmStatic
        val selectedMusicsKey = "SELECTED_MUSICS"
    }


    /**
     * Tracks passed in by the caller; null when the extra is absent. A back press returns this
     * list unchanged.
     */
    private var originalMusics: List<MusicInfo>? = null

    private lateinit var fragment: MusicLocalChooseFragment

    /**
     * Guards initView so it runs only once per activity instance.
     */
    var isInitView: Boolean = false

    private lateinit var musicLocalVM: LocalMusicViewModel
     private lateinit var button: TextView

    /**
     * Request code that onRequestPermissionsResult checks to pick out this permission request.
     */
    private val PERMISSION_REQ_ID = 22
    private val REQUESTED_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun addFragment() {
        // Read before the restore check, so originalMusics is set whether the fragment is reused
        // or newly created.
        originalMusics = intent.getParcelableArrayListExtra(selectedMusicsKey)
        // After recreation the fragment manager has already restored the fragment into
        // R.id.container; reusing it avoids adding a second copy on top.
        val restored = supportFragmentManager.findFragmentById(R.id.container) as? MusicLocalChooseFragment
        if (restored != null) {
            fragment = restored
            return
        }
        fragment = MusicLocalChooseFragment.newInstance(originalMusics)

        supportFragmentManager.beginTransaction()
                .add(R.id.container, fragment)
                .commit()
    }

    private fun initView() {
        if (isInitView) {
            return
        }
        isInitView = true
        setTitle(R.string.music_choose_activity_title)

        setupToolbar(findViewById(R.id.toolbar))
        addFragment()

         button = findViewById<TextView>(R.id.ok)!!
        button.setOnClickListener {
            onBack()
        }

        // The first label counts the tracks passed in, before the fragment reports anything.
        setUpBtnText(originalMusics)
    }

    private fun observe() {
        // The emitted value is ignored; each emission recounts the fragment's current selection.
        musicLocalVM.emptyLiveData.observe(this, Observer { empty ->
            setUpBtnText(fragment.getSelectedMusics())
        })
    }

    private fun onBack() {
        val result = fragment.getSelectedMusics()
        buildBackResult(result)
        finish()
    }

    /**
     * For example, 3 tracks give music_selected_ok_1 filled with 3, while null or an empty list
     * gives music_selected_ok_0.
     */
    private fun setUpBtnText(musics: List<MusicInfo>?){
        val count = musics?.size ?:0
        if(count>0) button.text = getString(R.string.music_selected_ok_1,count.toString())
        else button.text = getString(R.string.music_selected_ok_0)
    }

    /**
     * Returns true when every permission in REQUESTED_PERMISSIONS is granted; otherwise starts the
     * system request and returns false, which leaves initView to onRequestPermissionsResult.
     */
    fun checkSelfPermission(): Boolean {
        if (REQUESTED_PERMISSIONS.all {
                    ContextCompat.checkSelfPermission(this@MusicMultiChooseActivity, it) ==
                            PackageManager.PERMISSION_GRANTED
                }) {
            return true
        }
        ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, PERMISSION_REQ_ID)
        return false
    }
    override fun onBackPressed() {
        // Discards changes made on this screen, so the caller gets back the list it sent.
        val result = originalMusics
        buildBackResult(result)
        super.onBackPressed()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_local_choose)
        musicLocalVM = ViewModelProviders.of(this).get(LocalMusicViewModel::class.java)

        if (checkSelfPermission()) {
            initView()
        }
        observe()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == PERMISSION_REQ_ID) {
            // Any denied permission shows a toast and closes the screen; an empty grantResults
            // array skips this check and goes on to initView.
            if(grantResults.isNotEmpty()) {
                grantResults.forEach {
                    if (it != PackageManager.PERMISSION_GRANTED) {
                        ToastUtil.showToastRes(this@MusicMultiChooseActivity, R.string.need_permission)
                        finish()
                        return
                    }
                }
            }
            initView()
        }

    }
    private fun buildBackResult(musics: List<MusicInfo>?) {
        // Copies into an ArrayList because putParcelableArrayListExtra takes one; a null list
        // becomes an empty one.
        val result = ArrayList<MusicInfo>().apply {
            musics?.let {
                addAll(musics)
            }
        }
        val intent = Intent()
        intent.putParcelableArrayListExtra(selectedMusicsKey, result)
        // Result code of the music choice
        setResult(5001, intent)
    }


}
