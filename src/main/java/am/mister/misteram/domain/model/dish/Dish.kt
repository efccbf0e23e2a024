/*
 * Every field may be null; AnalyticTest sends a dish with all five null.
 */
package am.mister.misteram.domain.model.dish

data class Dish(
    val id: Int?,
    val name: String?,
    val categoryId: Int?,
    val price: Double?,
    val promoPrice: Double?
)
