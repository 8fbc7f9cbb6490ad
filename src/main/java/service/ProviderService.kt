/*
 * ProviderServiceHolder implements the empty ProviderService interface; its constructor is
 * private, so instances come only through the companion object, a PrefsBase handed that
 * constructor.
 */
package service

import android.content.Context
import com.miberen.mapapp.PrefsBase

/**
 * The service of a map layer provider.
 */
interface ProviderService

/**
 * Holds the app's one [ProviderService].
 */
class ProviderServiceHolder private constructor(ctx: Context) : ProviderService {
    companion object : PrefsBase<ProviderServiceHolder>(::ProviderServiceHolder)
}
