/* Stand-in for the ONE store payment response (com.skplanet.dodo.pdu): plain public fields (result.code, message, txid, receipt, product[].id); toString gives them as JSON text. */
package com.skplanet.dodo.pdu;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Response {
	public Result result = new Result();

	public static class Result {
		public String code;
		public String message;
		public String txid;
		public String receipt;
		public List<Product> product = new ArrayList<Product>();
	}

	public static class Product {
		public String id;

		public Product() {
		}

		public Product(String id) {
			this.id = id;
		}
	}

	private static Object orNull(Object value) {
		return value == null ? JSONObject.NULL : value;
	}

	@Override
	public String toString() {
		try {
			JSONObject json = new JSONObject();
			if (result != null) {
				JSONObject r = new JSONObject();
				r.put("code", orNull(result.code));
				r.put("message", orNull(result.message));
				r.put("txid", orNull(result.txid));
				r.put("receipt", orNull(result.receipt));
				JSONArray products = new JSONArray();
				if (result.product != null) {
					for (Product p : result.product) {
						JSONObject pj = new JSONObject();
						pj.put("id", orNull(p == null ? null : p.id));
						products.put(pj);
					}
				}
				r.put("product", products);
				json.put("result", r);
			} else {
				json.put("result", JSONObject.NULL);
			}
			return json.toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
