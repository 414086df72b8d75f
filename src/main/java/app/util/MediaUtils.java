/*
 * Groups unrelated static helpers that share no state: checks that throw IllegalArgumentException,
 * IllegalStateException or NullPointerException on a failed condition, a builder for a three-entry
 * codec data list, a permission check that looks at both the runtime grant and the matching app
 * op, and an animator helper. Each method works only on its arguments, so they can be called in
 * any order.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import appops.AppOps;
import source.UriRequest;
import strings.StringHelper;

public class MediaUtils {
	/**
	 * Returns the header followed by two native-order longs: the value read from bytes 10 and 11
	 * of the header scaled by 10^9 / 48000, and 80000000.
	 *
	 * @param headerBytes The header bytes.
	 * @return a list with 3 entries.
	 */
	public static List<byte[]> buildCodecSpecificData(byte[] headerBytes) {
		// Reads bytes 10 and 11 as an unsigned little-endian 16-bit value, so bytes 0x38 and 0x01
		// give 0x0138 = 312. A header shorter than 12 bytes throws ArrayIndexOutOfBoundsException.
		long preSkip = (headerBytes[10] & 0xFF) | ((headerBytes[11] & 0xFF) << 8);
		// Multiplies before dividing to keep precision: 312 * 10^9 / 48000 = 6,500,000. Even the
		// largest value, 65535, times 10^9 fits in a long.
		long preSkipNs = (preSkip * 1000000000L) / 48000L;

		long seekPreroll = 80000000L;

		List<byte[]> csd = new ArrayList<>(3);
		// The caller's array is added itself, so later changes to it show up in the list.
		csd.add(headerBytes);
		csd.add(longToNativeBytes(preSkipNs));
		csd.add(longToNativeBytes(seekPreroll));

		return csd;
	}

	/**
	 * Converts a long into the equivalent byte array, using the native byte order.
	 *
	 * @param value The long value to be converted.
	 * @return The equivalent byte array.
	 */
	public static byte[] longToNativeBytes(long value) {
		// Always 8 bytes, and their order follows the platform, so the bytes differ between
		// little- and big-endian devices.
		return ByteBuffer.allocate(Long.SIZE / Byte.SIZE).order(ByteOrder.nativeOrder()).putLong(value).array();
	}

	public static void checkArgumentNoMessage(boolean expression) {
		if (!expression) {
			throw new IllegalArgumentException();
		}
	}

	public static void checkArgumentWithValue(boolean expression, @Nullable Object errorMessage) {
		if (!expression) {
			// String.valueOf turns a null message into the text "null", not a missing message.
			throw new IllegalArgumentException(String.valueOf(errorMessage));
		}
	}

	public static int checkNonNegative(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}
		return value;
	}

	public static int checkNonNegativeWithMessage(int value, String errorMessage) {
		if (value < 0) {
			throw new IllegalArgumentException(errorMessage);
		}
		return value;
	}

	public static <T> T requireNonNullWithValue(@Nullable T reference, @Nullable Object errorMessage) {
		if (reference == null) {
			throw new NullPointerException(String.valueOf(errorMessage));
		}
		return reference;
	}

	// Returns 0 if granted, -1 if the permission is denied and -2 if the app op is denied.
	public static int checkPermissionGranted(Context context, String permission) {
		int myPid = Process.myPid();
		int myUid = Process.myUid();
		String packageName = context.getPackageName();
		// A denied runtime permission returns -1 at once, without looking at the app op.
		int permissionResult = context.checkPermission(permission, myPid, myUid);

		if (permissionResult == PackageManager.PERMISSION_DENIED) {
			return PackageManager.PERMISSION_DENIED;
		}

		// Before Android M no op is looked up, so a granted permission counts as fully granted.
		// The same holds for permissions that have no op.
		String op = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? AppOpsManager.permissionToOp(permission) : null;
		if (op == null) {
			return PackageManager.PERMISSION_GRANTED;
		}

		// With no package name, the first package for this uid is used. If the uid has no
		// packages, the result is -1.
		if (packageName == null) {
			String[] packages = context.getPackageManager().getPackagesForUid(myUid);
			if (packages == null || packages.length <= 0) {
				return PackageManager.PERMISSION_DENIED;
			}
			packageName = packages[0];
		}

		int mode;
		int callingUid = Process.myUid();
		String callingPackageName = context.getPackageName();
		if (callingUid == myUid && Objects.equals(callingPackageName, packageName)) {
			// On Q and later the op must be allowed twice: first for the Binder calling uid, then
			// for this uid with the context's op package name. The second check runs only if the
			// first passes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				AppOpsManager appOpsManager = AppOps.Api29.getManager(context);
				mode = AppOps.Api29.checkOp(appOpsManager, op, Binder.getCallingUid(), packageName);
				if (mode == AppOpsManager.MODE_ALLOWED) {
					mode = AppOps.Api29.checkOp(appOpsManager, op, myUid, AppOps.Api29.getOpPackageName(context));
				}
			} else {
				mode = AppOps.checkOp(context, op, packageName);
			}
		} else {
			mode = AppOps.checkOp(context, op, packageName);
		}

		// Any mode other than MODE_ALLOWED maps to the app-op denial code (-2).
		return mode == AppOpsManager.MODE_ALLOWED ? PackageManager.PERMISSION_GRANTED : PermissionChecker.PERMISSION_DENIED_APP_OP;
	}

	public static void checkState(boolean expression, String errorMessage) {
		if (!expression) {
			throw new IllegalStateException(errorMessage);
		}
	}

	public static UriRequest buildUriFromId(int id) {
		return new UriRequest(Uri.parse(StringHelper.concat("", "", id)));
	}

	public static void playTogetherAligned(AnimatorSet animatorSet, List<Animator> animators) {
		long totalDuration = 0;
		int numAnimators = animators.size();
		for (int i = 0; i < numAnimators; i++) {
			Animator animator = animators.get(i);
			long animDuration = animator.getStartDelay() + animator.getDuration();
			totalDuration = Math.max(totalDuration, animDuration);
		}

		ValueAnimator dummyAnimator = ValueAnimator.ofInt(0, 0);
		dummyAnimator.setDuration(totalDuration);
		// Adds a zero-change animator at index 0 that lasts as long as the longest start delay
		// plus duration. For example, (100 delay + 200) and (0 + 250) give 300, so the set lasts
		// at least that long. The caller's list is changed, so it must allow add.
		animators.add(0, dummyAnimator);
		animatorSet.playTogether(animators);
	}
}
