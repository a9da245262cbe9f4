/*
 * Only groups the Code enum; the class itself holds no state and no methods.
 */
package com.aldemex.velraro.billing;

/**
 * The market's answer to a billing request.
 */
public class BillingResponse {

	/**
	 * In the order of the market's response codes: 0 the request went through, 1 the buyer
	 * cancelled it.
	 */
	public enum Code {
		RESULT_OK,
		RESULT_USER_CANCELED
	}

}
