/*
 * Stores is_subscribe_to_topic as true once the subscription task succeeds; a failed task leaves
 * the stored flag unchanged.
 */
package com.ns.whasappstatus.activity

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.ns.whasappstatus.utils.PreferenceHelper

internal object TopicSubscribeListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            PreferenceHelper.putBoolean("is_subscribe_to_topic", true)
        }
    }

}
