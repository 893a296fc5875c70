package com.tencent.tp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import com.tencent.tp.bugtrace.BugtraceAgent;
import com.tencent.tp.bugtrace.SetupBugtrace;
import com.tencent.tp.rootkit.RootkitUpgradeTip;
import com.tencent.tp.util.FileUtils;
import com.tencent.tp.util.SignatureHelper;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The TP anti-cheat helpers that the TP native SDK calls, against the SDK's stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TpHelpersTest {
	/** A self-signed RSA-1024 certificate, and its modulus in hex. */
	private static final String CERT = "MIIB+jCCAWOgAwIBAgIUDqCPAWkqxhmMqS1BivxtFi2iV6YwDQYJKoZIhvcNAQELBQAwDzENMAsGA1UEAwwEdGVzdDAeFw0yNjEyMTYwMTE0MjBaFw0zNjEyMTMwMTE0MjBaMA8xDTALBgNVBAMMBHRlc3QwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAPFa/2MmmxL/r3lUkcnYaYOMmFwBgWixmn0BAv1BL+Ck2dxaszfJUtVwTfagZohzT8vxoTswb6OEuEfkFRCj9O72RIbB8hJYDsfeJ6o39XKNKxelIQusTAufFvx2L7t5T8vXEgjK3KDd6m+G0wZo8UPyIOzwSDw4+IHOgHjEpUePAgMBAAGjUzBRMB0GA1UdDgQWBBS02toydDJ6dLZIJdISJ6yIs82wvTAfBgNVHSMEGDAWgBS02toydDJ6dLZIJdISJ6yIs82wvTAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3DQEBCwUAA4GBAGLFC9tkMU4MTr2LA0LV7sCxej66Zlru0j4fsUOa2TL/Ksn+pZ4w4OSxzwOjwtZUHR2Md+qcV8mShahtpHMfeO9nxTAOojfsVITXh480QWtISHkEm7vNNFmtKVs/pRiPgp/K7E+fR7lC7y5VlhFNFEXAqFLmB/BVkuSRU1T4zDnY";
	private static final String MODULUS_HEX = "F15AFF63269B12FFAF795491C9D869838C985C018168B19A7D0102FD412FE0A4D9DC5AB337C952D5704DF6A06688734FCBF1A13B306FA384B847E41510A3F4EEF64486C1F212580EC7DE27AA37F5728D2B17A5210BAC4C0B9F16FC762FBB794FCBD71208CADCA0DDEA6F86D30668F143F220ECF0483C38F881CE8078C4A5478F";

	private Activity activity;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Before
	public void startTheGame() {
		NativeBridge.reset();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
	}

	@After
	public void restoreCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	}

	@Test
	public void bugtraceTellsTheNativeSideOfItsDirectoryCrashesAndStacks() throws Exception {
		final List<Throwable> platformHandled = new ArrayList<>();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				platformHandled.add(e);
			}
		});
		SetupBugtrace.setupBugtrace(activity);
		assertEquals("call init_bugtrace:" + activity.getDir("Bugtrace", 0).getAbsolutePath(), NativeBridge.getSentMessages().get(0));

		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("lost the GL context");
			}
		});
		crashing.start();
		crashing.join(10000);
		String crash = NativeBridge.getSentMessages().get(1);
		assertTrue(crash, crash.startsWith("jcrash:[cause]:java.lang.IllegalStateException: lost the GL context\n[stack]:[00]"));
		assertEquals(1, platformHandled.size());

		SetupBugtrace.SendCurrentThreadStackToNative();
		Thread current = Thread.currentThread();
		assertTrue(NativeBridge.getSentMessages().get(2).startsWith("jstack:Thread:" + current.getId() + ":" + current.getName() + "\n[00]"));
		SetupBugtrace.SendAllThreadStackToNative();
		String all = NativeBridge.getSentMessages().get(3);
		assertTrue(all.startsWith("jthread:===Thread state:"));
		assertTrue(all.contains("---thread:" + current.getId() + ":" + current.getName() + "\n"));
		assertTrue(SetupBugtrace.GetCurrentThreadStack().startsWith("[00]"));

		BugtraceAgent.getInstance().ReportException("NullReferenceException", "at Player.Update()");
		BugtraceAgent.getInstance().ReportException("", "at Player.Update()");
		assertEquals(5, NativeBridge.getSentMessages().size());
		assertEquals("unitycrash:[cause]:NullReferenceException\n[stack]:at Player.Update()", NativeBridge.getSentMessages().get(4));
	}

	@Test
	public void rootkitTipUpgradesOnTheLeftButtonAndOnlyDismissesOnTheRight() {
		TssSdkRootkitTipStr texts = new TssSdkRootkitTipStr();
		texts.m_title_5 = "Notice".getBytes();
		texts.m_left_5 = "Upgrade".getBytes();
		texts.m_right_5 = "Later".getBytes();
		NativeBridge.setRootkitTipStr(texts);

		new RootkitUpgradeTip(activity).showUpgradeDialog();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Notice", shadowOf(dialog).getTitle().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(0, NativeBridge.getRootkitStartCount());

		new RootkitUpgradeTip(activity).showUpgradeDialog();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Upgrade", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent upgrade = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.tpsafe.action.START_ROOKIT", upgrade.getAction());
		assertEquals("1", upgrade.getStringExtra("force_update"));
		assertEquals(1, NativeBridge.getRootkitStartCount());
	}

	@Test
	public void aForcedUpgradeHasNoLaterButtonAndACancelledOneNoDialog() {
		TssSdkRootkitTipStr texts = new TssSdkRootkitTipStr();
		texts.m_force_update = 1;
		NativeBridge.setRootkitTipStr(texts);
		new RootkitUpgradeTip(activity).showUpgradeDialog();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(android.view.View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.dismiss();

		texts.m_update_canceled = 1;
		new RootkitUpgradeTip(activity).showUpgradeDialog();
		assertSame(dialog, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void signatureHelperGivesTheModulusOfTheSigningCertificate() {
		assertNull(new SignatureHelper().getAppModulus());
		TssSdkRuntime.setAppContext(activity);
		PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
		info.signatures = new Signature[] {new Signature(Base64.decode(CERT, Base64.DEFAULT))};
		assertEquals(new BigInteger(MODULUS_HEX, 16).toString(), new SignatureHelper().getAppModulus());
	}

	@Test
	public void fileUtilsMakeParentsMoveAndMeasureFiles() throws Exception {
		String dir = FileUtils.getFilesPath(activity, "tp");
		String src = dir + "/a/update.tmp";
		FileUtils.createParentDirs(src);
		assertTrue(new File(src).createNewFile());
		String dest = dir + "/b.apk";
		FileUtils.moveFile(src, dest);
		assertFalse(FileUtils.fileExists(src));
		assertTrue(FileUtils.fileExists(dest));
		assertFalse(FileUtils.isFileSizeEqual(dest, 0));
		assertEquals("b.apk", FileUtils.getFileName(dest));
		assertEquals(dir, FileUtils.getParentPath(dest));
	}
}
