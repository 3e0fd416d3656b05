package com.heytap.msp.push.service;

/**
 * Stand-in for the Heytap push SDK's service for data messages from the older push service
 * versions: the same as DataMessageCallbackService.
 */
public class CompatibleDataMessageCallbackService extends DataMessageCallbackService {
}
