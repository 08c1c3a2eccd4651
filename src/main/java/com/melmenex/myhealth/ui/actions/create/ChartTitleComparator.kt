/*
 * Orders chart map entries by chart title with compareValues, so null titles sort before non-null
 * ones.
 */
package com.melmenex.myhealth.ui.actions.create

import com.melmenex.myhealth.models.showboat.Chart

class ChartTitleComparator: Comparator<Map.Entry<String, Chart>> {

	override fun compare(one: Map.Entry<String, Chart>, two: Map.Entry<String, Chart>): Int {
		val first = one.value.title
		val second = two.value.title
		return compareValues(first, second)
	}

}
