// Stand-in for the TapTap SDK web view component's "save image" bridge handler (outside code): the
// page hands a base64 image (or data: URL), which goes into the picture gallery; below Android 10 the
// storage permission is asked for first.
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.taptap.sdk.components.androidx.webview.jsbridge.JSBridgeHandler

class SaveImageHandler(name: String, context: Context) : JSBridgeHandler(name, context) {
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    private var pending: ByteArray? = null

    fun createPermissionLauncher(activity: ComponentActivity): ActivityResultLauncher<String> =
        activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            pending?.let { if (granted) saveToGallery(context, it) }
            pending = null
        }

    fun setPermissionLauncher(launcher: ActivityResultLauncher<String>) {
        permissionLauncher = launcher
    }

    override fun handle(data: String?): String {
        val image = decodeImage(data)
        val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT < 29 &&
            ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
        ) {
            pending = image
            onMainThread { permissionLauncher?.launch(permission) }
            return "pending"
        }
        return saveToGallery(context, image).toString()
    }

    companion object {
        fun decodeImage(data: String?): ByteArray = Base64.decode(data.orEmpty().substringAfter(","), Base64.DEFAULT)

        fun saveToGallery(context: Context, image: ByteArray): Uri {
            val bitmap = requireNotNull(BitmapFactory.decodeByteArray(image, 0, image.size)) { "not an image" }
            val uri = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "leaderboard", null)
            return Uri.parse(requireNotNull(uri) { "the gallery refused the image" })
        }
    }
}
