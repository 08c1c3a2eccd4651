/*
 * Describes a food photo with an optional high-resolution string, an optional user-uploaded flag
 * and a thumb string, and converts it to a NutritionItemPhoto. The parcel holds highres, then a
 * presence int with the flag as a second int, then thumb.
 */
package nutrition.parcel

import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.models.integrator.NutritionItemPhoto

data class ParcelableNutritionItemPhoto(
    val highres: String? = null,
    val isUserUploaded: Boolean? = null,
    val thumb: String = ""
) : Parcelable {

    fun toNutritionItemPhoto() = NutritionItemPhoto(highres, isUserUploaded, thumb)

    /**
     * highres may come back as null, while thumb is asserted non-null. For isUserUploaded, a first
     * int of 0 gives null; otherwise a nonzero second int means true, so 1 then 0 reads back as
     * false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readString()!!
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(highres)
        // presence marker first, then the value itself
        if (isUserUploaded == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            // The Boolean is stored as an int, 1 for true and 0 for false.
            parcel.writeInt(if (isUserUploaded) 1 else 0)
        }
        parcel.writeString(thumb)

    }

    companion object CREATOR : Parcelable.Creator<ParcelableNutritionItemPhoto> {
        override fun createFromParcel(parcel: Parcel) = ParcelableNutritionItemPhoto(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ParcelableNutritionItemPhoto?>(size)
    }

}
