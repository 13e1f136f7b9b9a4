/*
 * Builds the sign-in consent page from two arguments, a compatibility level and the caller's
 * package name. newInstance packs them and onViewCreated reads them back. The page shares
 * PassportViewModel with its activity: a fetched user is posted to userEvent, and a cancel tap
 * posts Unit to finishEvent. The one pending fetch is kept in request, which is disposed before a
 * new fetch starts and when the view is destroyed.
 */
package com.welretra.radella.passport

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import app.locale.ToastUtil
import com.sytavik.welretra.protocol.model.RoleParam
import com.welretra.radella.R
import com.welretra.radella.common.LoginGuard
import com.welretra.radella.common.RxCompose
import core.infra.app.AppComponent
import io.reactivex.disposables.Disposable

/**
 * The page PassportActivity shows to another app that asks to sign in through this one: the
 * calling app, and a button that fetches the signed-in user's auth code (signing in first when
 * needed) and hands it to the activity through PassportViewModel. A caller whose protocol
 * version is not compatible (COMPAT_NONE) only gets a message; cancel finishes with no login.
 */
class AuthFragment : Fragment() {
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_passport_auth, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val level = args.getInt(ARG_LEVEL)
        val packageName = args.getString(ARG_PACKAGE)
        val callerName = PassportUtils.getAppName(requireContext(), packageName)
        // Scoped to the activity rather than the fragment, so the events posted here reach the
        // activity that observes the same view model.
        val vm = ViewModelProviders.of(requireActivity()).get(PassportViewModel::class.java)
        view.findViewById<TextView>(R.id.auth_app_name).text = callerName
        try {
            // packageName!! throws when the argument is missing. That exception, like an icon that
            // cannot be read, is caught below and leaves the layout's default icon.
            view.findViewById<ImageView>(R.id.auth_app_icon).setImageDrawable(PassportUtils.getAppIcon(requireContext(), packageName!!))
        } catch (e: Exception) {
            // the caller's icon is not readable: the page shows its name only
        }
        val message = view.findViewById<TextView>(R.id.auth_message)
        val confirm = view.findViewById<View>(R.id.auth_confirm)
        // At COMPAT_NONE the confirm button is hidden, so cancel is the only action on the page.
        if (level == PassportUtils.COMPAT_NONE) {
            message.text = getString(R.string.passport_upgrade_needed, callerName)
            confirm.visibility = View.GONE
        } else {
            message.text = getString(R.string.passport_auth_message, callerName, PassportUtils.getAppName(requireContext()))
            confirm.setOnClickListener {
                val activity = requireActivity()
                // authorize runs here directly when requireLogin returns true. requireLogin also
                // receives authorize as a lambda, which it may run itself.
                if (LoginGuard.requireLogin(activity, true) { authorize(vm) }) {
                    authorize(vm)
                }
            }
        }
        view.findViewById<View>(R.id.auth_cancel).setOnClickListener { vm.finishEvent.value = Unit }
    }

    private fun authorize(vm: PassportViewModel) {
        // Returns without fetching when the fragment is no longer attached, for example when a
        // delayed callback runs after the page is gone.
        val activity = activity ?: return
        val api = (activity.applicationContext as AppComponent).apiService()
        PassportUtils.setLoading(activity, false)
        // Disposing first keeps at most one fetch pending, so after a second tap only the newest
        // request's result is delivered.
        request?.dispose()
        request = api.fetchAppUser(RoleParam.newInstance(activity, false))
            .compose(RxCompose.unwrapResponse(true))
            .subscribe({ user ->
                PassportUtils.dismissLoading(activity)
                vm.userEvent.value = user
            }, { error ->
                PassportUtils.dismissLoading(activity)
                // Both paths dismiss the loading view first. When the error has no message, the
                // passport_param_illegal text is shown instead.
                ToastUtil.showToast(activity, error.message ?: getString(R.string.passport_param_illegal))
            })
    }

    override fun onDestroyView() {
        // Stops a pending fetch so that its callbacks no longer run once the view is gone.
        request?.dispose()
        super.onDestroyView()
    }

    companion object {
        private const val ARG_LEVEL = "level"
        private const val ARG_PACKAGE = "package"

        /**
         * appAuth.packageName may still be null. It is stored as it is and then reaches the !! in
         * the icon lookup.
         */
        fun newInstance(level: Int, appAuth: AppAuth): AuthFragment = AuthFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_LEVEL, level)
                putString(ARG_PACKAGE, appAuth.packageName)
            }
        }
    }
}
