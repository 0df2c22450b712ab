package com.example.nexusrfid.data.mock

/**
 * Fixed sample data: the product catalogue the simulator reads and the search dialog lists.
 */
object MockDataSource {
    val products: List<ProductListItem> = listOf(
        ProductListItem("101.20.30451", "Camisa Oxford", "Azul", "02", "M", "E28011700000020F5A3B1C01"),
        ProductListItem("101.20.30451", "Camisa Oxford", "Branco", "01", "G", "E28011700000020F5A3B1C02"),
        ProductListItem("214.05.11820", "Calça Sarja", "Preto", "03", "42", "E28011700000020F5A3B1C03"),
        ProductListItem("214.05.11820", "Calça Sarja", "Bege", "07", "40", "E28011700000020F5A3B1C04"),
        ProductListItem("330.11.50002", "Jaqueta Jeans", "Azul", "02", "P", "E28011700000020F5A3B1C05"),
        ProductListItem("412.30.00917", "Tênis Casual", "Branco", "01", "39", "E28011700000020F5A3B1C06")
    )
}
