/*
 * Gives the host game one static entry point for SDK setup, login and logout, role and payment
 * reporting, user-center and notice UI, sharing, custom events, and Activity result, permission
 * and lifecycle callbacks. Because the facade holds nothing, any required call order and any
 * shared state live in JallaRenSDKImp's single instance, which every method reaches through
 * instance().
 */
package com.jallaren.sdk;

import android.app.Activity;
import android.content.Intent;

import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenSDKListener;
import com.jallaren.interfaces.JallaRenShareCallBack;

import org.json.JSONObject;

/**
 * Static facade with no state of its own. Each method forwards its arguments unchanged to the
 * JallaRenSDKImp singleton, so all behavior lives there.
 */
public class JallaRenSDK {

	/**
	 * Every method here returns void, so no result comes back from these calls directly; init is
	 * the only call that passes in a JallaRenSDKListener, and fbShare takes its own
	 * JallaRenShareCallBack.
	 */
	public static void init(Activity activity, JallaRenSDKListener listener){
		JallaRenSDKImp.instance().initImp(activity,listener);
	}
	
	public static void login(){
		JallaRenSDKImp.instance().loginImp();
	}

	public static void logout(){
		JallaRenSDKImp.instance().logoutImp();
	}
	
	/**
	 * Arguments keep their order when forwarded, with roleCreateTime first; roleVip is a String
	 * and extensionData a JSONObject, both passed through as given.
	 */
	public static void uploadRoleCreate(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName,String roleVip,JSONObject extensionData){
		JallaRenSDKImp.instance().uploadRoleCreateImp(roleCreateTime, roleId, roleLevel,  roleName, serverId, serverName,roleVip,extensionData);
	}
	
	/**
	 * Unlike the create report, the login report also carries rolePower and roleParty.
	 */
	public static void uploadRoleLogin(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName,String rolePower,String roleVip,String roleParty,JSONObject extensionData){
		JallaRenSDKImp.instance().uploadRoleLoginImp(roleCreateTime, roleId, roleLevel,  roleName, serverId, serverName,rolePower,roleVip,roleParty,extensionData);
	}

	/**
	 * Both ShuShu setters pass the JSONObject through untouched; the facade neither copies nor
	 * checks it.
	 */
	public static void setShuShuPublicData(JSONObject data){
		JallaRenSDKImp.instance().setShuShuPublicDataImp(data);
	}

	public static void setShuShuUserData(JSONObject data) {
		JallaRenSDKImp.instance().setShuShuUserDataImp(data);
	}

	/**
	 * The level-up report carries rolePower but, unlike the create and login reports, takes no
	 * roleVip.
	 */
	public static void uploadRoleLevelUp(String roleCreateTime, String roleId, String roleLevel, String roleName, String serverId, String serverName,String rolePower,JSONObject extensionData){
		JallaRenSDKImp.instance().uploadRoleLevelUpImp(roleCreateTime, roleId, roleLevel,  roleName, serverId, serverName,rolePower,extensionData);
	}

	/**
	 * All twelve pay arguments, including amount and currency, are Strings; no parsing or
	 * formatting happens here.
	 */
	public static void pay(String productName, String productId, String amount, String productDesc, String productNumber, String extension, String roleId, String roleName, String roleLevel, String serverId, String serverName, String currency){
		JallaRenSDKImp.instance().payImp(productName, productId, amount, productDesc, productNumber, extension, roleId, roleName, roleLevel, serverId, serverName, currency);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data){
		JallaRenSDKImp.instance().onActivityResultImp(requestCode,resultCode,data);
	}

	/**
	 * openUserCenter takes an Activity while showUserCenter and hideUserCenter do not;
	 * showNoticeView maps to showNoticeImp.
	 */
	public static void openUserCenter(Activity activity,String extra){ JallaRenSDKImp.instance().openUserCenterImp(activity,extra);}
	public static void showUserCenter(String extra){ JallaRenSDKImp.instance().showUserCenterImp(extra);}
	public static void hideUserCenter(){ JallaRenSDKImp.instance().hideUserCenterImp();}
	public static void showNoticeView(String  noticeId){ JallaRenSDKImp.instance().showNoticeImp(noticeId);}

	public static void fbShare(Activity activity, String url, JallaRenShareCallBack sharecallback){
		JallaRenSDKImp.instance().fbShareImp(activity, url, sharecallback);
	}
	
	/**
	 * Forwards to customEvent on the implementation, not to a method with an Imp suffix like the
	 * others.
	 */
	public static void customEvent(Activity activity,JSONObject data){
		JallaRenSDKImp.instance().customEvent(activity, data);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults){
		JallaRenSDKImp.instance().onRequestPermissionsResultImp(requestCode,permissions,grantResults);
	}

	/**
	 * The eight lifecycle forwards from here to the end each take the Activity, except
	 * onNewIntent, which takes only the Intent.
	 */
	public static void onCreate(Activity activity){
		JallaRenSDKImp.instance().onCreate(activity);
	}

	public static void onDestroy(Activity activity){
		JallaRenSDKImp.instance().onDestroy(activity);
	}

	public static void onNewIntent(Intent intent){
		JallaRenSDKImp.instance().onNewIntent(intent);
	}

	public static void onPause(Activity activity){
		JallaRenSDKImp.instance().onPause(activity);
	}

	public static void onRestart(Activity activity){
		JallaRenSDKImp.instance().onRestart(activity);
	}

	public static void onResume(Activity activity){
		JallaRenSDKImp.instance().onResume(activity);
	}

	public static void onStart(Activity activity){
		JallaRenSDKImp.instance().onStart(activity);
	}

	public static void onStop(Activity activity){
		JallaRenSDKImp.instance().onStop(activity);
	}
}
