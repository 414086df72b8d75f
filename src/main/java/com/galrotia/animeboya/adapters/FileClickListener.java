/*
 * Forwards clicks on a downloaded-file row to _DownloadedFilesAdapter, holding the DocumentFile
 * the row was bound to.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

import androidx.documentfile.provider.DocumentFile;

public final class FileClickListener implements View.OnClickListener {
  public final _DownloadedFilesAdapter adapter;

  public final DocumentFile file;

  public final int kind;

  public FileClickListener(_DownloadedFilesAdapter adapter, DocumentFile file, int kind) {
    this.kind = kind;
    this.adapter = adapter;
    this.file = file;
  }

  @Override
  public final void onClick(View view) {
    // Kind 0 is bound to the delete text and shows the delete dialog; any other kind, bound to the
    // row itself, opens the item. This is the reverse of DownloadedFileClickListener's numbering.
    switch (this.kind) {
      default: adapter.openItem(file,view);
         break;
      case 0: adapter.showDeleteDialog(file,view);
         break;
    }
  }
}
