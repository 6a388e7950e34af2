/* Stand-in for the IGAWorks product category (com.igaworks.commerce): holds the category text; toString gives it. */
package com.igaworks.commerce;

public class IgawCommerceProductCategoryModel {
	private final String category;

	private IgawCommerceProductCategoryModel(String category) {
		this.category = category;
	}

	public static IgawCommerceProductCategoryModel create(String category) {
		return new IgawCommerceProductCategoryModel(category);
	}

	public String getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return String.valueOf(category);
	}
}
