/*
 * Carries one serving option, made of its nutrients, quantity, unit and optional weight, through a
 * Parcel and converts it to a NutritionItemMeasure. The format is the nested NutrientValues, then
 * the quantity and unit, then a 0/1 flag, with the weight written only when the flag is 1.
 * FoodInfo writes and reads a list of these inline.
 */
package nutrition.parcel

import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.models.integrator.NutritionItemMeasure

data class ParcelableNutritionItemMeasure(
    val nutrients: NutrientValues,
    val servingQty: Double,
    val servingUnit: String,
    val servingWeight: Double?
) : Parcelable {

    fun toNutritionItemMeasure() = NutritionItemMeasure(
        nutrients.toNutritionNutrients(),
        servingQty,
        servingUnit,
        servingWeight
    )

    /**
     * The flag decides whether a weight double follows: 0 gives null and reads nothing more.
     */
    constructor(parcel: Parcel) : this(
        NutrientValues.createFromParcel(parcel),
        parcel.readDouble(),
        parcel.readString()!!,
        if (0 == parcel.readInt()) null else parcel.readDouble()
    )

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        nutrients.writeToParcel(parcel, flags)
        parcel.writeDouble(servingQty)
        parcel.writeString(servingUnit)
        // For a servingWeight of 150.0 this writes 1 and then 150.0; for null it writes only 0.
        if (servingWeight == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeDouble(servingWeight)
        }
    }

    companion object CREATOR : Parcelable.Creator<ParcelableNutritionItemMeasure> {
        override fun createFromParcel(parcel: Parcel) = ParcelableNutritionItemMeasure(parcel)
        override fun newArray(size: Int) = arrayOfNulls<ParcelableNutritionItemMeasure?>(size)
    }

}
