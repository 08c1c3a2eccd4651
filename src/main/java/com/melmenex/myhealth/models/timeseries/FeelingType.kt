/*
 * Maps each of five feeling levels to a Double through serverValue, spaced 5.0 apart from Great at
 * 10.0 down to Awful at -10.0, with Okay at 0.0.
 */
package com.melmenex.myhealth.models.timeseries

enum class FeelingType {
    Great {
        override fun serverValue() = 10.0
    },
    Good {
        override fun serverValue() = 5.0
    },
    Okay {
        override fun serverValue() = 0.0
    },
    Poor {
        override fun serverValue() = -5.0
    },
    Awful {
        override fun serverValue() = -10.0
    };

    abstract fun serverValue(): Double
}
