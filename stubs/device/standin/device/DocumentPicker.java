// Stand-in for the device's folder picker, the system screen that answers ACTION_OPEN_DOCUMENT_TREE:
// the user picks the device's shared storage folder (the root, as the app asks), and the app gets
// the tree Uri of FileDocumentsProvider over that folder, with read, write and persistable grants.
package standin.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public final class DocumentPicker {

    private DocumentPicker() {
    }

    /** The folder on disk the picker offers: the device's shared storage. */
    public static File folder() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Answers request when it asks for a document tree: the picked tree goes to the
     * onActivityResult of activity, the one that asked. False for any other request.
     */
    public static boolean answer(Activity activity, Intent request) {
        if (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.getAction())) return false;
        FileDocumentsProvider.install(activity, folder());
        Intent result = new Intent().setData(FileDocumentsProvider.rootTree())
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }
}
