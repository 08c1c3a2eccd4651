/*
 * Models six kinds of in-app notification as subclasses of one sealed base, each carrying the
 * shared id, type and dismissed state plus its own display strings and visibility flags. Every
 * subclass keeps its data in private constructor properties, exposes them through explicit get/is
 * methods, and lets some of them change through set methods. Each subclass defines its own equals,
 * hashCode and toString over all of its constructor fields. Because several of those fields are
 * mutable, equality and hash codes can change after construction, which matters wherever instances
 * are compared or kept in hashed collections.
 */
package app.logging

import navigation.Navigator

/**
 * Sealed, so every direct subclass is one of the six nested classes here, and a `when` over a
 * Notification2 can be exhaustive without an else branch.
 */
sealed class Notification2{

    /**
     * Empty, but because it exists, extension functions can be declared on Notification2.Companion
     * and called as Notification2.someFunction().
     */
    companion object {}

    /**
     * Each subclass fills id and type straight from a constructor argument; type is a
     * caller-supplied string and is not derived from which subclass the instance is.
     */
    abstract val id: String
    abstract val type: String
    /**
     * Each subclass backs this with a private `dismissed` var that nothing in these classes
     * reassigns, so the value passed at construction is the one callers always read.
     */
    abstract val isDismissed: Boolean

    /**
     * Holds appointment details alongside a generic message and labels; the message text, its bold
     * parts and the two visibility flags can be changed after construction, the rest cannot.
     */
    class AppointmentNotification(
        override val id: String,
        private val appointmentId: String,
        override val type: String,
        private val timestamp: String,

        private val genericMessage: String,
        private val seeDetailsLabel: String,
        private val dismissLabel: String,

        private var message: String = "",
        private var boldMessageParts: List<String>? = null,
        private var dismissed: Boolean = false,

        private var specificsVisible: Boolean = true,
        private var genericsVisible: Boolean = false
    ) : Notification2() {
        /**
         * Reads the private `dismissed` field, which equals and hashCode also use through this
         * getter, so both see the same value.
         */
        override val isDismissed: Boolean
            get() = dismissed
        /**
         * The getters are ordinary Kotlin functions, not properties, so Kotlin callers must write
         * getAppointmentId() rather than property syntax; synthetic property access only applies
         * to Java classes.
         */
        fun getAppointmentId(): String {
            return appointmentId
        }
        /**
         * Returns null when no bold parts were given, which is the constructor default; callers
         * must handle null separately from an empty list.
         */
        fun getBoldMessageParts(): List<String>? {
            return boldMessageParts
        }
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getGenericMessage(): String {
            return genericMessage
        }
        /**
         * specificsVisible (default true) and genericsVisible (default false) are separate flags;
         * setting one never changes the other, so both can be true or both false unless callers
         * keep them in step.
         */
        fun isGenericsVisible(): Boolean {
            return genericsVisible
        }
        fun getMessage(): String {
            return message
        }
        fun getSeeDetailsLabel(): String {
            return seeDetailsLabel
        }
        fun isSpecificsVisible(): Boolean {
            return specificsVisible
        }
        fun getTimestamp(): String {
            return timestamp
        }
        /**
         * Every setter here changes a field that equals and hashCode read, so mutating an instance
         * already stored in a HashSet or used as a HashMap key leaves it in the wrong bucket and
         * later lookups fail.
         */
        fun setBoldMessageParts(boldMessageParts: List<String>?) {
            this.boldMessageParts = boldMessageParts
        }
        fun setGenericsVisible(genericsVisible: Boolean) {
            this.genericsVisible = genericsVisible
        }
        fun setMessage(message: String) {
            this.message = message
        }
        fun setSpecificsVisible(specificsVisible: Boolean) {
            this.specificsVisible = specificsVisible
        }
        /**
         * Compares all twelve constructor fields. The `is` check means an instance of another
         * subclass is never equal, even with the same id; since the nested classes are final, the
         * check is symmetric.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AppointmentNotification) return false
            if (id != other.id) return false
            if (appointmentId != other.appointmentId) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (genericMessage != other.genericMessage) return false
            if (seeDetailsLabel != other.seeDetailsLabel) return false
            if (dismissLabel != other.dismissLabel) return false
            if (message != other.message) return false
            // List equality is element-wise, so two distinct lists with the same strings match,
            // but null never equals an empty list.
            if (boldMessageParts != other.boldMessageParts) return false
            if (isDismissed != other.isDismissed) return false
            if (specificsVisible != other.specificsVisible) return false
            return genericsVisible == other.genericsVisible
        }
        /**
         * Folds each field in with the 31 multiplier, in the same order equals compares them. For
         * example, if id is "a" (hash 97) and appointmentId is "b" (hash 98), result is 31*97+98 =
         * 3105 after this step; Int arithmetic wraps silently on overflow.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + appointmentId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + genericMessage.hashCode()
            result = 31 * result + seeDetailsLabel.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            result = 31 * result + message.hashCode()
            // A null list contributes 0, while an empty list contributes 1 under the List hashCode
            // contract, so null and empty also hash differently.
            result = 31 * result + (boldMessageParts?.hashCode() ?: 0)
            // Booleans contribute 1 or 0. Two instances differing only in genericsVisible, the
            // last field, get hashes exactly 1 apart.
            result = 31 * result + (if (isDismissed) 1 else 0)
            result = 31 * result + (if (specificsVisible) 1 else 0)
            result = 31 * result + (if (genericsVisible) 1 else 0)
            return result
        }
        /**
         * The prefix is "Appointment", not the class name, and every field is printed, including
         * the labels and visibility flags.
         */
        override fun toString(): String {
            return "Appointment(id=$id, appointmentId=$appointmentId, type=$type, timestamp=$timestamp, genericMessage=$genericMessage, seeDetailsLabel=$seeDetailsLabel, dismissLabel=$dismissLabel, message=$message, boldMessageParts=$boldMessageParts, dismissed=$isDismissed, specificsVisible=$specificsVisible, genericsVisible=$genericsVisible)"
        }
    }

    /**
     * Every parameter has a default, so GenericNotification() builds an instance with empty
     * strings, a null detailsTarget and dismissed false.
     */
    class GenericNotification(
        override val id: String = "",
        override val type: String = "",
        private val timestamp: String = "",
        private val title: String = "",
        private val message: String = "",
        private val dismissLabel: String = "",
        private val seeDetailsLabel: String = "",
        private val detailsTarget: Navigator.NavigationTarget? = null,
        private var dismissed: Boolean = false,
    ) : Notification2() {
        /**
         * This class has no setters and dismissed is never reassigned, so its equality and hash
         * code cannot change after construction.
         */
        override val isDismissed: Boolean
            get() = dismissed

        /**
         * Null when no target was supplied; callers must check before navigating.
         */
        fun getDetailsTarget(): Navigator.NavigationTarget? {
            return detailsTarget
        }
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getMessage(): String {
            return message
        }
        fun getSeeDetailsLabel(): String {
            return seeDetailsLabel
        }
        fun getTimestamp(): String {
            return timestamp
        }
        fun getTitle(): String {
            return title
        }
        /**
         * The `is` check keeps it from ever matching other subclasses, even one with the same id
         * and type.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GenericNotification) return false
            if (id != other.id) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (title != other.title) return false
            if (message != other.message) return false
            if (dismissLabel != other.dismissLabel) return false
            if (seeDetailsLabel != other.seeDetailsLabel) return false
            // Uses Navigator.NavigationTarget's own equals, so whether two targets match depends
            // on how that type defines equality.
            if (detailsTarget != other.detailsTarget) return false
            return isDismissed == other.isDismissed
        }
        /**
         * Every field is a val except dismissed, which is never reassigned, so the hash computed
         * here stays the same for the object's whole life.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + message.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            result = 31 * result + seeDetailsLabel.hashCode()
            // A null detailsTarget contributes 0 at this step.
            result = 31 * result + (detailsTarget?.hashCode() ?: 0)
            result = 31 * result + (if (isDismissed) 1 else 0)
            return result
        }
        /**
         * Prints with the prefix "Generic", including detailsTarget's own toString or "null".
         */
        override fun toString(): String {
            return "Generic(id=$id, type=$type, timestamp=$timestamp, title=$title, message=$message, dismissLabel=$dismissLabel, seeDetailsLabel=$seeDetailsLabel, detailsTarget=$detailsTarget, dismissed=$isDismissed)"
        }
    }

    /**
     * Has no defaults, so every field, dismissed included, must be passed explicitly.
     */
    class CarePlanNotification(
        override val id: String,
        private val carePlanId: String,
        private val carePlanName: String,
        private val message: String,
        override val type: String,
        private val timestamp: String,
        private var dismissLabel: String,
        private var viewLabel: String,
        private var dismissed: Boolean,
    ) : Notification2() {
        /**
         * dismissLabel and viewLabel are declared var, but nothing in this class reassigns them,
         * so like dismissed they keep their constructor values.
         */
        override val isDismissed: Boolean
            get() = dismissed

        fun getCarePlanId(): String {
            return carePlanId
        }
        fun getCarePlanName(): String {
            return carePlanName
        }
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getMessage(): String {
            return message
        }
        fun getTimestamp(): String {
            return timestamp
        }
        fun getViewLabel(): String {
            return viewLabel
        }
        /**
         * Compares all nine fields; timestamp is compared as text, so the same moment written in
         * two different formats counts as unequal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CarePlanNotification) return false
            if (id != other.id) return false
            if (carePlanId != other.carePlanId) return false
            if (carePlanName != other.carePlanName) return false
            if (message != other.message) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (dismissLabel != other.dismissLabel) return false
            if (viewLabel != other.viewLabel) return false
            return isDismissed == other.isDismissed
        }
        /**
         * Same 31-multiplier fold in the same field order as equals; the only boolean, dismissed,
         * adds 1 or 0 last.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + carePlanId.hashCode()
            result = 31 * result + carePlanName.hashCode()
            result = 31 * result + message.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            result = 31 * result + viewLabel.hashCode()
            result = 31 * result + (if (isDismissed) 1 else 0)
            return result
        }
        /**
         * Prints with the prefix "CarePlan".
         */
        override fun toString(): String {
            return "CarePlan(id=$id, carePlanId=$carePlanId, carePlanName=$carePlanName, message=$message, type=$type, timestamp=$timestamp, dismissLabel=$dismissLabel, viewLabel=$viewLabel, dismissed=$isDismissed)"
        }
    }

    class TodoNotification(
        override val id: String,
        private val todoId: String,
        override val type: String,
        private val timestamp: String,

        private val genericTitle: String,
        private val genericMessage: String,
        private val dismissLabel: String,

        private var seeDetailsLabel: String,
        private var message: String = "",
        private var todoText: String = "",
        private var dismissed: Boolean = false,

        private var specificsVisible: Boolean = true,
        private var genericsVisible: Boolean = false,

    ) : Notification2() {
        override val isDismissed: Boolean
            get() = dismissed
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getGenericMessage(): String {
            return genericMessage
        }
        fun getGenericTitle(): String {
            return genericTitle
        }
        fun isGenericsVisible(): Boolean {
            return genericsVisible
        }
        fun getMessage(): String {
            return message
        }
        fun getSeeDetailsLabel(): String {
            return seeDetailsLabel
        }
        fun isSpecificsVisible(): Boolean {
            return specificsVisible
        }
        fun getTimestamp(): String {
            return timestamp
        }
        fun getTodoId(): String {
            return todoId
        }
        /**
         * Empty string by default until setTodoText is called.
         */
        fun getTodoText(): String {
            return todoText
        }
        /**
         * As in the other classes, the two visibility flags are independent, and changing either
         * alters equals and hashCode.
         */
        fun setGenericsVisible(genericsVisible: Boolean) {
            this.genericsVisible = genericsVisible
        }
        fun setSpecificsVisible(specificsVisible: Boolean) {
            this.specificsVisible = specificsVisible
        }
        fun setTodoText(todoText: String) {
            this.todoText = todoText
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is TodoNotification) return false

            if (id != other.id) return false
            if (todoId != other.todoId) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (genericTitle != other.genericTitle) return false
            if (genericMessage != other.genericMessage) return false
            if (dismissLabel != other.dismissLabel) return false
            if (seeDetailsLabel != other.seeDetailsLabel) return false
            if (message != other.message) return false
            if (todoText != other.todoText) return false
            if (isDismissed != other.isDismissed) return false
            if (specificsVisible != other.specificsVisible) return false
            return genericsVisible == other.genericsVisible
        }
        /**
         * The last three steps add 1 or 0 for dismissed, specificsVisible and genericsVisible;
         * flipping specificsVisible alone changes the hash by 31.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + todoId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + genericTitle.hashCode()
            result = 31 * result + genericMessage.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            result = 31 * result + seeDetailsLabel.hashCode()
            result = 31 * result + message.hashCode()
            result = 31 * result + todoText.hashCode()
            result = 31 * result + (if (isDismissed) 1 else 0)
            result = 31 * result + (if (specificsVisible) 1 else 0)
            result = 31 * result + (if (genericsVisible) 1 else 0)
            return result
        }
        override fun toString(): String {
            return "Todo(id=$id, todoId=$todoId, type=$type, timestamp=$timestamp, genericTitle=$genericTitle, genericMessage=$genericMessage, dismissLabel=$dismissLabel, seeDetailsLabel=$seeDetailsLabel, message=$message, todoText=$todoText, dismissed=$isDismissed, specificsVisible=$specificsVisible, genericsVisible=$genericsVisible)"
        }
    }

    /**
     * Holds an article reference, a generic title and message, and article details (image, title,
     * description) that default to empty and can be set later, plus viewed and three visibility
     * flags.
     */
    class ArticleNotification(
        override val id: String,
        private val articleId: String,
        override val type: String,
        private val timestamp: String,

        private val genericTitle: String,
        private val genericMessage: String,
        private var dismissLabel: String,

        private var viewLabel: String,
        private var image: String = "",
        private var title: String = "",
        private var description: String = "",

        private var viewed: Boolean = false,
        private var dismissed: Boolean = false,

        private var thumbnailVisible: Boolean = true,
        private var specificsVisible: Boolean = true,
        private var genericsVisible: Boolean = false
    ) : Notification2() {
        /**
         * dismissed has no setter, while viewed does; the two flags are separate and neither
         * changes the other.
         */
        override val isDismissed: Boolean
            get() = dismissed
        fun getArticleId(): String {
            return articleId
        }
        fun getDescription(): String {
            return description
        }
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getGenericMessage(): String {
            return genericMessage
        }
        fun getGenericTitle(): String {
            return genericTitle
        }
        /**
         * image is a plain string that defaults to empty; this class does nothing to load or check
         * it.
         */
        fun getImage(): String {
            return image
        }
        fun isSpecificsVisible(): Boolean {
            return specificsVisible
        }
        fun isThumbnailVisible(): Boolean {
            return thumbnailVisible
        }
        fun getTimestamp(): String {
            return timestamp
        }
        fun getTitle(): String {
            return title
        }
        fun getViewLabel(): String {
            return viewLabel
        }
        /**
         * False until setViewed(true) is called; this class never sets it on its own.
         */
        fun isViewed(): Boolean {
            return viewed
        }
        fun setDescription(description: String) {
            this.description = description
        }
        fun setGenericsVisible(genericsVisible: Boolean) {
            this.genericsVisible = genericsVisible
        }
        fun setImage(image: String) {
            this.image = image
        }
        fun setSpecificsVisible(specificsVisible: Boolean) {
            this.specificsVisible = specificsVisible
        }
        /**
         * thumbnailVisible defaults to true and is independent of specificsVisible and
         * genericsVisible.
         */
        fun setThumbnailVisible(thumbnailVisible: Boolean) {
            this.thumbnailVisible = thumbnailVisible
        }
        fun setTitle(title: String) {
            this.title = title
        }
        fun setViewLabel(viewLabel: String) {
            this.viewLabel = viewLabel
        }
        fun setViewed(viewed: Boolean) {
            this.viewed = viewed
        }
        /**
         * Compares all sixteen fields, so setting a title, description, image, viewed or any flag
         * changes the result of equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ArticleNotification) return false
            if (id != other.id) return false
            if (articleId != other.articleId) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (genericTitle != other.genericTitle) return false
            if (genericMessage != other.genericMessage) return false
            if (dismissLabel != other.dismissLabel) return false
            if (viewLabel != other.viewLabel) return false
            if (image != other.image) return false
            if (title != other.title) return false
            if (description != other.description) return false
            if (viewed != other.viewed) return false
            if (isDismissed != other.isDismissed) return false
            if (thumbnailVisible != other.thumbnailVisible) return false
            if (specificsVisible != other.specificsVisible) return false
            return genericsVisible == other.genericsVisible
        }
        /**
         * Fields fold in equals order, so the position of each flag sets its weight.
         * thumbnailVisible is third from last, so flipping it alone shifts the hash by 31*31 =
         * 961.
         */
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + articleId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + genericTitle.hashCode()
            result = 31 * result + genericMessage.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            result = 31 * result + viewLabel.hashCode()
            result = 31 * result + image.hashCode()
            result = 31 * result + title.hashCode()
            result = 31 * result + description.hashCode()
            result = 31 * result + (if (viewed) 1 else 0)
            result = 31 * result + (if (isDismissed) 1 else 0)
            result = 31 * result + (if (thumbnailVisible) 1 else 0)
            result = 31 * result + (if (specificsVisible) 1 else 0)
            result = 31 * result + (if (genericsVisible) 1 else 0)
            return result
        }
        /**
         * Prints with the prefix "Article" and includes the viewed flag alongside dismissed.
         */
        override fun toString(): String {
            return "Article(id=$id, articleId=$articleId, type=$type, timestamp=$timestamp, genericTitle=$genericTitle, genericMessage=$genericMessage, dismissLabel=$dismissLabel, viewLabel=$viewLabel, image=$image, title=$title, description=$description, viewed=$viewed, dismissed=$isDismissed, thumbnailVisible=$thumbnailVisible, specificsVisible=$specificsVisible, genericsVisible=$genericsVisible)"
        }
    }

    /**
     * Holds an action reference with generic text and labels; categoryIcon, message and actionText
     * start as null and can be set later, and categoryVisible starts true.
     */
    class ActionNotification(
        override val id: String,
        private val actionId: String,
        override val type: String,
        private val timestamp: String,

        private val genericTitle: String,
        private val genericMessage: String,
        private var seeDetailsLabel: String,
        private var dismissLabel: String,

        private var categoryIcon: Int? = null,
        private var message: String? = null,
        private var actionText: String? = null,

        private var dismissed: Boolean = false,
        private var categoryVisible: Boolean = true,
        private var specificsVisible: Boolean = true,
        private var genericsVisible: Boolean = false
    ) : Notification2() {
        override val isDismissed: Boolean
            get() = dismissed
        fun getActionId(): String {
            return actionId
        }
        fun getActionText(): String? {
            return actionText
        }
        /**
         * A nullable Int; null means no value was set.
         */
        fun getCategoryIcon(): Int? {
            return categoryIcon
        }
        fun isCategoryVisible(): Boolean {
            return categoryVisible
        }
        fun getDismissLabel(): String {
            return dismissLabel
        }
        fun getGenericMessage(): String {
            return genericMessage
        }
        fun getGenericTitle(): String {
            return genericTitle
        }
        fun isGenericsVisible(): Boolean {
            return genericsVisible
        }
        /**
         * Unlike the other subclasses, message here is nullable and defaults to null, not an empty
         * string.
         */
        fun getMessage(): String? {
            return message
        }
        fun getSeeDetailsLabel(): String {
            return seeDetailsLabel
        }
        fun isSpecificsVisible(): Boolean {
            return specificsVisible
        }
        fun getTimestamp(): String {
            return timestamp
        }
        fun setActionText(actionText: String?) {
            this.actionText = actionText
        }
        fun setCategoryIcon(categoryIcon: Int?) {
            this.categoryIcon = categoryIcon
        }
        fun setCategoryVisible(categoryVisible: Boolean) {
            this.categoryVisible = categoryVisible
        }
        fun setGenericsVisible(genericsVisible: Boolean) {
            this.genericsVisible = genericsVisible
        }
        /**
         * Accepts null, which puts the field back in its default state.
         */
        fun setMessage(message: String?) {
            this.message = message
        }
        fun setSpecificsVisible(specificsVisible: Boolean) {
            this.specificsVisible = specificsVisible
        }
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ActionNotification) return false
            if (id != other.id) return false
            if (actionId != other.actionId) return false
            if (type != other.type) return false
            if (timestamp != other.timestamp) return false
            if (genericTitle != other.genericTitle) return false
            if (genericMessage != other.genericMessage) return false
            if (seeDetailsLabel != other.seeDetailsLabel) return false
            if (dismissLabel != other.dismissLabel) return false
            // Nullable fields compare with ==, so null equals only null; a categoryIcon of 0 is
            // not equal to a null one.
            if (categoryIcon != other.categoryIcon) return false
            if (message != other.message) return false
            if (actionText != other.actionText) return false
            if (isDismissed != other.isDismissed) return false
            if (categoryVisible != other.categoryVisible) return false
            if (specificsVisible != other.specificsVisible) return false
            return genericsVisible == other.genericsVisible
        }
        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + actionId.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + timestamp.hashCode()
            result = 31 * result + genericTitle.hashCode()
            result = 31 * result + genericMessage.hashCode()
            result = 31 * result + seeDetailsLabel.hashCode()
            result = 31 * result + dismissLabel.hashCode()
            // Null contributes 0 here, and so does an icon of 0, since Int 0 hashes to 0; equals
            // still tells them apart, so only the hashes collide.
            result = 31 * result + (categoryIcon?.hashCode() ?: 0)
            result = 31 * result + (message?.hashCode() ?: 0)
            result = 31 * result + (actionText?.hashCode() ?: 0)
            result = 31 * result + (if (isDismissed) 1 else 0)
            result = 31 * result + (if (categoryVisible) 1 else 0)
            result = 31 * result + (if (specificsVisible) 1 else 0)
            result = 31 * result + (if (genericsVisible) 1 else 0)
            return result
        }
        /**
         * Prints with the prefix "Action"; null fields appear as the text "null".
         */
        override fun toString(): String {
            return "Action(id=$id, actionId=$actionId, type=$type, timestamp=$timestamp, genericTitle=$genericTitle, genericMessage=$genericMessage, seeDetailsLabel=$seeDetailsLabel, dismissLabel=$dismissLabel, categoryIcon=$categoryIcon, message=$message, actionText=$actionText, dismissed=$isDismissed, categoryVisible=$categoryVisible, specificsVisible=$specificsVisible, genericsVisible=$genericsVisible)"
        }
    }

}
