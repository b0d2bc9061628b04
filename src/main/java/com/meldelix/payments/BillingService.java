package com.meldelix.payments;

import android.content.Intent;

/**
 * What Unity's scripts call on a store's billing service. Every answer goes back to the game object
 * that the service was built for.
 */
public interface BillingService {

	boolean bindService();

	void unbindService();

	void getItemSkus(String payload);

	void purchase(String payload);

	void getPurchases(String payload);

	void consume(String payload);

	boolean handleActivity(int requestCode, int resultCode, Intent data);
}
