package com.gardetor.pgmp2sdk.AsyncTask;

import com.syvonia.androidLibs.AndroidConstants;
import com.syvonia.androidLibs.SubAsyncTaskObj;
import com.gardetor.pgmp2sdk.Pgmp2Sdk;
import com.smile.mudong.google.R;

import org.json.simple.JSONObject;

/**
 * One platform API call: POSTs {"appno","appdata","netdata"} to pgmp/api/&lt;apiName&gt; and yields the
 * server's answer text from execute().get(...) ("-3" for a non-200 answer, null when not sent).
 */
public class ClientApiAsyncTask extends SubAsyncTaskObj {
	public ClientApiAsyncTask(String apiName, String appdata, String netdata) {
		super(AndroidConstants.AsyncTask_SEND_POST_BODY,
				Pgmp2Sdk.getInstance().getCurCtx().getString(R.string.pgmp_server_url) + "pgmp/api/" + apiName,
				Pgmp2Sdk.getInstance().getConnectTimeout(), null, body(appdata, netdata));
	}

	@SuppressWarnings("unchecked")
	private static String body(String appdata, String netdata) {
		JSONObject json = new JSONObject();
		json.put("appno", Pgmp2Sdk.getInstance().getAppInfoVO().getAppno());
		json.put("appdata", appdata);
		json.put("netdata", netdata);
		return json.toJSONString();
	}

	@Override
	protected String doInBackground(Void... params) {
		super.doInBackground(params);
		return callBackResponseData;
	}
}
