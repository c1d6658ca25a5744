package com.ns.whasappstatus.utils

import android.widget.Toast
import com.ns.whasappstatus.activity.ConfigActivity
import com.whazappstatus.mage.R
import java.io.File
import kotlin.concurrent.thread
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * filePath is the full path, file name included, that the downloaded body is written to.
 */
class StatusDownloadCallback(private val mimeType: String, private val filePath: String, private val activity: ConfigActivity, private val resultCallback: ResultCallback, private val requestCode: Int) :
    Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {

        val body = response?.body()
        // A null body and a non-2xx status both take the error branch.
        if (body != null && response!!.isSuccessful) {
            // Saving runs off the UI thread; the result is reported back on it
            thread {
                // Image types get a watermarked copy; if that save returns false, the raw bytes
                // are written instead.
                if (mimeType.startsWith("image", true)) {
                    if (!CommonUtils.saveWatermarkedImageFrom(
                            body,
                            filePath ,
                            activity
                        )
                    ) {

                        CommonUtils.writeResponseToFile(body, filePath ,
                            activity)
                    }
                } else {
                    CommonUtils.writeResponseToFile(body, filePath ,
                        activity)
                }

                // Runs after either write, so the file exists before the gallery is updated.
                CommonUtils.updateGalleryVisibility(filePath ,
                    activity)

                // The result is posted back to the UI thread because listeners may touch views. A
                // write that failed left no file, and is reported as an error.
                activity.runOnUiThread{

                    if (File(filePath).exists()) {
                        resultCallback.onResult(filePath , mimeType, requestCode)
                    } else {
                        activity.dismissProgress()
                        Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_LONG).show()
                    }
                }
            }
        } else {
            activity.dismissProgress()
            Toast.makeText(activity, activity.getString(R.string.general_error), Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody?>?, t: Throwable?) {
        activity.dismissProgress()
        Toast.makeText(activity, t?.message ?: activity.getString(R.string.general_error), Toast.LENGTH_LONG).show()
    }
}
