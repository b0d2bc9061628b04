// Stand-in for Amazon's in-app purchasing SDK, which is not served here.
package com.amazon.device.iap.model;

import java.util.Date;

/**
 * Unlike Amazon's Receipt, this stub has no cancel date or isCanceled.
 */
public final class Receipt
{
	private final String receiptId;
	private final String sku;
	private final ProductType productType;
	private final Date purchaseDate;

	public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate)
	{
		this.receiptId = receiptId;
		this.sku = sku;
		this.productType = productType;
		this.purchaseDate = purchaseDate;
	}

	public String getReceiptId()
	{
		return receiptId;
	}

	public String getSku()
	{
		return sku;
	}

	public ProductType getProductType()
	{
		return productType;
	}

	public Date getPurchaseDate()
	{
		return purchaseDate;
	}
}
