// Stand-in for the inventory of the Play in-app billing helper (IabHelper.queryInventory): the
// purchases the store account owns, by SKU.
package com.telriria.RealtimeTracker.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	private final Map<String, WalletPurchase> purchases = new LinkedHashMap<String, WalletPurchase>();

	Inventory(List<WalletPurchase> owned) {
		for (WalletPurchase purchase : owned) {
			purchases.put(purchase.getSku(), purchase);
		}
	}

	/** The owned purchase of this SKU, or null. */
	public WalletPurchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public List<WalletPurchase> getAllPurchases() {
		return new ArrayList<WalletPurchase>(purchases.values());
	}
}
