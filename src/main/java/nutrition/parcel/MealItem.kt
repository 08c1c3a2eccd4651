/*
 * Combines a food record, its nutrient values and a serving size into one Parcelable and converts
 * the whole to a NutritionMealItem. writeToParcel first hands off to FoodInfo and NutrientValues,
 * then appends the serving quantity and unit. The Parcel constructor reads back in that same order
 * through each nested CREATOR.
 */
package nutrition.parcel

import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.models.integrator.NutritionMealItem

data class MealItem(
    val item: FoodInfo = FoodInfo(),
    val nutrients: NutrientValues = NutrientValues(),
    val servingQty: Double = 1.0,
    val servingUnit: String = ""
) : Parcelable {

    fun toNutritionMealItem() = NutritionMealItem(
        item.toNutritionItemLog(),
        nutrients.toNutritionNutrients(),
        servingQty,
        servingUnit
    )

    /**
     * Nested objects are read one after another from one parcel, so a format mismatch in any of
     * them shifts every later field, including servingQty and servingUnit.
     */
    constructor(parcel: Parcel) : this(
        FoodInfo.createFromParcel(parcel),
        NutrientValues.createFromParcel(parcel),
        parcel.readDouble(),
        parcel.readString()!!
    )

    override fun toString() =
        "ParcelableNutritionMealItem(item=$item, nutrients=$nutrients, servingQty=$servingQty, servingUnit=$servingUnit)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        item.writeToParcel(parcel, flags)
        nutrients.writeToParcel(parcel, flags)
        parcel.writeDouble(servingQty)
        parcel.writeString(servingUnit)
    }

    companion object CREATOR : Parcelable.Creator<MealItem> {
        override fun createFromParcel(parcel: Parcel) = MealItem(parcel)
        override fun newArray(size: Int): Array<MealItem?> = arrayOfNulls(size)
    }

}
