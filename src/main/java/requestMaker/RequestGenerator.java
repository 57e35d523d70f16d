/*
 * Builds the JSON bodies for the PAYMENT, ITEMRS and CKHEADER data requests. Each body holds a
 * three-name columns array in the given order, plus the from and to strings passed through
 * unchanged.
 */
package requestMaker;

import org.json.JSONObject;

/**
 * Builds each dataset's request body: its columns and the from/to window.
 */
public class RequestGenerator {

	public String createRequestForPAYMENT(String from, String to) {
		return create(from, to, "BUSINESS_DATE", "TENDER", "AMOUNT");
	}

	public String createRequestForITEMRS(String from, String to) {
		return create(from, to, "BUSINESS_DATE", "ITEM", "QTY");
	}

	public String createRequestForCKHEADER(String from, String to) {
		return create(from, to, "BUSINESS_DATE", "TABLE_NO", "TOTAL");
	}

	private String create(String from, String to, String... columns) {
		return new JSONObject().put("columns", columns).put("from", from).put("to", to).toString();
	}
}
