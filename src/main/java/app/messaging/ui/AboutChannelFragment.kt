/*
 * Shows a channel's name in a header, a localized title and a vertical list of the channel's
 * members. Callers build it with newInstance, which converts each Member to the private
 * ParcelableMember and stores the list and name in the fragment arguments. onCreate reads them
 * back into the members and channelName fields. onViewCreated then binds the header and attaches
 * MembersAdapter, which reads members directly. View lookups go through getters that search the
 * current view on each access and yield null when there is no view or the type does not match.
 */
package app.messaging.ui

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melmenex.myhealth.ui.base.ImagePickerFragment
import com.melmenex.myhealth.ui.widgets.BetterTextView
import com.melmenex.myhealth.ui.widgets.HeaderView

class AboutChannelFragment : ImagePickerFragment() {

    /**
     * Stays empty until onCreate finds a NAME argument; a stored null name also becomes empty.
     */
    private var channelName: String = ""

    /**
     * Replaced wholesale in onCreate; the adapter keeps no copy and reads this list on every count
     * and bind.
     */
    private var members: ArrayList<Member> = arrayListOf()

    /**
     * Looked up on every access rather than cached, so it is null before onCreateView or after the
     * view is gone. A view of another type with this id gives null instead of throwing.
     */
    private val membersView: RecyclerView?
        @Suppress("TooGenericExceptionCaught")
        get() = try {
            view?.findViewById(com.centivo.participant.R.id.aboutFragmentMembers)
        } catch (e: ClassCastException) {
            null
        }

    private val titleView: BetterTextView?
        @Suppress("TooGenericExceptionCaught")
        get() = try {
            view?.findViewById(com.centivo.participant.R.id.aboutFragmentTitle)
        } catch (e: ClassCastException) {
            null
        }

    /**
     * Overrides the base class's header so the channel name can be bound; the lookup behaves like
     * the other view getters.
     */
    override val headerView: HeaderView?
        @Suppress("TooGenericExceptionCaught")
        get() = try {
            view?.findViewById(com.centivo.participant.R.id.aboutFragmentHeader)
        } catch (e: ClassCastException) {
            null
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The header is bound only while a host activity is available; otherwise it keeps its
        // current content.
        hostActivity?.also {
            headerView?.bind(it, channelName)
        }

        titleView?.text = localize(com.centivo.participant.R.string.inThisConversation)

        // The adapter is attached after onCreate has filled members, so the first layout already
        // sees the whole list.
        membersView?.apply {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = MembersAdapter()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments both fields keep their defaults, giving an empty list and a blank
        // header name.
        arguments?.let {
            if (it.containsKey(MEMBERS)) {
                // A present key whose list reads as null yields an empty member list; entries are
                // converted back to Member in stored order.
                members = ArrayList((it.getParcelableArrayList<ParcelableMember>(MEMBERS)
                    ?: arrayListOf<ParcelableMember>()).map { parcelableMember -> parcelableMember.toMember() })
            }
            if (it.containsKey(NAME)) {
                channelName = it.getString(NAME) ?: ""
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.centivo.participant.R.layout.messaging_about_channel_fragment, container, false)
    }

    /**
     * An inner class, so it reads the fragment's current members field rather than a snapshot.
     */
    inner class MembersAdapter : RecyclerView.Adapter<MemberViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                com.centivo.participant.R.layout.message_participant,
                parent,
                false
            )
            return MemberViewHolder(view)
        }

        override fun getItemCount(): Int {
            return members.size
        }

        override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {

            // getOrNull means a position outside the list leaves the holder unchanged instead of
            // throwing.
            members.getOrNull(position)?.let {
                holder.setItem(it)
            }
        }
    }

    companion object {

        private const val MEMBERS = "com.melmenex.myhealth.tests.messaging.members"

        private const val NAME = "com.melmenex.myhealth.tests.messaging.name"

        /**
         * Members are mapped into a new list of ParcelableMember because Member itself is not
         * Parcelable; later changes to the passed list are not seen.
         */
        fun newInstance(name: String, members: ArrayList<Member>) =
            AboutChannelFragment().apply {
                arguments = Bundle().apply {
                    putString(NAME, name)
                    putParcelableArrayList(MEMBERS, ArrayList(members.map { ParcelableMember.fromMember(it) }))
                }
            }
    }

    /**
     * Carries a Member's three strings through a Bundle; writeToParcel's field order must match
     * the read order in createFromParcel.
     */
    private data class ParcelableMember(val name: String, val initials: String, val photo: String) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(name)
            out.writeString(initials)
            out.writeString(photo)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<ParcelableMember?> = object : Parcelable.Creator<ParcelableMember?> {

                // Reads the three strings in the order writeToParcel wrote them; a null string
                // throws at the non-null assertion.
                override fun createFromParcel(parcel: Parcel): ParcelableMember {
                    return ParcelableMember(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<ParcelableMember?> {
                    return arrayOfNulls(size)
                }
            }

            fun fromMember(member: Member): ParcelableMember {
                return ParcelableMember(member.name, member.initials, member.photo)
            }
        }

        fun toMember(): Member {
            return Member(name, initials, photo)
        }
    }
}
