// Stand-in for the document-file helper the app shares pictures through (not served here): hands
// on to androidx.documentfile's DocumentFile.
package storage.document.file;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

public class UriDocument {
    private final DocumentFile document;

    private UriDocument(DocumentFile document) {
        this.document = document;
    }

    public static UriDocument fromUri(Context context, Uri uri) {
        return new UriDocument(DocumentFile.fromSingleUri(context, uri));
    }

    public Uri getUri() {
        return document.getUri();
    }
}
