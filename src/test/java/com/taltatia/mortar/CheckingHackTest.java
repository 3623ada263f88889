/*
 * Checks what CheckingHack.checkIntegrity reports about the running app. setUp writes a jar whose
 * manifest holds a Base64 SHA-1 digest for lib/x86/libgame.so, and a libgame.so whose bytes match
 * that digest. It then points the application's sourceDir and nativeLibraryDir at them, so the
 * library check passes until a test changes the file.
 */
package com.taltatia.mortar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.Signature;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

@RunWith(RobolectricTestRunner.class)
public class CheckingHackTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	File lib;

	static String sha1(byte[] data) throws Exception
	{
		// Base64 of the SHA-1 digest, the form jar manifests use for SHA1-Digest entries.
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
	}

	@Before
	public void setUp() throws Exception
	{
		GameHarness.start();
		app = MortarApplication.getContext();
		// The ABI matches the x86 directory of the manifest entry below.
		ShadowSystemProperties.override("ro.product.cpu.abi", "x86");
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes entry = new Attributes();
		entry.putValue("SHA1-Digest", sha1("lib".getBytes()));
		mf.getEntries().put("lib/x86/libgame.so", entry);
		File apk = tmp.newFile("a.apk");
		// Closing at once writes a jar that holds only the manifest.
		new JarOutputStream(new FileOutputStream(apk), mf).close();
		lib = tmp.newFile("libgame.so");
		Files.write(lib.toPath(), "lib".getBytes());
		app.getApplicationInfo().sourceDir = apk.getPath();
		app.getApplicationInfo().nativeLibraryDir = tmp.getRoot().getPath();
	}

	@Test
	public void reportsChecks() throws Exception
	{
		byte[] cert = {1, 2, 3};
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(cert)};
		app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
		// Each setting below is made so that its check reports true: test-keys among the build
		// tags, the emulator property, the debuggable flag and the installer name.
		ShadowBuild.setTags("release-keys,test-keys");
		ShadowSystemProperties.override("ro.kernel.qemu", "1");
		app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

		CheckingHack.Result r = CheckingHack.checkIntegrity("libgame.so");
		// The signature reads as the certificate's Base64 SHA-1 followed by a newline.
		assertEquals(sha1(cert) + "\n", r.appSignature);
		assertTrue(r.isRooted);
		assertTrue(r.isDebuggable);
		assertTrue(r.isEmulator);
		assertEquals("com.android.vending", r.installer);
		assertTrue(r.isNativeLibsOk);
	}

	@Test
	public void nativeLibChangedOrMissingFails() throws Exception
	{
		// A changed file no longer matches the manifest digest, and a missing one fails too.
		Files.write(lib.toPath(), "patched".getBytes());
		assertFalse(CheckingHack.checkIntegrity("libgame.so").isNativeLibsOk);
		lib.delete();
		assertFalse(CheckingHack.checkIntegrity("libgame.so").isNativeLibsOk);
	}
}
