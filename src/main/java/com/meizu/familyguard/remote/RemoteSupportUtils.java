/*
 * Starts a remote-assistance session with the com.meizu.remotecooperation package. It checks
 * whether that package is installed or recognised by the system package manager, then shows a
 * confirmation dialog. On confirmation it builds a JSON payload describing both people of a
 * relation and launches the remote app through an intent aimed at that package. Phone numbers are
 * sent in a remote form, "10" plus the last nine digits, and findRelation reverses that by
 * stripping the prefix and matching by suffix. The reflected setForceMode method is looked up once
 * and cached in static fields shared by every call.
 */
package com.meizu.familyguard.remote;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.FlymePackageManager;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.meizu.common.util.ReflectUtils;
import com.meizu.familyguard.RelationUtils;
import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.familyguard.net.entity.RemotePushEntry;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.AppLog;
import com.meizu.flyme.policy.sdk.RemoteEventLogger;
import com.meizu.flyme.policy.sdk.SystemInfo;
import com.meizu.sceneinfo.R;

import flyme.pm.PackageManagerExt;
import flyme.support.v7.app.AlertDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RemoteSupportUtils {
	/**
	 * Set after the first lookup attempt, whether it succeeded or not, so the reflection runs at
	 * most once per process. sForceModeMethod stays null when the method does not exist.
	 */
	private static boolean forceModeChecked = false;
	private static Method sForceModeMethod = null;

	/**
	 * roomId carries a phone number and must not be null, since stripRemotePrefix calls startsWith
	 * on it. Example: "10123456789" strips to "123456789" and is matched with the pattern
	 * "%123456789". A number without the "10" prefix, or exactly "10", is matched whole with an
	 * empty third argument.
	 */
	public static RelationUser findRelation(long id, String roomId) {
		String arg = stripRemotePrefix(roomId);
		if (TextUtils.isEmpty(arg)) {
			return FamilyGuardDatabase.getInstance().getRelationDao().findByPhone(id, roomId, "");
		} else {
			// match by the number without the "10" prefix
			return FamilyGuardDatabase.getInstance().getRelationDao().findByPhoneSuffix(id, "%" + arg);
		}
	}

	/**
	 * The child flag selects the helper or the patienter action of the remote app.
	 * FLAG_ACTIVITY_NEW_TASK is required because startRemoteSupportActivity2 starts the activity
	 * from the application context rather than from an Activity.
	 */
	public static Intent buildRemoteIntent(boolean child, String remoteDataKey) {
		Intent intent = new Intent();
		intent.setPackage("com.meizu.remotecooperation");
		intent.setAction(child ? "com.meizu.remotecooperation.action.START_HELPER" :
				"com.meizu.remotecooperation.action.START_PATIENTER");
		intent.putExtra("breakingscam_data_key", remoteDataKey);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (!forceModeChecked) { // lazy check
			try {
				sForceModeMethod = Intent.class.getMethod("setForceMode", boolean.class);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				forceModeChecked = true;
			}
		}
		// When setForceMode does not exist the intent is returned without it. A failing invoke is
		// printed and ignored.
		if (sForceModeMethod != null) {
			try {
				sForceModeMethod.invoke(intent, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return intent;
	}

	/**
	 * The relation's own phone goes into child2 and the related phone into parent. When isGuardian
	 * returns true, child2 becomes the helper and parent the patienter; otherwise the roles are
	 * reversed. The related side prefers relationRemotePhone, used as stored, over converting
	 * relationPhone. It falls back to a fixed IMSI string when relationImsi is empty.
	 */
	private static String buildPushJson(RelationUser relation) {
		RemotePushEntry entity = new RemotePushEntry();
		entity.setActive(1);
		entity.packageName = AppContextHolder.getContext().getPackageName();
		entity.remoteSupportExist = 2;
		boolean child = RelationUtils.isGuardian(relation);

		RemotePushEntry.People child2 = new RemotePushEntry.People();
		child2.phone = toRemotePhone(relation.phone);
		child2.name = child ? com.meizu.familyguard.ui.common.RelationUtils.getMasterName(relation) : com.meizu.familyguard.ui.common.RelationUtils.getSlaveName(relation);
		child2.imsi = relation.imsi;

		RemotePushEntry.People parent = new RemotePushEntry.People();
		if (TextUtils.isEmpty(relation.relationRemotePhone)) {
			parent.phone = toRemotePhone(relation.relationPhone);
		} else {
			parent.phone = relation.relationRemotePhone;
		}
		parent.name = child ? com.meizu.familyguard.ui.common.RelationUtils.getSlaveName(relation) : com.meizu.familyguard.ui.common.RelationUtils.getMasterName(relation);
		parent.imsi = TextUtils.isEmpty(relation.relationImsi) ? "460000000000000" : relation.relationImsi;

		entity.helper = child ? child2 : parent;
		entity.patienter = child ? parent : child2;

		return JSON.toJSONString(entity);
	}

	/**
	 * Keeps the last nine characters and prefixes "10"; for example, "13812345678" becomes
	 * "10812345678". A string shorter than nine characters makes substring throw.
	 */
	private static String toRemotePhone(String phone) {
		return "10" + phone.substring(phone.length() - 9);
	}

	/**
	 * Returns null, not the input, when there is no "10" prefix. findRelation treats null the same
	 * as an empty result.
	 */
	private static String stripRemotePrefix(String str) {
		if (str.startsWith("10")) {
			return str.substring(2);
		} else {
			return null;
		}
	}

	public static boolean isRemoteInstalled() {
		try {
			AppContextHolder.getContext().getPackageManager().getPackageInfo("com.meizu.remotecooperation", 0);
			AppLog.debug("RemoteSupportUtils" , "isRemoteInstalled = true");
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.debug("RemoteSupportUtils" , "isRemoteInstalled = false");
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * An installed package counts as supported. Otherwise it calls isMzApp by reflection on one of
	 * two platform package manager classes, chosen by SystemInfo.usePackageManagerExt. Any of the
	 * listed reflection failures gives false.
	 */
	public static boolean isRemoteSupported() {
		if (isRemoteInstalled()) {
			return true;
		}
		try {
			boolean isRemoteSupport;
			if (SystemInfo.usePackageManagerExt) {
				isRemoteSupport = (Boolean) ReflectUtils.forClass(PackageManagerExt.class).method("isMzApp", String.class)
						.invoke(PackageManagerExt.getInstance(AppContextHolder.getContext()), "com.meizu.remotecooperation");
			} else {
				isRemoteSupport = (Boolean) ReflectUtils.forClass(FlymePackageManager.class).method("isMzApp", String.class)
						.invoke(FlymePackageManager.getInstance(AppContextHolder.getContext()), "com.meizu.remotecooperation");
			}
			AppLog.debug("RemoteSupportUtils" , "isRemoteSupport = " + isRemoteSupport);
			return isRemoteSupport;
		} catch (NoSuchMethodException | ClassNotFoundException | InvocationTargetException
				| IllegalAccessException | IllegalStateException e) {
			e.printStackTrace();
			AppLog.debug("RemoteSupportUtils" , "isRemoteSupport = false Exception Reflect");
		}
		return false;
	}


	/**
	 * When the package is unsupported, no dialog is shown and only onRemoteUnsupported is called.
	 * The title names the other party of the relation. The listener passed with the ok string logs
	 * the start, builds the payload and launches the remote activity. Any exception in that
	 * listener is printed, so a click cannot throw out of the dialog.
	 */
	public static void showStartDialog(Activity activity, final RelationUser relation) {
		if(!isRemoteSupported()) {
			onRemoteUnsupported();
			return;
		}

		CharSequence title = RelationUtils.isGuardian(relation) ?
				AppContextHolder.getString(R.string.fg_remote_master_launch, com.meizu.familyguard.ui.common.RelationUtils.getSlaveName(relation)) :
				AppContextHolder.getString(R.string.fg_remote_salve_launch, com.meizu.familyguard.ui.common.RelationUtils.getMasterName(relation));
		new AlertDialog.Builder(activity)
				.x(title)
				.t(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							RemoteEventLogger.logRemoteStart(relation.id, relation.relationType, relation.relationState);
							String remoteDataKey = buildPushJson(relation);
							startRemoteSupportActivity2(RelationUtils.isGuardian(relation), remoteDataKey);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).o(android.R.string.cancel, null)
				.z();
	}

	public static void onRemoteUnsupported() {
	}

	/**
	 * Launches from the application context held by AppContextHolder. Failures such as a missing
	 * target activity are printed and swallowed, so callers get no signal.
	 */
	public static void startRemoteSupportActivity2(boolean child, String remoteDataKey) {
		AppLog.debug("RemoteSupportUtils" , "startRemoteSupportActivity() called with: dataKey = [" + remoteDataKey + "]");
		try {
			Intent intent = buildRemoteIntent(child, remoteDataKey);
			AppContextHolder.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
