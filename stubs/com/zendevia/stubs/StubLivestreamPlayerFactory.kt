// Stand-in for the SDK's LivestreamPlayerFactory (which livestream players the app can build).
package com.zendevia.stubs

import com.zendevia.livestream.LivestreamPlayerFactory

class StubLivestreamPlayerFactory(
    override var isSingleHostSupported: Boolean = true,
    override var isMultiHostSupported: Boolean = true,
) : LivestreamPlayerFactory
