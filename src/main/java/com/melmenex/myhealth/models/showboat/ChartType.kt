/*
 * Gathers chart type names as string constants in one namespace, each equal to its own identifier,
 * so Steps is "Steps". Code can compare an incoming type string against these names or branch on
 * them.
 */
package com.melmenex.myhealth.models.showboat

class ChartType {
    /**
     * The members live in the companion object, so they are read as ChartType.Steps without
     * creating a ChartType instance.
     */
    companion object {
        /**
         * const val makes each name a compile-time constant that is inlined where it is used and
         * can serve as a when branch label.
         */
        const val ActionAble = "ActionAble"
        const val ActionScaleValue = "ActionScaleValue"
        const val ActionValue = "ActionValue"
        const val ActiveEnergyBurned = "ActiveEnergyBurned"
        const val ActiveTime = "ActiveTime"
        const val AirQualityIndex = "AirQualityIndex"
        const val BloodGlucose = "BloodGlucose"
        const val BodyFatPercentage = "BodyFatPercentage"
        const val BodyMass = "BodyMass"
        const val BodyMassLean = "BodyMassLean"
        const val BodyMassIndex = "BodyMassIndex"
        const val BloodPressure = "BloodPressure"
        const val BodyTemperature = "BodyTemperature"
        const val Distance = "Distance"
        const val FeelingRating = "FeelingRating"
        const val FluActivity = "FluActivity"
        const val Height = "Height"
        const val Medication = "Medication"
        const val Mindfulness = "Mindfulness"
        const val OxygenSaturation  = "OxygenSaturation"
        const val PeakFlow = "PeakFlow"
        const val PollenGrassIndex = "PollenGrassIndex"
        const val PollenRagweedIndex  = "PollenRagweedIndex"
        const val PollenTreeIndex  = "PollenTreeIndex"
        const val Pulse = "Pulse"
        const val SleepAnalysis = "SleepAnalysis"
        const val Steps = "Steps"
        const val Vo2Max = "Vo2Max"
        const val WaistCircumference = "WaistCircumference"
        const val WaterIntake = "WaterIntake"
    }
}
