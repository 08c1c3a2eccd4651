/*
 * Carries a food record through an Android Parcel and converts it into a NutritionItemLog.
 * writeToParcel writes brand, id, a measure count followed by each measure, name, and then a 0/1
 * flag with the photo after it. The Parcel constructor reads these in the same order, so a change
 * to one must be mirrored in the other. Measures and the photo write their fields inline into the
 * same parcel, so their formats are part of this one.
 */
package nutrition.parcel

import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.models.integrator.NutritionItemLog
import com.melmenex.myhealth.models.integrator.NutritionItemMeasure
import com.melmenex.myhealth.models.integrator.NutritionItemPhoto

data class FoodInfo(
    val brand: String = "",
    val id: String = "",
    val measures: List<ParcelableNutritionItemMeasure> = listOf(),
    val name: String = "",
    val photo: ParcelableNutritionItemPhoto? = null
) : Parcelable {

    /**
     * Converts each measure and the optional photo to its integrator type; a null photo stays
     * null.
     */
    fun toNutritionItemLog() = NutritionItemLog(
        brand,
        id,
        measures.map { it.toNutritionItemMeasure() },
        name,
        photo?.toNutritionItemPhoto()
    )

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        mutableListOf<ParcelableNutritionItemMeasure>().apply {
            // The count written by writeToParcel sets how many measures are read, and a count of 0
            // gives an empty list.
            repeat(parcel.readInt()) {
                // Each measure reads its fields from the shared parcel position, so it must be
                // read in place between the count and the name.
                add(ParcelableNutritionItemMeasure.createFromParcel(parcel))
            }
        },
        parcel.readString()!!,
        if (0 == parcel.readInt()) null else ParcelableNutritionItemPhoto.createFromParcel(parcel)
    )

    override fun toString() =
        "ParcelableNutritionItemLog(brand=$brand, id=$id, measures=$measures, name=$name, photo=$photo)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brand)
        parcel.writeString(id)
        parcel.writeInt(measures.size)
        measures.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(name)
        // A 0 means there is no photo, and a 1 means the photo's fields follow; the constructor
        // checks this same flag.
        if (photo == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            photo.writeToParcel(parcel, flags)
        }
    }

    /**
     * Android finds the Creator through the static CREATOR field that this named companion object
     * produces.
     */
    companion object CREATOR : Parcelable.Creator<FoodInfo> {
        override fun createFromParcel(parcel: Parcel) = FoodInfo(parcel)
        override fun newArray(size: Int): Array<FoodInfo?> = arrayOfNulls(size)
    }

}
