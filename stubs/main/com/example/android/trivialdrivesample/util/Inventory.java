/*
 * Stand-in for the Play billing helper's inventory (Inventory of Google's in-app billing sample,
 * which no package registry serves): the purchases the user owns, by product.
 */
package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchaseMap.values());
	}
}
