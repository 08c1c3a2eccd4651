/*
 * Lists string constants that name quick-add icons, including five feeling levels from awful to
 * great and body measures such as BMI, body fat and waist.
 */
package com.melmenex.myhealth.models.showboat

class QuickAddIcon {
    /**
     * The class has no members of its own, and each key is a compile-time constant in the
     * companion object. Callers use them as QuickAddIcon.BMI, and the value is inlined wherever it
     * is used.
     */
    companion object {
        const val ACTIVE_CLOCK = "activeClock"
        const val BMI = "bmi"
        const val BODY_FAT = "bodyFat"
        const val BP = "bp"
        const val BREATH = "breath"
        const val DISTANCE = "distance"
        const val DROP = "drop"
        const val FEELING_AWFUL = "feelingAwful"
        const val FEELING_GOOD = "feelingGood"
        const val FEELING_GREAT = "feelingGreat"
        const val FEELING_OKAY = "feelingOkay"
        const val FEELING_POOR = "feelingPoor"
        const val FLAME = "flame"
        const val FLOWER = "flower"
        const val GENERIC = "generic"
        const val GERM = "germ"
        const val GLASS = "glass"
        const val GRASS = "grass"
        const val HEIGHT = "height"
        const val LEAN_BODY = "leanBody"
        const val LUNGS = "lungs"
        const val MOON = "moon"
        const val OXYGEN = "oxygen"
        const val PINWHEEL = "pinwheel"
        const val POLLEN = "pollen"
        const val PULSE = "pulse"
        const val RAGWEED = "ragweed"
        const val SCALE = "scale"
        const val SHOE = "shoe"
        const val SMILE = "smile"
        const val THERMOMETER = "thermometer"
        const val WAIST = "waist"
    }
}
