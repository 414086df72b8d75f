package appops;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import androidx.annotation.RequiresApi;

/**
 * Checks app operations for the app's own uid.
 */
public final class AppOps {

	/**
	 * Returns the mode of the operation for the package, which runs under the app's own uid.
	 */
	public static int checkOp(Context context, String op, String packageName) {
		AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		return manager.checkOpNoThrow(op, Process.myUid(), packageName);
	}

	@RequiresApi(Build.VERSION_CODES.Q)
	public static final class Api29 {

		public static AppOpsManager getManager(Context context) {
			return context.getSystemService(AppOpsManager.class);
		}

		public static int checkOp(AppOpsManager manager, String op, int uid, String packageName) {
			return manager.checkOpNoThrow(op, uid, packageName);
		}

		public static String getOpPackageName(Context context) {
			return context.getOpPackageName();
		}
	}
}
