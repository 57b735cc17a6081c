/*
 * Adapts a per-item content-type lambda into an index-based function that looks up items[index]
 * first.
 */
package com.example.impulsetraddingv2

class InvestmentDashboardContentTypeFunction(
    private val contentType: (Map<String, Any?>) -> Any?,
    private val items: List<Map<String, Any?>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
