/*
 * Holds the latest navigation request and broadcasts it to registered listeners. navigate stamps a
 * request with the current time, stores it as current and then notifies listeners. A listener
 * added later gets the pending request at once, until clearCurrent drops it. Requests implement
 * Parcelable by writing their fields in a fixed order that the nested creator reads back.
 */
package navigation

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.util.formatDateTime
import app.time.DateFormat
import org.threeten.bp.LocalDateTime

class Navigator {

    private var listeners = ArrayList<NavigationListener>()
    var current: NavigationRequest? = null
        private set

    private fun notifyListeners(request: NavigationRequest) {
        // Iterating over a copy lets listeners add or remove listeners during dispatch without a
        // ConcurrentModificationException.
        val clonedListeners = ArrayList(listeners)
        clonedListeners.forEach {
            // If a listener calls clearCurrent during dispatch, the listeners after it are
            // skipped.
            if (current !=null ) {
                it.onNavigatorRequest(request)
            }
        }
    }

    fun addListener(listener: NavigationListener) {
        listeners.add(listener)
        //If we are listening, and we already have a request waiting for us.  Get informed!
        current?.let { listener.onNavigatorRequest(it) }
    }

    fun clearCurrent() {
        current = null
    }

    fun removeListener(listener: NavigationListener) {
        listeners.remove(listener)
    }

    fun navigate(
        target: NavigationTarget,
        id: String? = null,
        secondaryId: String? = null,
        extras: Bundle? = null
    ) {
        // The timestamp is the local time at the call, formatted with the ServerDatetime pattern.
        current = NavigationRequest(
            target,
            id,
            LocalDateTime.now().formatDateTime(DateFormat.ServerDatetime),
            secondaryId,
            extras
        )
        notifyListeners(current!!)
    }

    data class NavigationRequest(
        val target: NavigationTarget,
        val id: String?,
        val timestamp: String,
        val secondaryId: String?,
        val extras: Bundle?
    ) : Parcelable {

        companion object {
            @JvmField
            @Suppress("unused")
            val CREATOR: Parcelable.Creator<NavigationRequest> = NavigationRequestCreator()
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The write order here must match the read order in createFromParcel; the target is stored
         * by its enum name.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(target.name)
            out.writeString(id)
            out.writeString(timestamp)
            out.writeString(secondaryId)
            out.writeBundle(extras)
        }

        class NavigationRequestCreator : Parcelable.Creator<NavigationRequest> {

            override fun createFromParcel(parcel: Parcel): NavigationRequest {
                return NavigationRequest(
                    enumValueOf(parcel.readString() as String),
                    parcel.readString(),
                    parcel.readString() as String,
                    parcel.readString(),
                    parcel.readBundle() //Could maybe be smarter here
                )
            }

            override fun newArray(size: Int): Array<NavigationRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

    interface NavigationListener {
        fun onNavigatorRequest(request: NavigationRequest)
    }

    enum class NavigationTarget {
        Actions,
        AddDevice,
        Appointments,
        SynoDor,
        Challenges,
        ConnectedDevices,
        DorreZa,
        Journal,
        Learning,
        Medications,
        MessagingBroadcasts,
        MessagingChannel,
        Notifications,
        Nutrition,
        TestResults,
        Todos
    }
}
