/*
 * Builds the SDK's JFConfig from a Base64-encoded JSON string saved in shared preferences under
 * "FendaraKey". A lazily created singleton holds the result. getConfig returns null until init has
 * parsed a stored value, and it stays null when the preference is empty.
 */
package com.fendara.sdk.util;

import android.content.Context;
import android.util.Base64;

import com.fendara.sdk.platform.JFConfig;
import com.fendara.sdk.platform.FendaRaApi;
import com.fendara.sdk.platform.FendaRaPlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class JFConfigUtil{
	 static JFConfigUtil instance;
	 private JFConfig config;

	public static JFConfigUtil getInstance()
	{
		if (instance == null){
			instance = new JFConfigUtil();
		}
		return instance;
	}
	
	public static JFConfig getConfig(){
		return getInstance().config;
	}
	public void init(Context context){
		// The parameter is already declared as a Context, so this test fails only for null, which
		// is rejected with IllegalArgumentException.
		if (!(context instanceof Context)){
			throw new IllegalArgumentException("初始化系统配置模块，必须传入Context类型初始化参数.");
		}
		initConfig(context);
	}
	
	private void initConfig(Context context) {
		String data=SharedPreferenceUtil.getPrefString(context, "FendaraKey", "");
		if (data.equals("")){
			return;
		}
		
		byte[] bt = Base64.decode(data,Base64.DEFAULT);
        JSONObject obj;
		try {
			obj = new JSONObject(new String(bt));
			// config is assigned before any field is read. A missing required key (read with
			// getString, getBoolean or getInt) therefore throws partway through, logs the error
			// and leaves a partly filled config.
			config=new JFConfig();
			// A slash is appended to each base URL. Keys read with optString give "" when absent,
			// so, for example, a missing testAdvUrl becomes "/".
			config.setTestAccUrl(obj.getString("testAccUrl")+"/");
			config.setFendaraAccUrl(obj.getString("fendaraAccUrl")+"/");
			config.setTestPayUrl(obj.getString("testPayUrl")+"/");
			config.setFendaraPayUrl(obj.getString("fendaraPayUrl")+"/");
			config.setTestLogUrl(obj.getString("testLogUrl")+"/");
			config.setFendaraLogUrl(obj.getString("fendaraLogUrl")+"/");
			config.setTestAdvUrl(obj.optString("testAdvUrl")+"/");
			config.setFendaraAdvUrl(obj.optString("fendaraAdvUrl")+"/");
			config.setJoyfunseed(obj.optString("joyfunseed"));
			config.setWebSiteUrl(obj.getString("webSiteUrl"));
			config.setForumUrl(obj.getString("forumUrl"));
			config.setShowwebsite(obj.getBoolean("showwebsite"));
			config.setShowforum(obj.getBoolean("showforum"));
			config.setShowrcd(obj.getBoolean("showrcd"));
			config.setShowLogo(obj.getBoolean("showLogo"));
			config.setForceBindAcc(obj.getBoolean("forceBindAcc"));
			config.setGameName(obj.getString("gameName"));
			config.setCompanyName(obj.getString("companyName"));
			config.setSupportEmail(obj.getString("supportEmail"));
			config.setFloatInitX(obj.getInt("floatInitX"));
			config.setFloatInitY(obj.getInt("floatInitY"));
			config.setGoogleKey(obj.getString("googleKey"));
			config.setGoogleClientId(obj.optString("googleClientId"));
			config.setFacebookAppID(obj.getString("facebookAppID"));
			config.setTwitterKey(obj.getString("twitterKey"));
			config.setTwitterSecret(obj.getString("twitterSecret"));
			config.setAppsFlyerKey(obj.getString("appsFlyerKey"));
			// optInt yields 0 when hideIconSec is absent.
			config.setHideIconSec(obj.optInt("hideIconSec"));
			config.setH5url(obj.optString("h5url"));
			config.setMoreGameUrl(obj.optString("moreGameUrl"));
			config.setShareUrl(obj.optString("shareUrl"));
			config.setAcid(obj.optString("acId"));
			config.setAhu(obj.optString("ahu"));
			config.setAwu(obj.optString("awu"));
			config.setAmu(obj.optString("amu"));
			// When acId is non-empty and equals FendaRaApi.channelId, e.g. both "7", the channel
			// values ahu, awu and amu replace h5url, webSiteUrl and moreGameUrl. Here awu is read
			// with getString, so in this branch a missing awu throws.
			if(obj.optString("acId")!=null && !obj.optString("acId").equals("")&&FendaRaApi.channelId.equals(obj.optString("acId"))){
				config.setH5url(obj.optString("ahu"));
				config.setWebSiteUrl(obj.getString("awu"));
				config.setMoreGameUrl(obj.optString("amu"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			FendaRaPlatform.Log(context, "fendara.cfg error");
		}

		

	}
	
	 public static void main(String[] args){
		 JFConfigUtil.getInstance();
	 }

}
