/*
 * Wraps only an event name, which Analytic reports unchanged.
 */
package am.mister.misteram.data.analytic

class UserEvent(val eventName: String)
