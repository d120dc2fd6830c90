/*
 * Keep the declaration order, which follows the server codes 0, 1 and 2.
 */
package com.syvitia.sdk.payment.service;

/**
 * The game server's delivery state of a submitted purchase (its codes 0, 1, 2).
 */
public enum IGGPaymentDeliveryState {
    REQUEST_ACK,
    PROCESSING,
    DELIVERED
}
