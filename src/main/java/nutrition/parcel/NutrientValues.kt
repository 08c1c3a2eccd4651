/*
 * Holds ten nutrient amounts as doubles, each defaulting to 0.0, and converts them by position
 * into a NutritionNutrients. The parcel format is just the ten doubles in declaration order, with
 * no header or flags. writeToParcel and the Parcel constructor must therefore list the fields in
 * exactly the same order. MealItem and ParcelableNutritionItemMeasure embed this format inline in
 * their own parcels.
 */
package nutrition.parcel

import android.os.Parcel
import android.os.Parcelable
import com.melmenex.myhealth.models.integrator.NutritionNutrients

data class NutrientValues(
    val calories: Double = 0.0,
    val cholesterol: Double = 0.0,
    val dietaryFiber: Double = 0.0,
    val potassium: Double = 0.0,
    val protein: Double = 0.0,
    val saturatedFat: Double = 0.0,
    val sodium: Double = 0.0,
    val sugars: Double = 0.0,
    val totalCarbohydrate: Double = 0.0,
    val totalFat: Double = 0.0
) : Parcelable {

    /**
     * Arguments are passed by position, and all of them are Double, so reordering them here would
     * still compile but would swap values.
     */
    fun toNutritionNutrients() = NutritionNutrients(
        calories,
        cholesterol,
        dietaryFiber,
        potassium,
        protein,
        saturatedFat,
        sodium,
        sugars,
        totalCarbohydrate,
        totalFat
    )

    /**
     * Reads the ten doubles in the order writeToParcel writes them: the first becomes calories and
     * the tenth becomes totalFat.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble()
    )

    override fun toString() =
        "ParcelableNutritionNutrients(calories=$calories, cholesterol=$cholesterol, dietaryFiber=$dietaryFiber" +
            ", potassium=$potassium, protein=$protein, saturatedFat=$saturatedFat, sodium=$sodium, sugars=$sugars" +
            ", totalCarbohydrate=$totalCarbohydrate, totalFat=$totalFat)"

    override fun describeContents(): Int = 0

    /**
     * Always writes exactly ten doubles whatever the values, so the space this takes in an
     * enclosing parcel is fixed.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(calories)
        parcel.writeDouble(cholesterol)
        parcel.writeDouble(dietaryFiber)
        parcel.writeDouble(potassium)
        parcel.writeDouble(protein)
        parcel.writeDouble(saturatedFat)
        parcel.writeDouble(sodium)
        parcel.writeDouble(sugars)
        parcel.writeDouble(totalCarbohydrate)
        parcel.writeDouble(totalFat)
    }

    companion object CREATOR : Parcelable.Creator<NutrientValues> {
        override fun createFromParcel(parcel: Parcel) = NutrientValues(parcel)
        /**
         * Returns an array of nulls of the requested size.
         */
        override fun newArray(size: Int) = arrayOfNulls<NutrientValues?>(size)
    }

}
