/*
 * A download result callback that ignores every result, used when saving posts.
 */
package com.ns.dailystatus.ui

import com.ns.whasappstatus.utils.ResultCallback

class SaveCallback: ResultCallback{
    override fun onResult(destinationFilePath: String, fileMimeType: String, resultCode: Int) {}
}
