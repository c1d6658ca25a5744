/*
 * Feeds a RecyclerView grid that mixes category header cells with status cells, choosing the cell
 * type from whether an item has a category name. Category cells show only that name. Status cells
 * load the status image through Glide, show an accent-tinted image or play icon for media types 1
 * and 2, forward clicks and long clicks to the StatusActionListener with the holder's current
 * adapter position, and show a tinted check icon and overlay when selected. Selection is stored on
 * the models themselves: the toggle, clear and select-all methods change those flags and ask the
 * RecyclerView to redraw, and getSelectedItems collects the flagged models in list order.
 */
package com.ns.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.ns.dailystatus.ui.StatusActionListener;
import com.ns.whasappstatus.uimodel.DailyStatusModel;
import com.ns.whasappstatus.utils.AppRequestManager;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.ViewGlideHelper;
import com.whazappstatus.mage.R;

import java.util.ArrayList;
import java.util.List;

public final class DailyStatusAdapter extends RecyclerView.Adapter<DailyStatusAdapter.ViewHolder> {
    /**
     * The list passed to the constructor is stored as given, so setItems and the selection methods
     * change that same list and its models.
     */
    private final ArrayList<DailyStatusModel> items;
    /**
     * May be null; the click handlers check it before every call.
     */
    private final StatusActionListener listener;

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryNameView;
        /**
         * Set on every bind before any other step, and read again by the click handlers when a
         * click happens, so a recycled holder reports the item it currently shows.
         */
        private DailyStatusModel model;
        private TextView overlayView;
        private final View rootView;
        private ImageView selectedIcon;
        private ImageView thumbnailView;
        private ImageView mediaTypeIcon;

        /**
         * Both cell layouts use this constructor, so any id missing from the inflated layout
         * leaves its field null; binding null-checks the selection icon and overlay before
         * touching them.
         */
        public ViewHolder(View view) {
            super(view);
            this.rootView = view;
            this.categoryNameView = (TextView) view.findViewById(R.id.tvCategoryName);
            this.thumbnailView = (ImageView) this.rootView.findViewById(R.id.ivPhotoOrVideoThumb);
            this.selectedIcon = (ImageView) this.rootView.findViewById(R.id.ivSelected);
            this.overlayView = (TextView) this.rootView.findViewById(R.id.tvOverlay);
            this.mediaTypeIcon = (ImageView) this.rootView.findViewById(R.id.ivMediaType);
        }

        public final View getRootView() {
            return this.rootView;
        }

        public final TextView getCategoryNameView() {
            return this.categoryNameView;
        }

        public final ImageView getThumbnail() {
            return this.thumbnailView;
        }

        public final ImageView getSelectedIcon() {
            return this.selectedIcon;
        }

        public final TextView getOverlayView() {
            return this.overlayView;
        }

        public final ImageView getMediaTypeIcon() {
            return this.mediaTypeIcon;
        }

        public final DailyStatusModel getModel() {
            return this.model;
        }

        public final void setModel(DailyStatusModel dailyStatusModel) {
            this.model = dailyStatusModel;
        }
    }

    public DailyStatusAdapter(ArrayList<DailyStatusModel> dailyStatusModels, StatusActionListener statusActionListener) {
        this.items = dailyStatusModels;
        this.listener = statusActionListener;
    }

    public final void clearSelection() {
        ArrayList<DailyStatusModel> models = this.items;
        if (models != null) {
            for (DailyStatusModel model : models) {
                model.setSelected(false);
            }
            // A full refresh is used because any number of rows may change.
            notifyDataSetChanged();
        }
    }

    public final void toggleSelection(int position) {
        // A position equal to or past the size is ignored; for example, with 5 items, position 5
        // changes nothing. Only the toggled row is redrawn.
        if (this.items.size() > position) {
            this.items.get(position).setSelected(!this.items.get(position).isSelected());
            notifyItemChanged(position);
        }
    }

    public final ArrayList<DailyStatusModel> getSelectedItems() {
        // Builds a new list on every call, in the same order as items; the models inside are the
        // adapter's own objects.
        ArrayList<DailyStatusModel> selected = new ArrayList<>();
        ArrayList<DailyStatusModel> models = this.items;
        if (models != null) {
            for (DailyStatusModel model : models) {
                if (model.isSelected()) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    // Selects every status entry, i.e. every item without a category name.
    public final void selectCategories() {
        ArrayList<DailyStatusModel> models = this.items;
        if (models != null) {
            for (DailyStatusModel model : models) {
                CharSequence categoryName = model.getCategoryName();
                if (categoryName == null || categoryName.length() == 0) {
                    model.setSelected(true);
                }
            }
            // Category items are left as they are, items that were already selected stay selected,
            // and every row is refreshed.
            notifyDataSetChanged();
        }
    }

    public final void setItems(List<DailyStatusModel> dailyStatusModels) {
        // Copied first, since the caller may pass back the list this adapter holds.
        List<DailyStatusModel> newItems = new ArrayList<>(dailyStatusModels);
        // Clearing and adding into the existing list keeps the reference the constructor received.
        this.items.clear();
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }

    // Items with a category name are category cells (1), the rest are status cells (2).
    @Override
    public int getItemViewType(int position) {
        CharSequence categoryName = this.items.get(position).getCategoryName();
        // Null and empty both count as no category; for example, an empty name gives type 2, a
        // status cell.
        if (categoryName == null || categoryName.length() == 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only type 1 gets the category layout; any other value falls through to the status
        // layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_daily_status_category_grid_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_daily_status_grid_item, parent, false);
        }
        return new ViewHolder(view);
    }

    public final int getSelectedCount() {
        // Recounts by building the full selected list each time, so the cost grows with the item
        // count.
        return getSelectedItems().size();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.setModel(this.items.get(position));
        if (getItemViewType(position) == 1) {
            TextView categoryNameView = holder.getCategoryNameView();
            DailyStatusModel model = holder.getModel();
            categoryNameView.setText(model.getCategoryName());
        } else {
            ImageView thumbnail = holder.getThumbnail();
            // Loads the status URL as an image into the thumbnail with a center-crop transform.
            AppRequestManager requestManager = ViewGlideHelper.getRequestManager(thumbnail);
            DailyStatusModel model = holder.getModel();
            RequestBuilder<?> request = requestManager.loadString(model.getStatusUrl()).apply(RequestOptions.centerCropTransform());
            ImageView thumbnail2 = holder.getThumbnail();
            request.into(thumbnail2);
            // Type 1 gets the image icon and type 2 the play icon, each tinted with the context's
            // resolved accent color; any other value sets no icon, leaving whatever drawable the
            // view already had.
            int mediaType = holder.getModel().getMediaType();
            if (mediaType == 1) {
                Drawable drawable = ContextCompat.getDrawable(holder.getMediaTypeIcon().getContext(), R.drawable.ic_crop_original_black_18dp);
                CommonUtils.Companion companion = CommonUtils.companion;
                Context context = holder.getMediaTypeIcon().getContext();
                Drawable tintDrawable = companion.tintDrawable(drawable, companion.resolveAccentColor(context));
                holder.getMediaTypeIcon().setImageDrawable(tintDrawable);
            } else if (mediaType == 2) {
                Drawable drawable = ContextCompat.getDrawable(holder.getMediaTypeIcon().getContext(), R.drawable.ic_play_circle_outline_black_18dp);
                CommonUtils.Companion companion = CommonUtils.companion;
                Context context = holder.getMediaTypeIcon().getContext();
                Drawable tintDrawable = companion.tintDrawable(drawable, companion.resolveAccentColor(context));
                holder.getMediaTypeIcon().setImageDrawable(tintDrawable);
            }
            // Listeners are attached only to status cells, and only in this branch, so category
            // cells get none from this adapter.
            holder.getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatusClick(holder.getModel(), holder.getAdapterPosition());
                    }
                }
            });
            holder.getRootView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onStatusLongClick(holder.getModel(), holder.getAdapterPosition());
                    }
                    // Returning true consumes the long press, so a long press does not also fire
                    // the click listener.
                    return true;
                }
            });
            // Visibility 0 is VISIBLE and 8 is GONE. The selected branch tints and shows the check
            // icon and overlay only when the icon view exists; the unselected branch hides each
            // view that exists.
            if (holder.getModel().isSelected()) {
                if (holder.getSelectedIcon() != null) {
                    ImageView selectedIcon = holder.getSelectedIcon();
                    CommonUtils.Companion companion = CommonUtils.companion;
                    Context context = holder.getSelectedIcon().getContext();
                    ImageViewCompat.setImageTintList(selectedIcon, ColorStateList.valueOf(companion.resolveAccentColor(context)));
                    ImageView selectedIcon2 = holder.getSelectedIcon();
                    if (selectedIcon2 != null) {
                        selectedIcon2.setVisibility(0);
                    }
                    TextView overlayView = holder.getOverlayView();
                    if (overlayView != null) {
                        overlayView.setVisibility(0);
                    }
                }
            } else {
                ImageView selectedIcon = holder.getSelectedIcon();
                if (selectedIcon != null) {
                    selectedIcon.setVisibility(8);
                }
                TextView overlayView = holder.getOverlayView();
                if (overlayView != null) {
                    overlayView.setVisibility(8);
                }
            }
        }
    }
}
