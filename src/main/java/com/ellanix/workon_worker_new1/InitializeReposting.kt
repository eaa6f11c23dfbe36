/*
 * Suspending wrapper that hands reposting setup entirely to Engine.
 */
package com.ellanix.workon_worker_new1

import com.ellanix.Engine

suspend fun initializeReposting(){
    Engine.initializeReposting()
}
