/*
 * Keeps one open folder and rebuilds the row list from it on every reload, which also writes the
 * folder's path into the optional path view and scrolls to the top. Changing the hidden-folder or
 * extension setting reloads at once. setDefaultDir and setFullPathView do not reload, so call
 * reload after them for the change to show. Row clicks change the open folder and reload from
 * inside the adapter.
 */
package com.nordenor;

import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder browser behind CustomRecyclerView. It lists the folders of the open folder, ".." first
 * to go up, plus the files ending in customExtension when one is set. Tapping a folder opens it,
 * and the open folder is the selection.
 */
public final class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.ViewHolder> {
    private final CustomRecyclerView recyclerView;
    /**
     * Current rows in display order; index 0 is the parent folder whenever one exists.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private File currentDir = Environment.getExternalStorageDirectory();
    private TextView fullPathView;
    /**
     * While empty, files are never listed and only folders appear.
     */
    private String customExtension = "";
    private boolean showHidden;

    public FileListAdapter(CustomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void hideHiddenFolders() {
        showHidden = false;
        reload();
    }

    public void showHiddenFolders() {
        showHidden = true;
        reload();
    }

    public String getCustomExtension() {
        return customExtension;
    }

    public void setCustomExtension(String customExtension) {
        this.customExtension = customExtension;
        reload();
    }

    public File getSelected() {
        return currentDir;
    }

    /**
     * A path that is not an existing folder keeps the external storage root.
     */
    public void setDefaultDir(File dir) {
        // Does not reload; the old listing stays on screen until reload is called.
        if (dir.isDirectory()) {
            currentDir = dir;
        }
    }

    /**
     * A view set after the last reload shows no path until the next reload.
     */
    public void setFullPathView(TextView fullPathView) {
        this.fullPathView = fullPathView;
    }

    public void reload() {
        files.clear();
        // At the filesystem root the parent is null, so no ".." row is added.
        File parent = currentDir.getParentFile();
        if (parent != null) {
            files.add(parent);
        }
        // Null when the folder cannot be read; the list then holds only the parent row.
        File[] children = currentDir.listFiles();
        if (children != null) {
            // File ordering compares pathnames, which is case-sensitive on Android, so "Zed" sorts
            // before "apple".
            Arrays.sort(children);
            for (File child : children) {
                if (!showHidden && child.isHidden()) {
                    continue;
                }
                // endsWith is case-sensitive: with ".txt", "notes.txt" is kept but "NOTES.TXT" is
                // not.
                if (child.isDirectory() || (!customExtension.isEmpty() && child.getName().endsWith(customExtension))) {
                    files.add(child);
                }
            }
        }
        if (fullPathView != null) {
            fullPathView.setText(currentDir.getAbsolutePath());
        }
        notifyDataSetChanged();
        // Scrolls the new listing back to its first row, ".." when present.
        recyclerView.scrollToPosition(0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final File file = files.get(position);
        // The ".." label comes from comparing with the parent, not from the row position.
        holder.name.setText(file.equals(currentDir.getParentFile()) ? ".." : file.getName());
        // Set again on each bind because holders are recycled; the lambda captures this row's
        // file.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on files, as opposed to folders, change nothing.
                if (file.isDirectory()) {
                    currentDir = file;
                    reload();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
        }
    }
}
