/*
 * Gathers device and package facts into one Result. checkIntegrity collects the
 * signing-certificate hash, emulator and debuggable flags, the installer package, a native library
 * check and a root check. The library check hashes the extracted library file with SHA-1. It
 * compares that hash with the SHA1-Digest entry for the library in the APK's manifest, trying each
 * CPU ABI property in turn. Most probes swallow exceptions and fall back to false or null, so a
 * failing probe reads as a negative result rather than an error.
 */
package com.taltatia.mortar;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class CheckingHack {
	private static final String TAG = "CheckingHack";
	/**
	 * Only gates the digest logging in ValidateNativeLibs.
	 */
	public static final boolean DEBUG_LOG = false;
	/**
	 * Filled field by field in checkIntegrity. A null appSignature means the certificate could not
	 * be read or hashed.
	 */
	public static class Result {
		public String appSignature;
		public boolean isRooted;
		public boolean isDebuggable;
		public boolean isEmulator;
		public boolean isNativeLibsOk;
		public String installer;
	}
	
	public static boolean isDeviceRooted() {
		// Short-circuits, so the process launch in checkRootMethod3 runs only when the build-tag
		// and file checks find nothing.
		return checkRootMethod1() || checkRootMethod2() || checkRootMethod3();
	}
     
	private static boolean checkRootMethod1() {
		    String buildTags = android.os.Build.TAGS;
		    if (buildTags != null)
		    	return buildTags.contains("test-keys");
		    else return false;
	}
	// test-keys: build has been signed with default, public testing keys
     
	private static boolean checkRootMethod2() {
		    String[] paths = { 
	    		"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", 
	    		"/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", 
	    		"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su" 
	    	};
		    for(String path : paths) {
			    // Existence alone counts; the file is not opened and its permissions are not
			    // checked.
			    if (new File(path).exists()) return true;
		    }
		    return false;
	}
    
	private static boolean checkRootMethod3() {
		    Process process = null;
		    try {
		        // Runs which to look for su, and any output line counts as found. If the which
		        // binary is missing, exec throws and the result is false.
		        process = Runtime.getRuntime().exec(
		            new String[] { "/system/xbin/which", "su" });
		                BufferedReader in = new BufferedReader(new InputStreamReader(
		                    process.getInputStream()));
		                if (in.readLine() != null)
		                    return true;
		            else return false;
		    } catch (final Throwable t) {
		            return false;
		    } finally {
		            // Destroyed on every path, so the child process does not keep running after
		            // the first line is read.
		            if (process != null) process.destroy();
		    }
	}
    
	public static String getInstaller(Context context) {
		    String installer =
		    context
		        .getPackageManager()
		        .getInstallerPackageName(context.getPackageName());
		    // May be null when the system has no installer recorded for the package.
		    return installer;
	}
    
	private static String getSystemProperty(String name) throws Exception {
	    	Class<?> systemPropertyClazz = Class.forName("android.os.SystemProperties");
	    	// SystemProperties is not in the public SDK, so it is reached by reflection. The
	    	// static get is invoked with the class object as receiver, which a static invocation
	    	// ignores.
	    	return (String) systemPropertyClazz.getMethod("get", new Class[] { String.class }).invoke(systemPropertyClazz, name);
	}
	    
    private static Integer getSystemPropertyInt(String name) throws Exception {
        // decode accepts decimal, 0x hex and leading-zero octal; a non-numeric value throws, which
        // the caller treats as no match.
        return Integer.decode(getSystemProperty(name));
    }
    
	public static boolean checkEmulator() {
		boolean isEmulator = false;
		
		// Each probe has its own catch, so one failed lookup does not skip the rest; the results
		// are ORed.
		try { isEmulator |= getSystemProperty("ro.hardware").contains("goldfish"); } catch (Exception e) {}
	
		try { isEmulator |= (getSystemPropertyInt("ro.kernel.qemu") > 0); } catch (Exception e) {}
		
		//Fairly coarse grain; just generally triggered in emulators, not on phones
		try { isEmulator |= getSystemProperty("ro.product.model").equals("sdk"); } catch (Exception e) {}
		
		try { isEmulator |= (Build.FINGERPRINT.startsWith("generic")); } catch (Exception e) {}
		
		if(isEmulator) return true;
		else return false;
	}
    
	public static boolean checkDebuggable(Context context) {
	    ApplicationInfo appinfo = context.getApplicationInfo();
	    // True only when the app's own manifest marks it debuggable, whatever the device build.
	    return (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static String getAppSignature(Context ctx)
    {
        try
        {
            // GET_SIGNATURES returns the signing certificates, and only the first one is hashed.
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            // SHA is SHA-1, giving a 20-byte digest, and Base64.DEFAULT adds a trailing newline to
            // the encoded string.
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(cert);
            return Base64.encodeToString(md.digest(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
        }

        return  null;
    }
	
	//All functions support UTF-8 characters in the filename.
	static byte[] CalculateHash(String filename) {
		try {
	        InputStream inputStream = null;
	        MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
	        int readBytes = 0;
	        // Reads in 64 KB chunks, so large libraries are hashed without being loaded whole.
	        byte[] buffer = new byte[64 * 1024];

	        try {
	            inputStream = new FileInputStream(filename);

	            do {
	                // read returns -1 at end of stream, and the loop stops on any read of 0 or
	                // fewer bytes.
	                readBytes = inputStream.read(buffer);
	                if (readBytes > 0)
	                    messageDigest.update(buffer, 0, readBytes);
	            } while(readBytes > 0);
	        } finally {
	            if (inputStream != null) inputStream.close();
	        }

	        return messageDigest.digest();
		} catch (final Exception f) {
			// An unreadable or missing file gives null instead of a digest.
			return null;
		}
	}

	//All functions support UTF-8 characters in the filename.
	static boolean ValidateNativeLibs(Manifest manifest, byte[] actualSha1Digest, String libName) {
		Map<Object, Object> attributesMap = new HashMap<Object, Object>();
		// Entries are keyed by path inside the APK, such as lib/<abi>/<libName>, each carrying a
		// SHA1-Digest attribute.
		Map<String, Attributes> resultMap = manifest.getEntries();

		// Get CPU instruction sets to check all possible directories
		int propularityPosition = 1;
		// Probes ro.product.cpu.abi first, then ro.product.cpu.abi2, abi3 and so on, stopping at
		// the first property that is unset or empty.
		String abiProperty = "ro.product.cpu.abi";
		// Try to get cpu abi names until null
		while(true) {
			String abi = null;
			try {
				abi = getSystemProperty(abiProperty);
			} catch (Exception e) { }

			if(abi != null && abi.length() != 0) {
				try {
					// A missing entry leaves attr null, the next line throws, and the loop moves
					// on to the next ABI. A found entry decides at once, so a mismatch returns
					// false without trying other ABIs.
					Attributes attr = resultMap.get("lib/" + abi + "/" + libName);
					String digest_base64 = attr.getValue("SHA1-Digest");
					if (DEBUG_LOG) {
						Log.d(TAG, "Abi = " + abi);
						Log.d(TAG, "Generated Digest = " + Base64.encodeToString(actualSha1Digest, 0));
						Log.d(TAG, "Existing Digest = " + digest_base64);
					}
					// if equals, no problem.
					if(Arrays.equals(actualSha1Digest, Base64.decode(digest_base64, 0)))
						return true;
					else return false;
				} catch (Exception e1) {
					// if there is any problem, try next abi
					propularityPosition++;
					abiProperty = "ro.product.cpu.abi" + propularityPosition;
					continue;
				}
			} else
				// if target abi is null, size is 0, return.
				break;
		}
		// Reached when no ABI has a usable entry for the library, so a missing entry counts as a
		// failed check.
		return false;
	}
    
	//All functions support UTF-8 characters in the filename.
	static boolean LibrariesIntegrity(Context c, String filename) {
		byte[] actualSha1Digest = null;
		boolean isOk = false;
    	ApplicationInfo ai = c.getApplicationInfo();
    	try {
    		// A null digest from CalculateHash still goes on to the comparison, where it cannot
    		// match a decoded digest.
    		actualSha1Digest = CalculateHash(ai.nativeLibraryDir + "/" + filename);
			// Open apk file for reading.
			JarFile jf = new JarFile(ai.sourceDir);

			// getManifest from apk
			Manifest mf = jf.getManifest();
			// Only the parsed manifest is needed afterwards, so the APK is closed as soon as it
			// has been read.
			jf.close();
			isOk = ValidateNativeLibs(mf, actualSha1Digest, filename);
		} catch (final Exception e) {
			Log.e(TAG, "Exception while generating hash for: " + (ai.nativeLibraryDir != null ? ai.nativeLibraryDir : "[ai.nativeLibraryDir was null]") + "/" + (filename != null ? filename : "[libName was null]"));
			// Any exception, such as an unreadable APK, reports the library as not intact.
			isOk = false;
		}
		return isOk;
	}
	
	public static Result checkIntegrity(String filename) {
		// Uses the application context from MortarApplication, so no activity is needed. filename
		// is the library's file name within the native library directory.
		Application app = MortarApplication.getContext();
		String appSignature = getAppSignature(app);
		boolean isEmulator = CheckingHack.checkEmulator();
		boolean isDebuggable = CheckingHack.checkDebuggable(app);
		String installer = CheckingHack.getInstaller(app);
		boolean isNativeLibsOk = LibrariesIntegrity(app, filename);
		Result result = new Result();
		result.isDebuggable = isDebuggable;
		result.isEmulator = isEmulator;
		result.installer = installer;
		result.appSignature = appSignature;
		result.isRooted = CheckingHack.isDeviceRooted();
		result.isNativeLibsOk = isNativeLibsOk;
		return result;
	}
}
