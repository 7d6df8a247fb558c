/*
 * Plain holder for a product's display and store data; no behavior.
 */
package com.lannotro.ftt;

class ProductInfo
{		
	public String productId;
	public String name;
	public String description;

	public String priceText;
	public int level;
	public int sortOrder;

	public String imageUrl;
};
