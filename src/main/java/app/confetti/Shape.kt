/*
 * Enumerates the two confetti particle shapes, rectangle and circle.
 */
package app.confetti

enum class Shape {
    RECT,
    CIRCLE
}
