/*
 * Binds SubCategory items to views that show the name and a picture loaded by Picasso. The
 * highlighted item is kept in the static currentSelected, which every instance shares. Each click
 * rebinds the old and the new item, so onBindViewHolder redraws both from that field, and then
 * reports the clicked position and its image view to the listener. Other code reaches the same
 * state through getCurrentSelected and deselect; deselect finds the row through the layout manager
 * registered with setLayoutManager.
 */
package app.lorvetra.timyapp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.models.SubCategory;

import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Horizontal row of sub-categories; a click highlights the item, takes the highlight off the one
 * before and hands the position and the picture on. The highlight is kept in static state, for
 * the strip whose layout manager was set last.
 */
public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, View view);
    }

    /**
     * Held weakly, so the static field does not keep a finished screen's layout manager and views
     * alive; get returns null once it has been collected.
     */
    private static WeakReference<LinearLayoutManager> layoutManager = new WeakReference<>(null);
    /**
     * NO_POSITION (-1) means nothing is highlighted.
     */
    private static int currentSelected = RecyclerView.NO_POSITION;

    private final List<SubCategory> subCategories;
    private final String extra;
    private final Activity context;
    private final OnItemClickListener listener;

    public SubCategoryAdapter(List<SubCategory> subCategories, Activity context, OnItemClickListener listener) {
        this(subCategories, "", context, listener);
    }

    /**
     * @param extra the address that the items' imgLink is relative to
     */
    public SubCategoryAdapter(List<SubCategory> subCategories, String extra, Activity context, OnItemClickListener listener) {
        this.subCategories = subCategories;
        this.extra = extra;
        this.context = context;
        this.listener = listener;
        // Because the field is static, creating any adapter clears the highlight for every strip.
        currentSelected = RecyclerView.NO_POSITION;
    }

    public static void setLayoutManager(LinearLayoutManager manager) {
        layoutManager = new WeakReference<>(manager);
    }

    public static int getCurrentSelected() {
        return currentSelected;
    }

    /**
     * Rows not laid out at the moment are not found here. They are drawn unselected when next
     * bound, because currentSelected is cleared first.
     */
    public static void deselect(int position) {
        currentSelected = RecyclerView.NO_POSITION;
        final LinearLayoutManager manager = layoutManager.get();
        final View view = manager == null ? null : manager.findViewByPosition(position);
        if (view != null) {
            view.setSelected(false);
        }
    }

    @NonNull
    @Override
    public SubCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.recyclerview_sub_category_item, parent, false);
        return new SubCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryViewHolder holder, int position) {
        final SubCategory subCategory = subCategories.get(position);
        holder.txtName.setText(subCategory.getName());
        // extra is an empty string by default, in which case imgLink is loaded as it stands.
        Picasso.get().load(extra + subCategory.getImgLink()).into(holder.image);
        // Set on every bind, so a recycled view never keeps a highlight from the row it showed
        // before.
        holder.itemView.setSelected(position == currentSelected);
        holder.itemView.setOnClickListener(v -> {
            // Read at click time, because the position passed to onBindViewHolder goes stale once
            // items move.
            final int clicked = holder.getAdapterPosition();
            final int previous = currentSelected;
            currentSelected = clicked;
            // With item 2 highlighted, a click on item 5 sets currentSelected to 5 and rebinds
            // items 2 and 5, so item 2 loses the highlight. Clicking 5 again rebinds only item 5,
            // which stays highlighted.
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(clicked);
            listener.onItemClick(clicked, holder.image);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return subCategories == null ? 0 : subCategories.size();
    }

    public static class SubCategoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView txtName;

        public SubCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image_sub_category_item);
            txtName = itemView.findViewById(R.id.text_sub_category_item);
        }
    }
}
