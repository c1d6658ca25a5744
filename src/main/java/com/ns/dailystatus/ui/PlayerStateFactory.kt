/*
 * Supplies a new PlayerState(0, 0L, false) on each call and can be passed directly to lazy().
 */
package com.ns.dailystatus.ui

import com.ns.whasappstatus.gallery.PlayerState

internal object PlayerStateFactory : Function0<PlayerState> {
    override fun invoke(): PlayerState {
        return PlayerState(0, 0L, false)
    }
}
