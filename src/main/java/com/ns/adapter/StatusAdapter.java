/*
 * Binds a list of saved status models to RecyclerView rows, choosing between a list layout with
 * circular thumbnails and a grid layout with center-cropped thumbnails based on the IS_SWITCH_LIST
 * preference. Each bind fills in the thumbnail, media-type icon, name, date and action icons. It
 * sends row click, long press, delete, share and rename to the StatusActionListener, along with
 * the holder's current position. Selection is a flag stored on the models themselves. The mutation
 * methods change the shared list and then make the matching notify call, so RecyclerView rebinds
 * only the affected rows.
 */
package com.ns.adapter;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ns.dailystatus.ui.SavedStatusFragment.StatusActionListener;
import com.ns.whasappstatus.uimodel.WhatsAppStatusModel;
import com.ns.whasappstatus.utils.CommonUtils;
import com.ns.whasappstatus.utils.PreferenceHelper;
import com.ns.whasappstatus.utils.StatusDiffCallback;
import com.ns.whasappstatus.utils.ViewGlideHelper;
import com.whazappstatus.mage.R;

import java.util.ArrayList;
import java.util.List;

public final class StatusAdapter extends RecyclerView.Adapter<StatusAdapter.StatusViewHolder> {
    /**
     * This is the same list object the caller passed in, not a copy, so addItem, removeItem and
     * updateList also change the caller's list.
     */
    private final ArrayList<WhatsAppStatusModel> statuses;
    private final StatusActionListener listener;
    /**
     * Read from preferences only in the constructor and in refreshListMode; both getItemViewType
     * and onBindViewHolder branch on it.
     */
    private boolean listMode;

    public StatusAdapter(ArrayList<WhatsAppStatusModel> statuses, StatusActionListener listener) {
        this.statuses = statuses;
        this.listener = listener;
        listMode = PreferenceHelper.Companion.getBoolean("IS_SWITCH_LIST", false);
    }

    public final WhatsAppStatusModel getItem(int index) {
        return statuses.get(index);
    }

    // 1 = list layout, 2 = grid layout
    @Override
    public int getItemViewType(int position) {
        // Every position gets the same type, so the whole list switches layout at once when
        // listMode changes.
        return listMode ? 1 : 2;
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params from the XML are resolved against it.
        View view = viewType == 1
                ? LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_saved_list_item, parent, false)
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_save_and_saved_grid_item, parent, false);
        return new StatusViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final StatusViewHolder holder, int position) {
        // The model is stored first because the rest of the bind and the click listeners read it
        // back through holder.getModel().
        holder.setModel(statuses.get(position));
        if (listMode) {
            // List rows force a square thumbnail of the size CommonUtils computes; grid rows keep
            // the size from their layout.
            holder.getMivPhotoOrVideoThumb().getLayoutParams().height =
                    CommonUtils.Companion.getStatusImageSize(holder.getMivPhotoOrVideoThumb().getContext());
            holder.getMivPhotoOrVideoThumb().getLayoutParams().width =
                    CommonUtils.Companion.getStatusImageSize(holder.getMivPhotoOrVideoThumb().getContext());
            // List mode uses a circle crop and a gray date, while grid mode uses a center crop and
            // the accent color for the date.
            ViewGlideHelper.getRequestManager(holder.getMivPhotoOrVideoThumb())
                    .loadString(holder.getModel().getFilePath())
                    .apply(com.bumptech.glide.request.RequestOptions.circleCropTransform())
                    .into(holder.getMivPhotoOrVideoThumb());
            holder.getMtvDate().setTextColor(
                    ContextCompat.getColor(holder.getMtvDate().getContext(), android.R.color.darker_gray));
        } else {
            ViewGlideHelper.getRequestManager(holder.getMivPhotoOrVideoThumb())
                    .loadString(holder.getModel().getFilePath())
                    .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                    .into(holder.getMivPhotoOrVideoThumb());
            holder.getMtvDate().setTextColor(
                    CommonUtils.Companion.resolveAccentColor(holder.getMtvDate().getContext()));
        }

        // Type 1 gets the image icon and type 2 the play icon, each tinted with the accent color.
        if (holder.getModel().getType() == 1) {
            Drawable tintedDrawable =
                    ContextCompat.getDrawable(holder.getMivMediaType().getContext(), R.drawable.ic_crop_original_black_18dp);
            tintedDrawable = CommonUtils.Companion.tintDrawable(
                    tintedDrawable, CommonUtils.Companion.resolveAccentColor(
                            holder.getMivMediaType().getContext()
                    )
            );
            holder.getMivMediaType().setImageDrawable(tintedDrawable);
        } else if (holder.getModel().getType() == 2) {
            Drawable tintedDrawable =
                    ContextCompat.getDrawable(holder.getMivMediaType().getContext(), R.drawable.ic_play_circle_outline_black_18dp);
            tintedDrawable = CommonUtils.Companion.tintDrawable(
                    tintedDrawable, CommonUtils.Companion.resolveAccentColor(
                            holder.getMivMediaType().getContext()
                    )
            );
            holder.getMivMediaType().setImageDrawable(tintedDrawable);
        }

        // tvPhotoName is null-checked because an inflated layout may not contain it; without a
        // user-given name, a hint points to the edit button.
        if (holder.getModel().getUserGivenFileName() != null) {
            if (holder.getMtvPhotoName() != null)
                holder.getMtvPhotoName().setText(holder.getModel().getUserGivenFileName());
        } else if (holder.getMtvPhotoName() != null) {
            holder.getMtvPhotoName().setText("Click pencil to add name, note etc");
        }
        holder.getMtvDate().setText(holder.getModel().getDateCreated());
        // Listeners are rebuilt on every bind and read holder.getModel() and getAdapterPosition()
        // at click time, not at bind time, so a recycled or shifted row reports its current item
        // and index.
        holder.getMView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onStatusOpened(holder.getModel(), holder.getAdapterPosition());
            }
        });

        holder.getMView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onStatusLongPressed(holder.getModel(), holder.getAdapterPosition());
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
                return true;
            }
        });

        // The delete, share and edit views may be missing from the inflated layout, so each one is
        // null-checked before use.
        if (holder.getMivDelete() != null) {
            holder.getMivDelete().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStatusDeleted(holder.getModel(), holder.getAdapterPosition());
                }
            });
        }

        // The share button reports through onStatusShared.
        if (holder.getMivShare() != null) {
            holder.getMivShare().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onStatusShared(holder.getModel(), holder.getAdapterPosition());
                }
            });
        }

        if (holder.getMivEditName() != null) {
            holder.getMivEditName().setOnClickListener(v -> {
                if (listener != null)
                    listener.onStatusRenamed(holder.getModel(), holder.getAdapterPosition());
            });
        }
        // Action icons are tinted at bind time with the accent color resolved from each view's own
        // context.
        if (holder.getMivDelete() != null) {
            Drawable drawable =
                    ContextCompat.getDrawable(holder.getMivDelete().getContext(), R.drawable.ic_delete_black_24dp);
            drawable = CommonUtils.Companion.tintDrawable(
                    drawable,
                    CommonUtils.Companion.resolveAccentColor(holder.getMivDelete().getContext())
            );
            holder.getMivDelete().setImageDrawable(drawable);
        }

        if (holder.getMivShare() != null) {
            Drawable drawable2 = ContextCompat.getDrawable(holder.getMivShare().getContext(), R.drawable.ic_share_black_24dp);
            drawable2 = CommonUtils.Companion.tintDrawable(
                    drawable2,
                    CommonUtils.Companion.resolveAccentColor(holder.getMivShare().getContext())
            );
            holder.getMivShare().setImageDrawable(drawable2);
        }

        if (holder.getMivEditName() != null) {
            Drawable drawable3 = ContextCompat.getDrawable(holder.getMivEditName().getContext(), R.drawable.baseline_edit_black_24);
            drawable3 = CommonUtils.Companion.tintDrawable(
                    drawable3,
                    CommonUtils.Companion.resolveAccentColor(holder.getMivEditName().getContext())
            );
            holder.getMivEditName().setImageDrawable(drawable3);
        }

        // Both branches reset the same views because holders are recycled. For example, a holder
        // that showed a selected item would keep its check mark when rebound to an unselected item
        // if the GONE branch were missing.
        if (holder.getModel().isSelected()) {
            // List rows mark selection with a light gray background; grid rows instead show the
            // accent-tinted check icon and the overlay.
            if (listMode) holder.itemView.setBackgroundColor(Color.parseColor("#E3E3E3"));
            else if (holder.getIvSelected() != null) {
                ImageViewCompat.setImageTintList(holder.getIvSelected(), ColorStateList.valueOf(
                        CommonUtils.Companion.resolveAccentColor(
                                holder.getIvSelected().getContext()
                        )
                ));
                holder.getIvSelected().setVisibility(View.VISIBLE);
                if (holder.getMtvOverlay() != null)
                    holder.getMtvOverlay().setVisibility(View.VISIBLE);
            }
        } else {
            if (listMode) holder.itemView.setBackgroundColor(Color.WHITE);
            else {
                if (holder.getIvSelected() != null)
                    holder.getIvSelected().setVisibility(View.GONE);
                if (holder.getMtvOverlay() != null)
                    holder.getMtvOverlay().setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    /**
     * Clears every model's flag and redraws all rows; it does nothing if the list is null.
     */
    public final void deselectAll() {
        if (statuses != null) {
            for (WhatsAppStatusModel uri : statuses) {
                uri.setSelected(false);
            }
            notifyDataSetChanged();
        }
    }

    public final int getSelectedCount() {
        // Counts by rebuilding the selected list, so each call scans every item.
        return this.getSelectedItems().size();
    }

    public final void removeItem(int position) {
        // position must be a valid index. The item leaves the shared list before the notify call,
        // so getItemCount already matches when RecyclerView reacts.
        statuses.remove(position);
        notifyItemRemoved(position);
    }

    public final void toggleSelection(int position) {
        if (statuses != null) {
            // Flips the flag, for example from false to true for position 3. notifyItemChanged(3)
            // then rebinds only that row so it shows the new selection state.
            statuses.get(position).setSelected(!statuses.get(position).isSelected());
            notifyItemChanged(position);
        }
    }

    public final void refreshListMode() {
        // Rereading the preference and notifying all rows makes getItemViewType return the new
        // type, so RecyclerView creates holders with the other layout.
        listMode = PreferenceHelper.Companion.getBoolean("IS_SWITCH_LIST", false);
        notifyDataSetChanged();
    }

    public final void updateList(List<WhatsAppStatusModel> whatsAppStatusModels) {
        // The diff is computed before clear(), while statuses still holds the old items, because
        // calculateDiff runs immediately. Dispatching after addAll means the notifications arrive
        // when the adapter already returns the new items.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new StatusDiffCallback(statuses, whatsAppStatusModels));
        statuses.clear();
        statuses.addAll(whatsAppStatusModels);
        diffResult.dispatchUpdatesTo(this);
    }

    public final void selectAll() {
        if (statuses != null) {
            for (WhatsAppStatusModel uri : statuses) {
                uri.setSelected(true);
            }
            notifyDataSetChanged();
        }
    }

    public final void addItem(WhatsAppStatusModel whatsAppStatusModel) {
        // New items go to index 0 and every existing item shifts down by one; for example, the old
        // item 0 becomes item 1.
        statuses.add(0, whatsAppStatusModel);
        notifyItemInserted(0);
    }

    public final void renameItem(String userGivenFileName, int position) {
        // Changing the model and then notifying lets onBindViewHolder show the new name in place
        // of the hint.
        statuses.get(position).setUserGivenFileName(userGivenFileName);
        notifyItemChanged(position);
    }

    public final ArrayList<WhatsAppStatusModel> getSelectedItems() {
        // Returns a fresh list in adapter order, which is empty if nothing is selected.
        ArrayList<WhatsAppStatusModel> list = new ArrayList<>();
        if (statuses != null) {
            for (WhatsAppStatusModel uri : statuses) {
                if (uri.isSelected()) {
                    list.add(uri);
                }
            }
        }
        return list;
    }

    /**
     * Caches a row's child views once per inflated row. Fields for views that only some layouts
     * contain are non-final and stay null when findViewById finds no match.
     */
    public final class StatusViewHolder extends RecyclerView.ViewHolder {
        /**
         * Replaced on each bind, so the listeners see the item currently shown.
         */
        private WhatsAppStatusModel model;
        private final View mView;
        private final ImageView mivPhotoOrVideoThumb;
        private ImageView ivSelected;
        private TextView mtvOverlay;
        private TextView mtvPhotoName;
        private final TextView mtvDate;
        private final ImageView mivMediaType;
        private ImageView mivDelete;
        private ImageView mivShare;
        private ImageView mivEditName;

        public StatusViewHolder(View mView) {
            super(mView);
            this.mView = mView;
            // The thumbnail, date and media-type views are used without null checks, so both
            // layouts must contain these ids.
            mivPhotoOrVideoThumb = (ImageView) mView.findViewById(R.id.ivPhotoOrVideoThumb);
            ivSelected = (ImageView) this.mView.findViewById(R.id.ivSelected);
            mtvOverlay = (TextView) this.mView.findViewById(R.id.tvOverlay);
            mtvPhotoName = (TextView) this.mView.findViewById(R.id.tvPhotoName);
            mtvDate = (TextView) this.mView.findViewById(R.id.tvDate);
            mivMediaType = (ImageView) this.mView.findViewById(R.id.ivMediaType);
            mivDelete = (ImageView) this.mView.findViewById(R.id.ivDelete);
            mivShare = (ImageView) this.mView.findViewById(R.id.ivShare);
            mivEditName = (ImageView) this.mView.findViewById(R.id.ivEditName);
        }

        public final ImageView getIvSelected() {
            return ivSelected;
        }

        public final View getMView() {
            return mView;
        }

        public final ImageView getMivDelete() {
            return mivDelete;
        }

        public final ImageView getMivEditName() {
            return mivEditName;
        }

        public final ImageView getMivMediaType() {
            return mivMediaType;
        }

        public final ImageView getMivPhotoOrVideoThumb() {
            return mivPhotoOrVideoThumb;
        }

        public final ImageView getMivShare() {
            return mivShare;
        }

        public final TextView getMtvDate() {
            return mtvDate;
        }

        public final TextView getMtvPhotoName() {
            return mtvPhotoName;
        }

        public final TextView getMtvOverlay() {
            return mtvOverlay;
        }

        public final WhatsAppStatusModel getModel() {
            return model;
        }

        public final void setModel(WhatsAppStatusModel model) {
            this.model = model;
        }
    }
}
