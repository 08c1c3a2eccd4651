package app.device

import android.content.Context
import javax.inject.Provider

/** Builds a new DeviceInfo from its providers on every get(). */
class DeviceInfo_Factory(private val context: Provider<Context>) : Provider<DeviceInfo> {
    override fun get() = DeviceInfo(context.get())

    companion object {
        @JvmStatic
        fun create(context: Provider<Context>) = DeviceInfo_Factory(context)
    }
}
