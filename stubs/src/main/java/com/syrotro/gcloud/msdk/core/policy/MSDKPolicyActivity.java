/*
 * Stand-in for MSDK's privacy-policy screen (com.syrotro.gcloud.msdk.core.policy.MSDKPolicyActivity). It shows the
 * app's own policy layout through the app's view binding (kr.ixralio.ssrdev.databinding.ActivityMsdkPolicyBinding,
 * reached by name since the app is built after the stand-ins) with the permission notices hidden. Confirm stores
 * MSDK_POLICY_PREFERENCES/MSDK_POLICY_ALLOWED=true and finishes; reject finishes without storing anything.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

public class MSDKPolicyActivity extends Activity {
    public static final String PREFS = "MSDK_POLICY_PREFERENCES";
    public static final String ALLOWED_KEY = "MSDK_POLICY_ALLOWED";
    private static final String BINDING = "kr.ixralio.ssrdev.databinding.ActivityMsdkPolicyBinding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root;
        try {
            ViewBinding binding = (ViewBinding) Class.forName(BINDING)
                    .getMethod("inflate", LayoutInflater.class).invoke(null, getLayoutInflater());
            root = binding.getRoot();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("policy layout missing", e);
        }
        setContentView(root);
        view("msdk_perimission_layout").setVisibility(View.GONE);
        view("msdk_perimission_layout_second").setVisibility(View.GONE);
        view("msdk_policy_confirm_btn").setOnClickListener(v -> {
            getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(ALLOWED_KEY, true).commit();
            finish();
        });
        view("msdk_policy_reject_btn").setOnClickListener(v -> finish());
    }

    private View view(String idName) {
        return findViewById(getResources().getIdentifier(idName, "id", getPackageName()));
    }
}
