/*
 * Binds a list of main categories, each row showing its name, a nested horizontal list of its
 * subcategories and a "see all" link. Tapping a subcategory opens SubCategoryActivity with the
 * extras it reads (URL, both names, id, image link) and a shared-element transition from the
 * tapped view. "See all" opens MainWeb on the main category's search page. All nested lists share
 * one RecycledViewPool, so sub-item views from one row can be reused in another.
 */
package app.lorvetra.timyapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.lorvetra.timyapp.R;
import app.lorvetra.timyapp.activities.MainWeb;
import app.lorvetra.timyapp.activities.SubCategoryActivity;
import app.lorvetra.timyapp.models.MainCategory;
import app.lorvetra.timyapp.utils.KeyWords;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
    List<MainCategory> mainCategories;
    Activity context;
    private final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();


    public CategoryAdapter(Activity context, List<MainCategory> categories) {
        this.context = context;
        this.mainCategories = categories;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public CategoryAdapter.CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_main_category_item, parent, false);
        return new CategoryAdapter.CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.CategoryViewHolder holder, int position) {

        final MainCategory mainCategory = mainCategories.get(position);
        holder.txtCategoryTitle.setText(mainCategory.getName());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setInitialPrefetchItemCount(mainCategory.getSubCategoryList().size());

        SubCategoryAdapter adapter = new SubCategoryAdapter(mainCategory.getSubCategoryList(), context, (subPosition, view) -> {

            // Subcategory id "7" in main category "3" gives ".../app-search.php?subID=7&mainID=3".
            // SubCategoryActivity loads URLs with the "app-search.php?subID" prefix inside its own
            // WebView and appends "&ssubID=..." to this one.
            final String finalUrl = "https://www.catalog-shop.example/app/app-search.php?subID=" +
                    mainCategory.getSubCategoryList().get(subPosition).getId()
                    + "&mainID=" +
                    mainCategory.getId();

            final String mainCat = mainCategory.getName();
            final String subCat = mainCategory.getSubCategoryList().get(subPosition).getName();
            final String id = mainCategory.getSubCategoryList().get(subPosition).getId();
            final String imageLink = mainCategory.getSubCategoryList().get(subPosition).getImgLink();
            Log.i("test-sub-category", "onBindViewHolder: url: " + finalUrl + "\tmainCat: " + mainCat + "\tsubCat: " + subCat + "\timage: " + imageLink);

            final Intent intent = new Intent(context, SubCategoryActivity.class);
            intent.putExtra(KeyWords.URL.name(), finalUrl);
            intent.putExtra(KeyWords.MAIN_CAT.name(), mainCat);
            intent.putExtra(KeyWords.SUB_CAT.name(), subCat);
            intent.putExtra(KeyWords.SUB_ID.name(), id);
            intent.putExtra(KeyWords.IMAGE_LINK.name(), imageLink);

            // The tapped sub item is the shared element, matched in the new activity by the
            // transition_sub_category name, and startActivity receives the options as a bundle.
            final ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(context, view, context.getString(R.string.transition_sub_category));

            context.startActivity(intent, activityOptionsCompat.toBundle());
        });

        holder.recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        holder.recyclerView.setAdapter(adapter);
        // Every row's nested list draws item views from the one adapter-wide pool.
        holder.recyclerView.setRecycledViewPool(viewPool);

        holder.txtSeeAll.setOnClickListener((l) -> {

            Intent intent = new Intent(context, MainWeb.class);
            // Targets search.php rather than app-search.php; main id "3" gives
            // ".../search.php?mainID=3", opened in MainWeb.
            final String url = "https://www.catalog-shop.example/app/search.php?mainID=" + mainCategory.getId();
            intent.putExtra(KeyWords.URL.name(), url);
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mainCategories == null ? 0 : mainCategories.size();
    }


    /**
     * Holds the title, the nested list and the "see all" view, each looked up once per inflated
     * row.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView recyclerView;
        private final TextView txtCategoryTitle;
        private final TextView txtSeeAll;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view_sub);
            txtCategoryTitle = itemView.findViewById(R.id.textView_category_title);
            txtSeeAll = itemView.findViewById(R.id.textView_see_all);
        }
    }
}
