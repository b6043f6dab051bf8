package com.fenvedex.saaspass.enums;

/**
 * When an SMS is sent, either now or a day later.
 */
public enum SendSmsType {
	IMMEDIATELY, WITH_24_HOURS_DELAY
	// WITH_24_HOURS_DELAY: SMS will be sent with 24 hours delay from
	// current time
}
