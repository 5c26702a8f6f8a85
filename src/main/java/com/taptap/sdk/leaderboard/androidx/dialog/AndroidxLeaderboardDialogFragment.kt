/*
 * Shows a leaderboard web page in a Fragment that takes over the host activity's content view.
 * onCreate decodes the JSON arguments that newInstance stored and prepares the image-save handler.
 * onViewCreated builds a WebView with its JS bridge handlers and wraps it in a progress container.
 * It then starts collecting the view model's URL state and asks the view model for the URL, which
 * is loaded once a Success state arrives. The close button, the container's back action and hide
 * all finish the host activity, and onDestroy releases the wrapped WebView.
 */
package com.taptap.sdk.leaderboard.androidx.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewFactory
import com.taptap.sdk.components.androidx.webview.TapSDKWebViewProgress
import com.taptap.sdk.components.androidx.webview.inteceptor.DefaultInterceptor
import com.taptap.sdk.components.androidx.webview.inteceptor.RealChain
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.NativeCloseHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.OpenUserProfileDialogHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.SaveImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.ShareImageHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkCommonParamsHandler
import com.taptap.sdk.components.androidx.webview.jsbridge.handler.TapSdkEnvHandler
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.setDebounceClickListener
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.leaderboard.LeaderboardInitializeTask
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.androidx.LeaderboardFactory
import com.taptap.sdk.leaderboard.androidx.databinding.DialogFragmentLeaderboardBinding
import com.taptap.sdk.leaderboard.androidx.utils.viewModels
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderboardViewModel
import com.taptap.sdk.leaderboard.data.model.LeaderboardDialogArguments
import com.taptap.sdk.leaderboard.ui.ILeaderboardDialogFragment
import com.taptap.sdk.leaderboard.ui.Target
import com.taptap.sdk.leaderboard.ui.UiState
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AndroidxLeaderboardDialogFragment : Fragment(), ILeaderboardDialogFragment {

    /**
     * Set only when the arguments bundle holds the key written by newInstance; loadData reads it
     * in onViewCreated, so the fragment must be built through newInstance.
     */
    private lateinit var dialogArgs: LeaderboardDialogArguments
    private var progressWebViewContainer: TapSDKWebViewProgress.ProgressWebViewContainer? = null
    private lateinit var saveImageHandler: SaveImageHandler
    private lateinit var permissionLauncher: ActivityResultLauncher<String>
    private lateinit var binding: DialogFragmentLeaderboardBinding

    // ViewModel with factory
    private val viewModel: LeaderboardViewModel by viewModels {
        // The factory lambda runs when viewModel is first accessed, reading the sdkOptions held by
        // LeaderboardInitializeTask at that moment.
        LeaderboardFactory(LeaderboardInitializeTask.sdkOptions)
    }
    /**
     * Null when no LoginService is registered; getAccessTokenByLoginService then yields null and
     * the common-params handler gets no token.
     */
    private val loginService: LoginService? by ServiceManagerComponent.injectOrNull<LoginService>()

    override fun hide() {
        // Finishes the whole host activity instead of popping this fragment.
        requireActivity().finish()
    }

    /**
     * Does nothing unless target.manager is a FragmentManager; otherwise it replaces the
     * activity's root content view with this fragment under TAG.
     */
    override fun show(target: Target) {
        (target.manager as? FragmentManager)?.beginTransaction()
            ?.replace(android.R.id.content, this, TAG)
            ?.commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The key must match the one written in newInstance, or dialogArgs stays uninitialized.
        arguments?.getString("extra_com_taptap_sdk_leaderboard_androidx_leaderboard")?.let {
            dialogArgs = Json.decodeFromString<LeaderboardDialogArguments>(it)
        }

        // Runs in onCreate so saveImageHandler and its permission launcher exist before
        // configureWebviewContainer registers the handler during onViewCreated.
        initSaveImageHandler()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogFragmentLeaderboardBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs in onDestroy rather than onDestroyView, so the WebView is released only when the
        // fragment itself goes away.
        progressWebViewContainer?.cleanup()
        progressWebViewContainer?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The WebView must exist before setupObservers, which loads URLs into it, and before
        // loadData requests the URL.
        val webView = configureWebviewContainer()
        setupObservers(webView)
        loadData()
        binding.leaderboardWebClose.setDebounceClickListener {
            hide()
        }
    }

    /**
     * Built once per view: the access token and the isCheckBox flag (true only if a share callback
     * is set) are read at build time, so later login or callback changes do not reach the page.
     * The WebView uses the application context while the handlers get the fragment's context.
     */
    private fun configureWebviewContainer(): WebView {
        val webView = TapSDKWebViewFactory.create(requireContext().applicationContext)
            .applyTapSDKBasicSettings() // Apply TapSDK-specific settings
            .withDefaultWebViewClient(
                RealChain(listOf(DefaultInterceptor()))
            )
            .withDefaultWebChromeClient()
            .withCookies(
                origin = "https://www.sdk-host.example/",
                cookies = mapOf(
                    "skip_captcha" to "1"
                )
            )
            .withWebContentsDebuggingEnabled(false)
            .registerJSBridgeHandler(saveImageHandler)
            .registerJSBridgeHandler(
                ShareImageHandler(
                    "openImgShareWindow",
                    requireContext(),
                    onShareSuccess = { message ->
                        TapTapLeaderboard.shareCallback?.onShareSuccess(message)
                    },
                    onShareError = { throwable ->
                        TapTapLeaderboard.shareCallback?.onShareFailed(throwable)
                    }
                )
            )
            .registerJSBridgeHandler(
                NativeCloseHandler(
                    "showNativeClose", requireContext(),
                    onNativeClose = { visible ->
                        if (visible) {
                            // The page toggles the native close button through the showNativeClose
                            // bridge call.
                            binding.leaderboardWebClose.visible()
                        } else {
                            binding.leaderboardWebClose.gone()
                        }
                    }
                )
            )
            .registerJSBridgeHandler(
                OpenUserProfileDialogHandler(
                    "openTapUserCard", requireContext(),
                    onOpenUserProfileDialog = { openId ->
                        TapTapLeaderboard.showTapUserProfile(
                            requireActivity(),
                            openId
                        )
                    }
                )
            )
            .registerJSBridgeHandler(
                TapSdkEnvHandler(
                    "tapEnv", requireContext(), LeaderboardInitializeTask.sdkOptions,
                    isCheckBox = TapTapLeaderboard.shareCallback != null
                )
            )
            .registerJSBridgeHandler(
                TapSdkCommonParamsHandler(
                    "getCommonParams",
                    requireContext(),
                    LeaderboardInitializeTask.sdkOptions,
                    accessToken = getAccessTokenByLoginService(loginService)
                )
            )
            .build()

        // Wrap with progress bar
        progressWebViewContainer = TapSDKWebViewProgress.wrapWithProgressBar(
            context = requireContext(),
            webView = webView,
            onBackPressed = { hide() },
            enableBackButton = true
        )

        // Add to the view hierarchy
        binding.webViewContainer.addView(progressWebViewContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Returns the bare WebView rather than the progress container so setupObservers can call
        // loadUrl on it directly.
        return webView
    }

    private fun getAccessTokenByLoginService(loginService: LoginService?): String? {
        // Null if there is no login service, no current account or no token; otherwise the token
        // object is serialized to a JSON string for the page.
        val accessToken = loginService?.currentTapAccount?.sdkToken
        return accessToken?.let {
            Json.encodeToString(it)
        }
    }

    private fun initSaveImageHandler() {
        saveImageHandler = SaveImageHandler("saveImage", requireContext())
        // The launcher is created against the host activity and handed back to the handler, which
        // needs it to ask for permission before saving an image.
        permissionLauncher = saveImageHandler.createPermissionLauncher(requireActivity())
        saveImageHandler.setPermissionLauncher(permissionLauncher)
    }

    private fun loadData() {
        // The result is not returned here; it arrives through viewModel.webViewState, which
        // setupObservers collects.
        viewModel.getLeaderboardUrl(
            dialogArgs.leaderboardId,
            dialogArgs.collection
        )
    }

    private fun setupObservers(view: WebView) {
        lifecycleScope.launch {
            // Collection runs in the fragment's lifecycleScope, so it ends when the fragment is
            // destroyed rather than when its view is.
            viewModel.webViewState.collect { state ->
                if (state is UiState.Success) {
                    // Only Success states act; every Success emission loads its URL again, and
                    // other states leave the current page as it is.
                    view.loadUrl(state.data)
                }
            }
        }
    }

    companion object {

        /**
         * Used as the transaction tag in show.
         */
        private const val TAG = "com_taptap_sdk_leaderboard_androidx_leaderboard_dialog_fragment"

        /**
         * Arguments are passed as one JSON string under the same key onCreate reads, so
         * LeaderboardDialogArguments must stay serializable.
         */
        fun newInstance(arguments: LeaderboardDialogArguments) =
            AndroidxLeaderboardDialogFragment().apply {
                this.arguments = Bundle().apply {
                    putString(
                        "extra_com_taptap_sdk_leaderboard_androidx_leaderboard",
                        Json.encodeToString(arguments)
                    )
                }
            }
    }
}
