/* Stand-in for the ONE store payment request parameters (com.skplanet.dodo.helper): holds the app id, product id and BP info given to its Builder. */
package com.skplanet.dodo.helper;

public class PaymentParams {
	private final String appId;
	private final String pid;
	private final String bpInfo;

	private PaymentParams(Builder b) {
		this.appId = b.appId;
		this.pid = b.pid;
		this.bpInfo = b.bpInfo;
	}

	public String getAppId() {
		return appId;
	}

	public String getPid() {
		return pid;
	}

	public String getBpInfo() {
		return bpInfo;
	}

	@Override
	public String toString() {
		return "PaymentParams(appId=" + appId + ", pid=" + pid + ", bpInfo=" + bpInfo + ")";
	}

	public static class Builder {
		private final String appId;
		private final String pid;
		private String bpInfo = null;

		public Builder(String appId, String pid) {
			this.appId = appId;
			this.pid = pid;
		}

		public Builder addBpInfo(String bpInfo) {
			this.bpInfo = bpInfo;
			return this;
		}

		public PaymentParams build() {
			return new PaymentParams(this);
		}
	}
}
