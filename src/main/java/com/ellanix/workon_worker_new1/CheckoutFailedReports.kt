/*
 * Suspending wrapper that hands failed-report checkout entirely to Engine.
 */
package com.ellanix.workon_worker_new1

import com.ellanix.Engine

suspend fun checkoutFailedReports(){
    Engine.checkoutFailedReports()
}
