/*
 * Turns a per-item key lambda into an index-based function through items[index].
 */
package com.example.impulsetraddingv2

class InvestmentDashboardKeyFunction(
    private val key: (Any) -> Any,
    private val items: List<Map<String, Any?>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
