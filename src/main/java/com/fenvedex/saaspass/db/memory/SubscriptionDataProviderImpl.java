/*
 * Declares an empty class that does not implement SubscriptionDataProvider.
 */
package com.fenvedex.saaspass.db.memory;

public class SubscriptionDataProviderImpl {
}
