/*
 * RecyclerView that shows a vertical file list through a FileListAdapter created when the view is
 * constructed. Each public method passes straight through to that adapter, and throws a
 * NullPointerException if the adapter field is null. FileChooserActivity hands it a path label and
 * a start folder, then calls reload, and later reads the selected file from it.
 */
package com.nordenor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

public final class CustomRecyclerView extends RecyclerView {
    /**
     * Created in init, so it is set once any constructor has returned; the null checks below only
     * fail if that is bypassed.
     */
    private FileListAdapter adapter;

    /**
     * Every constructor runs this, so the adapter exists from construction on. false means the
     * list is not reversed.
     */
    private final void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new FileListAdapter(this);
    }

    public CustomRecyclerView(Context context) {
        super(context);
        Intrinsics.checkNotNullParameter(context, "context");
        init();
    }

    /**
     * Visibility of hidden folders is held by the adapter; FileChooserActivity keeps the menu
     * title in step with it.
     */
    public final void hideHiddenFolders() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.hideHiddenFolders();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public final void showHiddenFolders() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.showHiddenFolders();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * The adapter is attached to this view before it is asked to reload, so the reloaded items
     * show in this list.
     */
    public final void reload() {
        setAdapter(adapter);
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.reload();
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public final String getCustomExtension() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter.getCustomExtension();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * If the adapter returns null, the Kotlin check throws instead of handing null to callers such
     * as ConfirmClickListener.
     */
    public final File getSelected() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            File selected = adapter.getSelected();
            Intrinsics.checkNotNullExpressionValue(selected, "adapter!!.selected");
            return selected;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final void setCustomExtension(String extension) {
        Intrinsics.checkNotNullParameter(extension, "extension");
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setCustomExtension(extension);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    public final void setDefaultDir(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setDefaultDir(file);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Convenience overload; an empty string becomes new File(""), which is passed on unchanged.
     */
    public final void setDefaultDir(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        setDefaultDir(new File(path));
    }

    /**
     * Unlike the other setters the argument is not null-checked, so a null label from findViewById
     * reaches the adapter as is.
     */
    public final void setFullPathView(TextView textView) {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setFullPathView(textView);
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    /**
     * Constructor used when the view is inflated from layout XML.
     */
    public CustomRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        init();
    }
}
