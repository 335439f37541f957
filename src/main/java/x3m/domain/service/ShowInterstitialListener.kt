package x3m.domain.service

/**
 * Outcome of showing one interstitial.
 */
interface ShowInterstitialListener {
    fun onSuccess()
    fun onError()
}
