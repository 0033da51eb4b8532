package jReader.bll.ViewController;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;

import jReader.bll.factory.jReaderFactory;
import jReader.bll.page.BasePageView;
import jReader.bll.page.VerticalPageView;
import jReader.bll.page.element.HorizontalMenuElementView;

import java.util.Vector;

import zalnorix.medical.views.R;

/**
 * 
 * Bottom Menu Controller 
 * 
 */
public class BottomMenuController {

	private Animation close;
	private Animation open;
	private jReaderFactory jReaderViewFactory;
	private ViewGroup rootBottomMenu;
	private ImageView summaryMenuButtonImage;
	private MenuController rootMenuController;
	private Gallery gallerySummaryView;
	private int height;
	private boolean isVisibleBottomMenu;

	/**
	 * Controls must be found before listeners are attached. rootMenuController stays null until
	 * setRootMenuController, so set it before any click can happen.
	 */
	public BottomMenuController(ViewGroup rootBottomMenu) {
		super();
		this.rootBottomMenu = rootBottomMenu;
		this.jReaderViewFactory = jReaderFactory.getInstance(rootBottomMenu.getContext());
		initMenuControls(rootBottomMenu);
		setClickListeners();
		initAnimations();
	}

	/**
	 * Re-applies the active window around the current selection.
	 */
	public void refreshState() {
		if (gallerySummaryView.getAdapter() != null) {
			((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).setActive(gallerySummaryView.getSelectedItemPosition());
		}
	}

	public void initData(Vector<BasePageView> arrayMenu) {
		BottomMenuGalleryAdapter menuAdapter = new BottomMenuGalleryAdapter(rootBottomMenu.getContext(), arrayMenu);
		gallerySummaryView.setAdapter(menuAdapter);
		jReaderViewFactory.animateHideFast(rootBottomMenu);
	}

	/**
	 * The adapter is destroyed before it is detached, because after setAdapter(null) it can no
	 * longer be reached.
	 */
	public void destroyData() {
		if (gallerySummaryView.getAdapter() != null) {
			((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).destroy();
		}
		gallerySummaryView.setAdapter(null);

		jReaderViewFactory.animateHideFast(rootBottomMenu);
	}

	/**
	 * 
	 * Initialise view animation
	 */
	private void initAnimations() {
		// Slides up from one full own height below to its resting place in 100 ms. Fill-after
		// holds the final position.
		open = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		open.setDuration(100);
		open.setFillAfter(true);
		open.setFillBefore(true);
		open.setFillEnabled(true);
		open.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootBottomMenu.setVisibility(View.VISIBLE);
			}
		});

		// Slides down by one own height in 100 ms. No fill-after, so the view returns to place
		// once it is hidden.
		close = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		close.setDuration(100);
		close.setFillAfter(false);
		close.setFillBefore(true);
		close.setFillEnabled(true);
		close.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				rootBottomMenu.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * 
	 * find the menu button and the gallery view
	 */
	private void initMenuControls(ViewGroup rootBottomMenu) {

		// The button is looked up in the Activity, not in the menu root, so the root's context
		// must be an Activity or the cast throws.
		summaryMenuButtonImage = (ImageView) ((Activity) rootBottomMenu.getContext()).findViewById(R.id.ImageButton01_thumbnails);

		gallerySummaryView = (Gallery) rootBottomMenu.findViewById(R.id.GalleryMenu);

	}

	/**
	 * 
	 * add onClickListeners to menu Buttons
	 */
	private void setClickListeners() {
		summaryMenuButtonImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideGalleryMenu();
				// Each interaction restarts the timer that hides the menu.
				rootMenuController.menuDisappearanceTimerRun();
			}
		});

		gallerySummaryView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Moving the selection re-activates thumbnails around the new position.
				rootMenuController.menuDisappearanceTimerRun();
				((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).setActive(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		gallerySummaryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The cast holds because BottomMenuGalleryAdapter.getItem returns the element
				// view.
				HorizontalMenuElementView menuElementView = (HorizontalMenuElementView) adapter.getItemAtPosition(position);

				// Vertical pages flip through flipToPage; all others use flipToHorizontalPage.
				if (menuElementView.getParentPageView() instanceof VerticalPageView) {
					jReaderFactory.getInstance(view.getContext()).flipToPage(menuElementView.getParentPageView());
				} else {
					jReaderFactory.getInstance(view.getContext()).flipToHorizontalPage(menuElementView.getParentPageView());
				}
				rootMenuController.hideMenu();
			}
		});

	}

	public MenuController getRootMenuController() {
		return rootMenuController;
	}

	/**
	 * 
	 * set root MenuController
	 * 
	 * @param rootMenuController
	 */
	public void setRootMenuController(MenuController rootMenuController) {
		this.rootMenuController = rootMenuController;
	}

	/**
	 * 
	 * show hide menu by gallery menu
	 */
	public void showHideGalleryMenu() {
		if (rootBottomMenu.getVisibility() == View.GONE) {
			animateShowBottomSummary();
		} else {
			animateHideBottomSummary();
		}
	}

	/**
	 * 
	 * hide the bottom menu if it is shown
	 */
	public void animateHideBottomSummary() {
		// Hiding releases every thumbnail. Showing again relies on setActive to reload the ones
		// near the selection.
		if (rootBottomMenu.getVisibility() != View.GONE) {
			rootBottomMenu.setVisibility(View.GONE);
			if (gallerySummaryView.getAdapter() != null) {
				((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).destroy();
			}
		}
	}

	/**
	 * Same as animateHideBottomSummary, but runs even when the menu is already hidden.
	 */
	public void hideBottomSummary() {
		rootBottomMenu.setVisibility(View.GONE);
		if (gallerySummaryView.getAdapter() != null) {
			((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).destroy();
		}
	}

	public void animateShowBottomSummary() {

		if (rootBottomMenu.getVisibility() == View.GONE) {
			if (gallerySummaryView.getAdapter() != null) {
				((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).setActive(gallerySummaryView.getSelectedItemPosition());
				// Both the gallery and the menu root take the first thumbnail's height, or
				// WRAP_CONTENT if there are no thumbnails.
				int adapterHeight = ((BottomMenuGalleryAdapter) gallerySummaryView.getAdapter()).getHeight();
				gallerySummaryView.getLayoutParams().height = adapterHeight;
				rootBottomMenu.getLayoutParams().height = adapterHeight;
			}
			rootBottomMenu.setVisibility(View.VISIBLE);
		}
	}
}
