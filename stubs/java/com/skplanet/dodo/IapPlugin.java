/* Stand-in for the ONE store payment SDK (com.skplanet.dodo): sendPaymentRequest answers on the main looper, by default UNPAID (result code "9100", payment cancelled). Only test code may switch the private static paid flag (by reflection); then it answers "0000" with a fresh txid, a Base64 receipt of "txid|appId|pid|bpInfo" and the requested product id. Logs with tag OneStore. */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class IapPlugin {
	private static final String TAG = "OneStore";
	private static boolean paid = false;
	private static final AtomicInteger counter = new AtomicInteger();

	private final String mode;

	public static abstract class AbsRequestCallback {
		public abstract void onError(String reqid, String errcode, String errmsg);

		protected abstract void onResponse(Response response);
	}

	private IapPlugin(String mode) {
		this.mode = mode;
	}

	public static IapPlugin getPlugin(Context context, String mode) {
		Log.i(TAG, "getPlugin " + mode);
		return new IapPlugin(mode);
	}

	public String sendPaymentRequest(final AbsRequestCallback callback, final PaymentParams params) {
		final int n = counter.incrementAndGet();
		final String reqid = "REQ" + System.currentTimeMillis() + "_" + n;
		final boolean answerPaid = paid;
		Log.i(TAG, "sendPaymentRequest " + reqid + " " + mode + " " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Response response = answerPaid ? paidResponse(params, n) : unpaidResponse();
				Log.i(TAG, "onResponse " + reqid + " " + response);
				callback.onResponse(response);
			}
		});
		return reqid;
	}

	private static Response unpaidResponse() {
		Response response = new Response();
		response.result.code = "9100";
		response.result.message = "결제가 취소되었습니다";
		return response;
	}

	private static Response paidResponse(PaymentParams params, int n) {
		Response response = new Response();
		String txid = "TX" + System.currentTimeMillis() + "_" + n;
		String receiptText = txid + "|" + params.getAppId() + "|" + params.getPid() + "|" + params.getBpInfo();
		response.result.code = "0000";
		response.result.message = "성공";
		response.result.txid = txid;
		response.result.receipt = Base64.encodeToString(receiptText.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		response.result.product.add(new Response.Product(params.getPid()));
		return response;
	}
}
