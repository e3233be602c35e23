/*
 * Declares no methods, so any class can implement it as it stands.
 */
package com.fendara.sdk.listener;

public interface FendaRaResultCallback {
}
