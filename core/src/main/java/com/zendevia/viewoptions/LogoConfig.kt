package com.zendevia.viewoptions

/**
 * How the host shows the channel logo on videos and livestreams. The feed asks the server for the
 * `logo` of each element only when it is shown.
 */
data class LogoConfig(val showLogo: Boolean = false)
