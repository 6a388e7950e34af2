/* Stand-in for the IGAWorks product model (com.igaworks.commerce): holds the values it was created with; toString gives them, space separated, so the purchase log shows them. */
package com.igaworks.commerce;

import java.util.Map;

public class IgawCommerceProductModel {
	private final String productId;
	private final String productName;
	private final Double price;
	private final Double discount;
	private final Integer quantity;
	private final IgawCommerce.Currency currency;
	private final IgawCommerceProductCategoryModel category;
	private final Map<String, String> extraAttrs;

	private IgawCommerceProductModel(String productId, String productName, Double price, Double discount, Integer quantity,
			IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category, Map<String, String> extraAttrs) {
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.discount = discount;
		this.quantity = quantity;
		this.currency = currency;
		this.category = category;
		this.extraAttrs = extraAttrs;
	}

	public static IgawCommerceProductModel create(String productId, String productName, Double price, Double discount, Integer quantity,
			IgawCommerce.Currency currency, IgawCommerceProductCategoryModel category, Map<String, String> extraAttrs) {
		return new IgawCommerceProductModel(productId, productName, price, discount, quantity, currency, category, extraAttrs);
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public Double getPrice() {
		return price;
	}

	public Double getDiscount() {
		return discount;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public IgawCommerce.Currency getCurrency() {
		return currency;
	}

	public IgawCommerceProductCategoryModel getCategory() {
		return category;
	}

	public Map<String, String> getExtraAttrs() {
		return extraAttrs;
	}

	@Override
	public String toString() {
		return productId + " " + productName + " " + price + " " + category + " " + discount + " " + quantity + " " + currency + " " + extraAttrs;
	}
}
