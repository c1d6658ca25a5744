package com.nordenor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import i.x.b.d_2;

import java.io.File;

public final class CustomRecyclerView extends RecyclerView {
    private FileListAdapter adapter;

    /**
     * Every constructor runs this, so the adapter exists from construction on. 1 is the vertical
     * orientation and false means the list is not reversed.
     */
    private final void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), 1, false));
        adapter = new FileListAdapter(this);
    }

    public CustomRecyclerView(Context context) {
        super(context);
        d_2.b(context, "context");
        init();
    }

    public final void hideHiddenFolders() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.hideHiddenFolders();
        } else {
            d_2.a();
            throw null;
        }
    }

    public final void showHiddenFolders() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.showHiddenFolders();
        } else {
            d_2.a();
            throw null;
        }
    }

    /**
     * The adapter is attached to the view before it reloads, so the reloaded items are shown
     * through this view.
     */
    public final void reload() {
        setAdapter(adapter);
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.reload();
        } else {
            d_2.a();
            throw null;
        }
    }

    public final String getCustomExtension() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            return adapter.getCustomExtension();
        }
        d_2.a();
        throw null;
    }

    /**
     * Returns the adapter's current selection; ConfirmClickListener takes its absolute path as the
     * move target.
     */
    public final File getSelected() {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            File selected = adapter.getSelected();
            d_2.a(selected, "adapter!!.selected");
            return selected;
        }
        d_2.a();
        throw null;
    }

    public final void setCustomExtension(String extension) {
        d_2.b(extension, "extension");
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setCustomExtension(extension);
        } else {
            d_2.a();
            throw null;
        }
    }

    public final void setDefaultDir(File file) {
        d_2.b(file, "file");
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setDefaultDir(file);
        } else {
            d_2.a();
            throw null;
        }
    }

    /**
     * Convenience overload that wraps the path in a File and delegates, so both overloads behave
     * the same.
     */
    public final void setDefaultDir(String path) {
        d_2.b(path, "path");
        setDefaultDir(new File(path));
    }

    public final void setFullPathView(TextView textView) {
        FileListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setFullPathView(textView);
        } else {
            d_2.a();
            throw null;
        }
    }

    public CustomRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        d_2.b(context, "context");
        init();
    }

    public CustomRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        d_2.b(context, "context");
        init();
    }
}
