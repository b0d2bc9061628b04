package com.meldelix.payments;

/**
 * Holds the billing service that was constructed last.
 */
public class BillingContext {

	private static BillingService billingService;

	public static void setBillingService(BillingService service) {
		billingService = service;
	}
}
