/*
 * Forwards a click on a downloaded-file row to DownloadedFilesAdapter, choosing the handler by the
 * kind fixed at construction.
 */
package com.galrotia.animeboya.adapters;

import android.view.View;

import java.io.File;

public final class DownloadedFileClickListener implements View.OnClickListener {
  public final DownloadedFilesAdapter adapter;

  public final File file;

  public final int kind;

  public DownloadedFileClickListener(DownloadedFilesAdapter adapter, File file, int kind) {
    this.kind = kind;
    this.adapter = adapter;
    this.file = file;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      // Kind 0 opens the file; every other value, not only 1, falls to handleDeleteClick.
      default: adapter.handleDeleteClick(file,view);
         break;
      case 0: adapter.handleFileClick(file,view);
         break;
    }
  }
}
