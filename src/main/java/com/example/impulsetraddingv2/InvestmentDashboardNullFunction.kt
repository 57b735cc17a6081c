/*
 * A function object that ignores its argument and returns null for any item.
 */
package com.example.impulsetraddingv2

object InvestmentDashboardNullFunction : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
