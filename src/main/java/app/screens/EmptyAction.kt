/*
 * Shared do-nothing callback for APIs that require a () -> Unit.
 */
package app.screens

object EmptyAction : () -> Unit {
    override fun invoke() {
    }
}
