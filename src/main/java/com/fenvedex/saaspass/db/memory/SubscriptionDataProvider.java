/*
 * Declares an empty interface with no methods.
 */
package com.fenvedex.saaspass.db.memory;

public interface SubscriptionDataProvider {
}
