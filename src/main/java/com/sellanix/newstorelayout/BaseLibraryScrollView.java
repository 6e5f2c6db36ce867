/*
 * Builds the library grid as rows inflated from one row layout, four tiles per row in landscape
 * and six in portrait. Each build clears GalleryImages and refills it in slot order, tags every
 * tile with its issue index, and sets up the banner on the first row only.
 */
package com.sellanix.newstorelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sellanix.R;
import com.sellanix.views.GalleryImage;
import com.sellanix.views.VerticalSnappingScrollView;

public class BaseLibraryScrollView extends
		VerticalSnappingScrollView {

	public BaseLibraryScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	public void BuildLandscape(final LinearLayout internalWrapper) {

		GalleryImages.clear();

		// Row x starts at issue x, so its slots get indexes x to x+3; the last row can carry
		// indexes at or past mIssues.size(), e.g. 10 issues give three rows with slots 0 to 11.
		for (int x = 0; x < mIssues.size(); x += 4) {

			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(), R.layout.library_landscapeview, null);
			GalleryImage g1 = (GalleryImage) featureLayout
					.findViewById(R.id.image1);
			GalleryImage g2 = (GalleryImage) featureLayout
					.findViewById(R.id.image2);
			GalleryImage g3 = (GalleryImage) featureLayout
					.findViewById(R.id.image3);
			GalleryImage g4 = (GalleryImage) featureLayout
					.findViewById(R.id.image4);

			GalleryImages.add(g1);
			GalleryImages.add(g2);
			GalleryImages.add(g3);
			GalleryImages.add(g4);

			setPlaceHolderTags(g1, x);
			setPlaceHolderTags(g2, x + 1);
			setPlaceHolderTags(g3, x + 2);
			setPlaceHolderTags(g4, x + 3);

			if (x == 0) {
				InitBanner(featureLayout);
			}

			// Rows are appended in order, so the grid reads top to bottom by issue index.
			internalWrapper.addView(featureLayout);
		}
	}

	@Override
	public void BuildPortrait(final LinearLayout internalWrapper) {

		GalleryImages.clear();

		// Portrait reuses library_landscapeview, which then needs image5 and image6 as well; 13
		// issues give three rows with slots 0 to 17.
		for (int x = 0; x < mIssues.size(); x += 6) {

			LinearLayout featureLayout = (LinearLayout) View.inflate(
					getContext(), R.layout.library_landscapeview, null);
			GalleryImage g1 = (GalleryImage) featureLayout
					.findViewById(R.id.image1);
			GalleryImage g2 = (GalleryImage) featureLayout
					.findViewById(R.id.image2);
			GalleryImage g3 = (GalleryImage) featureLayout
					.findViewById(R.id.image3);
			GalleryImage g4 = (GalleryImage) featureLayout
					.findViewById(R.id.image4);
			GalleryImage g5 = (GalleryImage) featureLayout
					.findViewById(R.id.image5);
			GalleryImage g6 = (GalleryImage) featureLayout
					.findViewById(R.id.image6);

			GalleryImages.add(g1);
			GalleryImages.add(g2);
			GalleryImages.add(g3);
			GalleryImages.add(g4);
			GalleryImages.add(g5);
			GalleryImages.add(g6);

			setPlaceHolderTags(g1, x);
			setPlaceHolderTags(g2, x + 1);
			setPlaceHolderTags(g3, x + 2);
			setPlaceHolderTags(g4, x + 3);
			setPlaceHolderTags(g5, x + 4);
			setPlaceHolderTags(g6, x + 5);

			if (x == 0) {
				InitBanner(featureLayout);
			}

			// Each portrait row covers six consecutive issue indexes, starting at x.
			internalWrapper.addView(featureLayout);
		}
	}
}
