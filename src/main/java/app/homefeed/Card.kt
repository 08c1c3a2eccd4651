/*
 * Defines the closed set of home-feed card shapes as data classes under one sealed parent. A
 * `when` over `Card` can therefore be exhaustive with no else branch. Each subclass carries its
 * own display strings and flags, plus the three shared members. The `type` string is stored next
 * to the subclass, and nothing here checks that the two agree. `topBackground` is the only mutable
 * member across the hierarchy.
 */
package app.homefeed

import app.logging.Notification2

sealed class Card {

    /**
     * A plain string, not tied to the subclass. Only `End` (`"end"`), `Unknown` and `Chart` (both
     * `""`) supply a default, so every other card needs an explicit value.
     */
    abstract val type: String
    /**
     * Defaults to an empty string in most cards, so several cards may share the same id.
     * BannerUpgrade, BannerSurvey, MiviRaPrompt and MiviRa have no default and
     * require it.
     */
    abstract val id: String
    /**
     * Declared `var` in each primary constructor, so it takes part in generated `equals`,
     * `hashCode` and `copy`. Reassigning it changes equality and hash codes, which matters for
     * cards already stored in hashed collections or compared by value.
     */
    abstract var topBackground: Int?

    data class Notification(
        override val id: String = "",
        val notificationItem: Notification2,
        override var topBackground: Int? = null,
        override val type: String
    ) :
        Card()

    /**
     * Carries a `NotificationItem`, where `Notification` above carries a `Notification2`; the two
     * cards hold different item types.
     */
    data class SummaryNotification(
        override val id: String = "",
        val item: NotificationItem,
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    data class Shortcuts(
        override val id: String = "",
        val items: List<HomeFeedItemShortcutsItem> = emptyList(),
        val title: String = "",
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    data class MedicationScheduler(
        override val id: String = "",
        val items: List<HomeFeedItemMedicationsItem> = emptyList(),
        val title: String = "",
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    /**
     * All nutrition values, goals and labels are kept as preformatted strings, so nothing here
     * parses or computes them. `week` is the one content field without a default and must always
     * be given. The two `show` flags default to false, so both sections start hidden unless set.
     */
    data class Summary(
        val actions: List<SummaryItem> = emptyList(),
        val actionsHeader: String = "",
        override val id: String = "",
        val nutritionCaloriesAverage: String = "",
        val nutritionCaloriesGoal: String = "",
        val nutritionCaloriesLabel: String = "",
        val nutritionCarbsAverage: String = "",
        val nutritionCarbsGoal: String = "",
        val nutritionCarbsLabel: String = "",
        val nutritionFatAverage: String = "",
        val nutritionFatGoal: String = "",
        val nutritionFatLabel: String = "",
        val nutritionHeader: String = "",
        val nutritionHeaderAverage: String = "",
        val nutritionHeaderGoal: String = "",
        val nutritionProteinAverage: String = "",
        val nutritionProteinGoal: String = "",
        val nutritionProteinLabel: String = "",
        val showActions: Boolean = false,
        val showNutrition: Boolean = false,
        val title: String = "",
        override var topBackground: Int? = null,
        override val type: String,
        val week: String
    ) : Card()

    data class Todo(
        val dueDate: String,
        override val id: String = "",
        val message: String,
        val submitLabel: String,
        val title: String,
        val todoId: String,
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    /**
     * `interviewId` and `activeQuestionId` are both required, so an interview card always points
     * at a specific question.
     */
    data class Interview(
        val activeQuestionId: String,
        val blocking: Boolean,
        val dismissLabel: String,
        override val id: String = "",

        val interviewId: String,
        val message: String,

        val name: String,
        val submitLabel: String,
        val title: String,
        override var topBackground: Int? = null,
        override val type: String

    ) : Card()

    data class BannerUpgrade(
        override val id: String,
        val message: String,
        override var topBackground: Int? = null,

        override val type: String
    ) : Card()

    data class BannerSurvey(
        val profileId: String,
        override val id: String,
        val message: String,
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    /**
     * Every parameter has a default, so `Chart()` builds with no arguments: an empty title, a
     * white icon background, icon 0 and a visible icon. `value`/`unit` and `value2`/`unit2` form
     * two nullable value slots. `background` is separate from the shared `topBackground`.
     */
    data class Chart(
        val addButtonVisible: Boolean = false,
        val background: Int? = null,
        val belowValuePromptText: String? = null,
        val chartType: String = "",
        val chevronVisible: Boolean = false,
        val iconBackgroundColor: String = "#ffffff",
        val icon: Int = 0,
        val iconVisible: Boolean = true,

        override val id: String = "",
        val isCustomFeelingEntry: Boolean = false,
        val isCustomMedicationEntry: Boolean = false,
        val label: String? = null,
        val mainPromptText: String? = null,
        val timestamp: String? = null,
        val title: String = "",
        override var topBackground: Int? = null,

        override val type: String = "",
        val unit: String? = null,
        val unit2: String? = null,
        val value: String? = null,
        val value2: String? = null
    ) : Card()

    data class MiviRaPrompt(
        override val id: String,

        val message: String,
        val submitLabel: String,
        val title: String,
        override var topBackground: Int? = null,
        override val type: String

    ) : Card()

    /**
     * Unlike `MiviRaPrompt`, this card also requires a `goalId`.
     */
    data class MiviRa(
        val goalId: String,
        override val id: String,

        val message: String,
        val submitLabel: String,
        val title: String,
        override var topBackground: Int? = null,
        override val type: String

    ) : Card()

    data class DevicePrompt(
        val dismissLabel: String,
        override val id: String = "",
        val message: String,
        val submitLabel: String,
        val title: String,
        override var topBackground: Int? = null,
        override val type: String
    ) : Card()

    /**
     * The only card whose `type` defaults to a fixed literal, so `End(message = ...)` needs
     * nothing else.
     */
    data class End(
        override val id: String = "",
        val message: String,
        override var topBackground: Int? = null,
        override val type: String = "end"
    ) : Card()

    /**
     * Holds only the shared members, each defaulted, so `Unknown()` builds an empty card.
     */
    data class Unknown(
        override val id: String = "",
        override var topBackground: Int? = null,
        override val type: String = ""
    ) : Card()

    /**
     * Empty here; it gives a receiver for extension members that are called on `Card` itself.
     */
    companion object
}
