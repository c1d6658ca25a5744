/*
 * Fragment that inflates a fixed how-to layout and adds no behaviour of its own; its lifecycle
 * overrides call through to the base class. When its view is torn down it empties its view map, if
 * one exists. Instances come from the shared FACTORY.
 */
package com.ns.dailystatus.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.whazappstatus.mage.R;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

public final class FbHowToUseFragment extends Fragment {
    /**
     * Map of views that clearCache empties; while it is null, clearing is skipped.
     */
    private HashMap cachedViews;

    public static final FbHowToUseFragment.Factory FACTORY = new FbHowToUseFragment.Factory();

    public void onDestroy() {
        super.onDestroy();
    }

    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NotNull
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_fb_how_to_use, container, false);
        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    public void clearCache() {
        HashMap views = this.cachedViews;
        if (views != null) {
            views.clear();
        }

    }

    /**
     * Shared creator whose private constructor leaves FACTORY as its only instance; each create
     * call returns a new fragment.
     */
    public static final class Factory {
        public final FbHowToUseFragment create() {
            return new FbHowToUseFragment();
        }

        private Factory() {
        }
    }
}
