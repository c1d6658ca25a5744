/*
 * Screen where the user picks the folder that saved statuses live in. onCreate loads the stored
 * path from PreferenceHelper into a Ref shared with ConfirmClickListener and points the file list
 * at it. OK goes through ConfirmClickListener into confirmAndMove, which asks again when the move
 * crosses internal storage, then startMoveTask. startMoveTask shows a loading indicator and runs
 * MoveMediaTask on a new thread. ResultDialogRunnable later dismisses the indicator and reports
 * the result. The options menu toggles hidden folders, using the menu item's title as the current
 * state.
 */
package com.nordenor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.ns.whasappstatus.activity.ConfigActivity;
import com.ns.whasappstatus.activity.MainActivity;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.whazappstatus.mage.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.File;
import java.util.HashMap;

public final class FileChooserActivity extends ConfigActivity {
    /**
     * Created lazily by findCachedView; it maps view ids to views found in this activity.
     */
    private HashMap viewCache;
    private Button cancelButton;
    private CustomRecyclerView fileList;
    private TextView fullPathView;
    private Button okButton;
    /**
     * Null until onCreateOptionsMenu runs; its title records whether hidden folders are shown.
     */
    private MenuItem showHideMenuItem;

    /**
     * Static accessors let the package's listener and task classes reach this activity's private
     * members.
     */
    public static final CustomRecyclerView access$getFileList$p(FileChooserActivity fileChooserActivity) {
        return fileChooserActivity.fileList;
    }

    public static final MenuItem access$getShowHideMenuItem$p(FileChooserActivity fileChooserActivity) {
        return fileChooserActivity.showHideMenuItem;
    }

    public static final void access$returnToMain(FileChooserActivity fileChooserActivity) {
        fileChooserActivity.returnToMain();
    }

    /**
     * Opens MainActivity in a new task, so the back stack, including this screen, is cleared.
     */
    private final void returnToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is applied before super.onCreate and setContentView, so the inflated views use
        // it.
        setTheme(CommonUtils.Companion.getAppTheme(this));
        super.onCreate(bundle);
        setContentView(R.layout.activity_file_chooser);
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        setTitle("Download Location");
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        // The rest of the setup runs only with an action bar; without one, the branch at the end
        // throws a NullPointerException.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // ConfirmClickListener receives this same Ref and overwrites its element on each OK
            // click.
            Ref.ObjectRef currentPathRef = new Ref.ObjectRef<>();
            currentPathRef.element = PreferenceHelper.Companion.getString("current_storage_path", "");
            this.fullPathView = (TextView) findViewById(R.id.tvFullPath);
            this.fileList = (CustomRecyclerView) findViewById(R.id.crvFileList);
            CustomRecyclerView customRecyclerView = this.fileList;
            if (customRecyclerView != null) {
                customRecyclerView.setFullPathView(this.fullPathView);
            }
            CustomRecyclerView customRecyclerView2 = this.fileList;
            if (customRecyclerView2 != null) {
                // If nothing is stored, getString's empty fallback becomes new File("").
                customRecyclerView2.setDefaultDir(new File((String) currentPathRef.element));
            }
            CustomRecyclerView customRecyclerView3 = this.fileList;
            if (customRecyclerView3 != null) {
                customRecyclerView3.reload();
            }
            this.cancelButton = (Button) findViewById(R.id.btnCancel);
            this.okButton = (Button) findViewById(R.id.btnOk);
            Button button = this.cancelButton;
            if (button != null) {
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FileChooserActivity.this.finish();
                    }
                });
            }
            Button button2 = this.okButton;
            if (button2 != null) {
                button2.setOnClickListener(new ConfirmClickListener(this, currentPathRef));
                return;
            }
            return;
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Intrinsics.checkNotNullParameter(menu, "menu");
        getMenuInflater().inflate(R.menu.file_chooser_activity_menu, menu);
        // Kept so the toggle below can read and change its title.
        this.showHideMenuItem = menu.findItem(R.id.action_show_hide_hidden_folders);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Intrinsics.checkNotNullParameter(menuItem, "item");
        // The action bar's up button is treated like back.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (menuItem.getItemId() == R.id.action_show_hide_hidden_folders && this.showHideMenuItem != null) {
            MenuItem menuItem2 = this.showHideMenuItem;
            if (menuItem2 == null) {
                Intrinsics.throwNpe();
                throw null;
            } else if (Intrinsics.areEqual((Object) menuItem2.getTitle(), (Object) getString(R.string.action_show_hidden_folders))) {
                CustomRecyclerView customRecyclerView = this.fileList;
                if (customRecyclerView != null) {
                    customRecyclerView.showHiddenFolders();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MenuItem item = FileChooserActivity.access$getShowHideMenuItem$p(FileChooserActivity.this);
                        if (item == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        item.setTitle(R.string.action_hide_hidden_folders);
                    }
                }, 500);
            } else {
                CustomRecyclerView customRecyclerView2 = this.fileList;
                if (customRecyclerView2 != null) {
                    customRecyclerView2.hideHiddenFolders();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MenuItem item = FileChooserActivity.access$getShowHideMenuItem$p(FileChooserActivity.this);
                        if (item == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        item.setTitle(R.string.action_show_hidden_folders);
                    }
                }, 500);
            }
        }
        // The base class is still called for every item, including the two handled above.
        return super.onOptionsItemSelected(menuItem);
    }

    public static final void access$switchStorage(FileChooserActivity fileChooserActivity, String oldPath, String newPath, boolean switching) {
        fileChooserActivity.confirmAndMove(oldPath, newPath, switching);
    }

    /**
     * When switching is true, a confirmation is shown and Yes reaches startMoveTask through
     * access$moveMedia. When it is false, the move starts at once.
     */
    private final void confirmAndMove(final String oldPath, final String newPath, final boolean switching) {
        if (switching) {
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            Intrinsics.checkNotNullExpressionValue(dialog, "AlertDialog.Builder(this).create()");
            dialog.setTitle("Warning");
            dialog.setMessage("You are switching between Internal & SDCard storage. Saved date & time will be changed and so order of saved statuses will be changed.\n\nAre you sure you want to continue ?");
            // Choosing No leaves everything unchanged.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int which) {
                    FileChooserActivity.access$moveMedia(FileChooserActivity.this, oldPath, newPath, switching);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", DismissClickListener.INSTANCE);
            dialog.show();
            return;
        }
        startMoveTask(oldPath, newPath, switching);
    }

    /**
     * The loading indicator is shown first and is dismissed by ResultDialogRunnable on the UI
     * thread. Kotlin's thread() starts a non-daemon thread immediately; priority -1 leaves the
     * default priority.
     */
    private final void startMoveTask(String oldPath, String newPath, boolean switching) {
        showLoading("Moving media. Please wait...");
        kotlin.concurrent.ThreadsKt.thread(true, false, null, null, -1, new MoveMediaTask(this, oldPath, newPath, switching));
    }

    public static final void access$moveMedia(FileChooserActivity fileChooserActivity, String oldPath, String newPath, boolean switching) {
        fileChooserActivity.startMoveTask(oldPath, newPath, switching);
    }

    /**
     * A lookup that returns null is stored, but get returns null for it too, so findViewById runs
     * again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
