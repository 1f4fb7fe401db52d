/*
 * Turns an implicit service intent into an explicit one by asking the package manager which
 * services match it. When exactly one matches, a copy of the intent is returned with that
 * service's component set. Otherwise the caller's intent comes back unchanged.
 */
package com.ralsadex.push.android.service.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * IntentUtils
 */
public final class IntentUtils {
    /**
     * 将 implicit intent 转换为 explicit intent
     *
     * @param context
     * @param implicitIntent
     * @return 仅匹配到一个服务时返回 explicit intent，否则返回原 intent
     */
    public static Intent toExplicit(Context context, Intent implicitIntent) {
        final List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(implicitIntent, 0);
        // Zero or several matches leave no single target, so the original intent is returned as it
        // is.
        if (resolveInfos == null || resolveInfos.size() != 1) {
            return implicitIntent;
        }
        final ResolveInfo serviceInfo = resolveInfos.get(0);
        final String packageName = serviceInfo.serviceInfo.packageName;
        final String className = serviceInfo.serviceInfo.name;
        final ComponentName component = new ComponentName(packageName, className);

        final Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }
}
