/*
 * Wraps HomeFeedTimeseries as a HomeFeedLog entry; apart from entryData every property has a
 * default, with entryType set to TIMESERIES.
 */
package com.melmenex.myhealth.models.showboat

class HomeFeedLogTimeseries(
    val entryData: HomeFeedTimeseries,
    override val entryId: String = "",
    override val entryTime: String = "",
    override val entryType: String = HomeFeedLogType.TIMESERIES,
    override val individualId: String = "",
    override val lastModifiedTime: String = "",
    override val priority: Int = 0,
    override val visible: Boolean = true
) : HomeFeedLog()
