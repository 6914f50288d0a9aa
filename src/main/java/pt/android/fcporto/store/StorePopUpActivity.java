/*
 * Runs a three-step store flow inside one ViewFlipper. It downloads the article list and shows it
 * in a grid, then opens a detail step where a size and personalization are picked, then a checkout
 * step that validates contact data and posts an order. Flipper children are addressed by fixed
 * index: 0 loading, 1 generic error, 2 network error, 3 no content, 4 list, 5 detail, 6 checkout.
 * Detail and checkout views are looked up only when their step opens, so helpers that can run
 * earlier null-check them. The tapped article in mClickedArticle and the selected child of the
 * size layout carry state from the detail step into the order request.
 */
package pt.android.fcporto.store;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.models.ArticleSize;
import pt.android.fcporto.models.ErrorModel;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.Order;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.StoreArticle;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.store.adapters.StoreAdapter;
import pt.android.fcporto.store.models.StoreItem;
import pt.android.fcporto.utils.KeyboardUtils;
import pt.android.fcporto.utils.SimpleDividerItemDecoration;
import pt.android.fcporto.utils.TargaryenDialog;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.views.LoginEditText;
import pt.fenvenor.utils.TPSettingsUtils;

/**
 * Acts as its own click, editor-action and grid item listener, so every button in every step is
 * dispatched through onClick by view id.
 */
public class StorePopUpActivity extends SuperActivity implements View.OnClickListener, TextView.OnEditorActionListener, StoreAdapter.OnItemClickListener {

    /**
     * Articles from the last successful fetch; grid positions index straight into this list
     * because the grid items are built from it in the same order.
     */
    private List<StoreArticle> mData;
    /**
     * Article opened from the grid; the detail Next check and the order request read it without a
     * null check.
     */
    private StoreArticle mClickedArticle;

    private TextView mPageCounter;
    private ViewFlipper mContentFlipper;
    private RecyclerView mRecyclerView;
    private SimpleDividerItemDecoration mSimpleDividerItemDecoration;
    private View mLoading;
    private View mStoreCloseBtn;

    private ImageView mDetailPicture;
    private TextView mDetailDescription;
    private TextView mDetailPrice;
    private TextView mDetailLongDescription;
    private LinearLayout mDetailItemSizeLayout;

    private View mDetailPersonalizationLayout;
    private ImageView mDetailPersonalizationOption;
    private TextView mDetailPersonalizationPrice;

    private ImageView mCheckoutPicture;
    private TextView mCheckoutDescription;
    private TextView mCheckoutSize;
    private LoginEditText mCheckoutName;
    private LoginEditText mCheckoutPhone;
    private LoginEditText mCheckoutEmail;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        ensureViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoration is removed while mRecyclerView is still set, because clearDecorators does
        // nothing once either reference is null.
        clearDecorators();
        mRecyclerView = null;
        mClickedArticle = null;
        mData = null;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.itemPersonalizationLayout:
                // Toggles personalization; its selected state later becomes the customize value, 1
                // or 0, sent with the order.
                mDetailPersonalizationOption.setSelected(!mDetailPersonalizationOption.isSelected());
                break;

            case R.id.error_layout_generic:
            case R.id.error_layout_network:
                // Both error screens retry the whole article fetch, which switches back to the
                // loading screen first.
                fetchStoreData(); // Try again!
                break;

            case R.id.next:
                final ArticleSize[] articleSize = mClickedArticle.getSizes();
                // A size is required only when the article lists sizes; an article with none goes
                // on to checkout with a null size.
                if (articleSize != null && articleSize.length > 0 && getSelectedSize() == null) {
                    Toast.makeText(this, getString(R.string.store_customization_missing_size_selected_warning), Toast.LENGTH_SHORT).show();
                    return;
                }
                showCheckoutLayout(mClickedArticle);
                break;

            case R.id.store_close_button:
                finish();
                break;

            case R.id.back:
                // Back from the detail step returns to the grid at index 4.
                mContentFlipper.setDisplayedChild(4);
                refreshPageCounter();
                break;

            case R.id.checkoutBack:
                // Back from checkout returns to the detail step at index 5, where the chosen size
                // and personalization are still in place because nothing clears them here.
                mContentFlipper.setDisplayedChild(5);
                refreshPageCounter();
                break;

            case R.id.checkoutNext:
                // The order is sent only when the contact fields pass validation.
                if (validatingOrderInputs()) requestFinishOrder();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Done on the email field hides the keyboard and drops focus; returning true consumes the
        // action, while any other action returns false and keeps the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboard(this, v);
            v.clearFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(final View view, final int position) {
        // Clears sizes, personalization and checkout fields left from a previously opened article
        // before the new one is shown.
        clearAllInputOptions();
        // position indexes mData directly, relying on the adapter items having been built from
        // that list in order.
        mClickedArticle = mData.get(position);
        showCustomizationLayout(mClickedArticle);
    }

    private void ensureViews() {
        mPageCounter = findViewById(R.id.page_counter);
        mContentFlipper = (ViewFlipper) findViewById(R.id.contentFlipper);
        mRecyclerView = findViewById(R.id.list);

        mLoading = findViewById(R.id.loading);
        mStoreCloseBtn = findViewById(R.id.store_close_button);
        mStoreCloseBtn.setOnClickListener(this);

        final View genericErrorLayout = findViewById(R.id.error_layout_generic);
        final View networkErrorLayout = findViewById(R.id.error_layout_network);
        genericErrorLayout.setOnClickListener(this);
        networkErrorLayout.setOnClickListener(this);

        // Shortens the flipper's in and out animations to 100 ms each; this assumes the layout
        // gives the flipper both animations.
        mContentFlipper.getInAnimation().setDuration(100);
        mContentFlipper.getOutAnimation().setDuration(100);

        mRecyclerView.setHasFixedSize(true);
        // The column count comes from an integer resource, so it can differ per device
        // configuration.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.store_grid_num_of_columns), RecyclerView.VERTICAL, false));
        mSimpleDividerItemDecoration = new SimpleDividerItemDecoration(this, R.drawable.shape_simple_divider, true);
        mRecyclerView.addItemDecoration(mSimpleDividerItemDecoration);

        // The fetch starts as soon as the views are bound and shows the loading child first.
        fetchStoreData();
        GAnalytics.sendScreenView("Store/Articles");
    }

    /**
     * Runs every time a detail step opens; finding the views again and setting the same listener
     * again leaves the result unchanged.
     */
    private void ensureCustomizationViews() {
        mDetailPicture = findViewById(R.id.store_detail_picture);
        mDetailDescription = findViewById(R.id.store_detail_description);
        mDetailPrice = findViewById(R.id.store_detail_price);
        mDetailLongDescription = findViewById(R.id.store_detail_long_description);
        mDetailItemSizeLayout = findViewById(R.id.itemSizeLayout);

        mDetailPersonalizationLayout = findViewById(R.id.itemPersonalizationLayout);
        mDetailPersonalizationOption = findViewById(R.id.store_details_personalization_option);
        mDetailPersonalizationPrice = findViewById(R.id.store_details_personalization_price);

        final View back = findViewById(R.id.back);
        final View next = findViewById(R.id.next);

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        mDetailPersonalizationLayout.setOnClickListener(this);
    }

    private void ensureCheckoutViews() {
        mCheckoutPicture = findViewById(R.id.store_checkout_picture);
        mCheckoutDescription = findViewById(R.id.store_checkout_description);
        mCheckoutSize = findViewById(R.id.store_checkout_size);
        mCheckoutName = findViewById(R.id.store_checkout_name);
        mCheckoutPhone = findViewById(R.id.store_checkout_phone);
        mCheckoutEmail = findViewById(R.id.store_checkout_email);

        final View back = findViewById(R.id.checkoutBack);
        final View next = findViewById(R.id.checkoutNext);

        back.setOnClickListener(this);
        next.setOnClickListener(this);
        mCheckoutEmail.setOnEditorActionListener(this);
        // Inserts spacing into the phone number as it is typed; validation strips the spaces
        // again.
        mCheckoutPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // One colour state list from the selector tints the backgrounds of all three inputs.
        final ColorStateList colorStateList = ContextCompat.getColorStateList(this, R.drawable.selector_store_inputs_background);

        ViewCompat.setBackgroundTintList(mCheckoutName, colorStateList);
        ViewCompat.setBackgroundTintList(mCheckoutPhone, colorStateList);
        ViewCompat.setBackgroundTintList(mCheckoutEmail, colorStateList);
    }

    /**
     * Shows "step of total" counting only flipper children tagged as countable, which must be the
     * last children of the flipper for the arithmetic below to hold.
     */
    private void refreshPageCounter() {
        if (mPageCounter != null && mContentFlipper != null) {
            int totalSteps = 0;
            final int childCount = mContentFlipper.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = mContentFlipper.getChildAt(i);
                final Object tag = child.getTag();
                if (tag != null && tag.equals(getString(R.string.store_countable_view_tag))) {
                    totalSteps++;
                }
            }
            // Subtracts the untagged children in front of the countable ones. For example, with
            // seven children whose last three are tagged, index 5 gives 5 - (7 - 3) + 1 = 2, so
            // step 2 of 3.
            final int step = mContentFlipper.getDisplayedChild() - (childCount - totalSteps) + 1;
            mPageCounter.setText(getString(R.string.store_page_counter, step, totalSteps));
        }
    }

    private void clearDecorators() {
        if (mSimpleDividerItemDecoration != null && mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mSimpleDividerItemDecoration);
        }
    }

    private void showLoading() {
        // The loading view's background must be an AnimationDrawable, or the cast below throws.
        mContentFlipper.setDisplayedChild(0);
        ((AnimationDrawable) mLoading.getBackground()).start();
    }

    private void hideLoading() {
        // Leaving loading always lands on the grid at index 4 and stops the animation.
        mContentFlipper.setDisplayedChild(4);
        ((AnimationDrawable) mLoading.getBackground()).stop();
    }

    private void showNetworkError() {
        mContentFlipper.setDisplayedChild(2); // View index on ViewFlipper
    }

    private void showNoContent() {
        mContentFlipper.setDisplayedChild(3); // View index on ViewFlipper
    }

    private void showGenericError() {
        mContentFlipper.setDisplayedChild(1); // View index on ViewFlipper
        if (mRecyclerView == null) {
            return;
        }
        // An adapter without items or click listener replaces any earlier list, so no stale
        // articles remain tappable behind the error.
        final StoreAdapter adapter = new StoreAdapter(this);
        mRecyclerView.setAdapter(adapter);
    }

    private void bindDataToRecyclerView(final List<StoreItem> items) {
        // mRecyclerView is null after onDestroy, so a callback arriving late binds nothing.
        if (mRecyclerView == null) {
            return;
        }
        final StoreAdapter adapter = new StoreAdapter(this, items);
        // Taps come back to onItemClick with the grid position.
        adapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(adapter);
    }

    private List<StoreItem> handleStoreItemsData(final List<StoreArticle> articles) {
        // Returns null for a null or empty list; the fetch callback calls this only with a
        // non-empty list.
        if (articles == null || articles.isEmpty()) {
            return null;
        }

        final List<StoreItem> items = new ArrayList<>(articles.size());
        for (StoreArticle article : articles) {
            // Each article becomes one grid item of medium image, title and price, in the same
            // order, so item positions line up with mData.
            items.add(new StoreItem(article.getMedium().getImage(), article.getTitle(), article.getPrice()));
        }

        return items;
    }

    private void clearAllOldSizeOptions() {
        if (mDetailItemSizeLayout == null) {
            return; // Views weren't created yet
        }

        // Size views are rebuilt for each article by addSizesToLayout, so the old ones must go
        // first.
        mDetailItemSizeLayout.removeAllViews();
    }

    private void clearAllInputOptions() {
        clearAllOldSizeOptions();

        if (mDetailPersonalizationOption != null) {
            mDetailPersonalizationOption.setSelected(false);
        }

        if (mCheckoutName != null) {
            // Both text and error icon are cleared so a new article starts checkout with blank,
            // unmarked fields before any prefill.
            mCheckoutName.setText(null);
            mCheckoutName.setError(null);
        }

        if (mCheckoutPhone != null) {
            mCheckoutPhone.setText(null);
            mCheckoutPhone.setError(null);
        }

        if (mCheckoutEmail != null) {
            mCheckoutEmail.setText(null);
            mCheckoutEmail.setError(null);
        }
    }

    private void addSizesToLayout(final ArticleSize[] sizes) {
        if (sizes == null || sizes.length == 0) {
            // With no sizes both the size row and its divider are hidden, and getSelectedSize then
            // finds no selected child and returns null.
            mDetailItemSizeLayout.setVisibility(View.GONE);
            findViewById(R.id.itemSizeLayoutDivider).setVisibility(View.GONE);
            return;
        }

        mDetailItemSizeLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.itemSizeLayoutDivider).setVisibility(View.VISIBLE);

        final LayoutInflater inflater = getLayoutInflater();
        for (ArticleSize size : sizes) {
            // Inflated with attachToRoot false so the parent's layout params apply; the view is
            // added explicitly at the end of the loop.
            final View sizeView = inflater.inflate(R.layout.store_height_item, mDetailItemSizeLayout, false);
            ((TextView) sizeView.findViewById(R.id.itemText)).setText(size.getTitle());
            // The ArticleSize is kept as the tag, which getSelectedSize casts back.
            sizeView.setTag(size);

            sizeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already selected size does nothing, so a chosen size can be
                    // changed but never unselected.
                    if (v.isSelected()) {
                        return;
                    }
                    selectSize(v);
                }
            });
            mDetailItemSizeLayout.addView(sizeView);
        }
        mDetailItemSizeLayout.invalidate();
    }

    private void selectSize(View sizeView) {
        final int sizeCount = mDetailItemSizeLayout.getChildCount();
        for (int i = 0; i < sizeCount; i++) {
            final View child = mDetailItemSizeLayout.getChildAt(i);
            // Leaves exactly the tapped child selected and every other size unselected.
            child.setSelected(child.equals(sizeView));
        }
    }

    /**
     * Returns the tag of the first selected child, or null when no size is chosen, the article has
     * no sizes or the detail views are not bound yet.
     */
    private ArticleSize getSelectedSize() {
        if (mDetailItemSizeLayout != null) {
            final int sizeCount = mDetailItemSizeLayout.getChildCount();
            for (int i = 0; i < sizeCount; i++) {
                final View child = mDetailItemSizeLayout.getChildAt(i);
                if (child.isSelected()) {
                    return (ArticleSize) child.getTag();
                }
            }
        }
        return null;
    }

    private boolean validatingOrderInputs() {
        if (mCheckoutName == null || mCheckoutPhone == null || mCheckoutEmail == null) {
            return false; // Views weren't created yet
        }

        boolean nameValidated = false;
        boolean phoneValidated = false;
        boolean emailValidated;

        // A name is required; of phone and email, either one may stand in for the other. For
        // example, a valid name with a phone and an empty email passes, and so does a valid name
        // with no phone and a well-formed email.
        final String name = mCheckoutName.getText().toString();
        final String phone = mCheckoutPhone.getText().toString();
        final String email = mCheckoutEmail.getText().toString();

        // Validating name input
        if (TextUtils.isEmpty(name) || TextUtils.isDigitsOnly(name)) {
            // A name that is empty or all digits, such as "123", fails; a passing name clears all
            // three error marks and the later checks set them again as needed.
            mCheckoutName.setError("", ContextCompat.getDrawable(this, R.drawable.login_error_icon));
        } else {
            nameValidated = true;

            mCheckoutName.setError(null);
            mCheckoutPhone.setError(null);
            mCheckoutEmail.setError(null);
        }

        // Validating phone input
        final String phoneStripped = phone.replace(" ", "");
        // After removing the spaces the formatter inserts, a missing or non-global phone still
        // counts as passed when the email has any text, leaving the email check to decide.
        if (TextUtils.isEmpty(phoneStripped) || !PhoneNumberUtils.isGlobalPhoneNumber(phoneStripped)) {
            if (TextUtils.isEmpty(email)) {
                mCheckoutPhone.setError("", ContextCompat.getDrawable(this, R.drawable.login_error_icon));
            } else {
                phoneValidated = true;

                mCheckoutPhone.setError(null);
                mCheckoutEmail.setError(null);
            }
        } else {
            phoneValidated = true;

            mCheckoutPhone.setError(null);
            mCheckoutEmail.setError(null);
        }

        // Validating email input -> if user inputs phone and name, the email is not a required field.
        if (!isValidEmail(email) && (!nameValidated || !phoneValidated)
                || !isValidEmail(email) && nameValidated && phoneValidated && !TextUtils.isEmpty(email)) {
            // Reached when the email is malformed or empty and name or phone failed, or when name
            // and phone passed but a non-empty email is malformed. For example, a valid name,
            // empty phone and malformed email: phone passes because email has text, then this
            // marks the email and blocks the order.
            mCheckoutEmail.setError("", ContextCompat.getDrawable(this, R.drawable.login_error_icon));
            emailValidated = false;
        } else {
            mCheckoutEmail.setError(null);
            emailValidated = true;
        }
        return nameValidated && phoneValidated && emailValidated;
    }

    private boolean isValidEmail(final CharSequence target) {
        // Empty text is never valid; otherwise the whole text must match the Android email
        // pattern.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    private void requestFinishOrder() {
        // 'access_token', 'article', 'size', 'customize', 'name', 'phone', 'email'
        final String articleId = mClickedArticle.getId();
        // Size is read from the detail step's views, which stay attached while checkout is shown;
        // null when the article has no sizes.
        final ArticleSize selectedSize = getSelectedSize();
        final String sizeId = selectedSize == null ? null : selectedSize.getId();
        // After clearAllInputOptions a hidden personalization row stays unselected, so such
        // articles send 0.
        final int customize = mDetailPersonalizationOption.isSelected() ? 1 : 0;
        final String name = mCheckoutName.getText().toString();
        final String phone = mCheckoutPhone.getText().toString();
        final String email = mCheckoutEmail.getText().toString();

        final LoginResponseModel loginResponse = TPSettingsUtils.getObjectFromSettings(ContextProvider.getAppContext(), "preferences_v2:session", LoginResponseModel.class);
        // Without a stored session the token is sent as an empty string, so ordering does not
        // require a login.
        final String accessToken = loginResponse == null ? "" : loginResponse.getAccessToken();

        // The app language string from resources is sent as the order locale.
        final String locale = ContextProvider.getAppContext().getString(R.string.app_lang);

        // Perform the request
        showLoading();
        // While the request runs the flipper shows loading; the outcome either closes the activity
        // or returns to checkout.
        StoreClient.getInstance().createOrder(accessToken, articleId, sizeId, customize, name, phone, email, locale)
                .enqueue(new TargaryanCallback<BaseModel<Order>>() {
                    @Override
                    public void onSuccess(BaseModel<Order> response) {
                        // Results arriving after the activity started finishing are dropped, so no
                        // dialog is shown on a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        // The confirmation text includes the entered name, and either dialog
                        // button closes the store.
                        TargaryenDialog.showCommonDialog(StorePopUpActivity.this,
                                getString(R.string.app_name),
                                getString(R.string.store_popup_final_message, name),
                                getString(R.string.app_ok),
                                new TargaryenDialog.TargaryenDialogCallback() {
                            @Override
                            public void onPositiveButtonClick(Dialog dialog) {
                                finish();
                            }

                            @Override
                            public void onNegativeButtonClick(Dialog dialog) {
                                finish();
                            }
                        });
                        GAnalytics.sendEvent("Store", "Ordered", "Success");
                    }

                    @Override
                    public void onFailure(ResponseError responseError) {
                        if (isFinishing()) {
                            return;
                        }
                        handleOrderError(responseError);
                    }
                });
    }

    private void handleOrderError(final ResponseError responseError) {
        // A network failure keeps the entered data: a short toast, then back to checkout at index
        // 6 for another try.
        if (responseError.isNetworkError()) {
            Toast.makeText(StorePopUpActivity.this, getString(R.string.store_checkout_order_connectivity_failure), Toast.LENGTH_SHORT).show();

            mContentFlipper.setDisplayedChild(6);
            return;
        }

        // The failure event is recorded only for responses that reached the server.
        GAnalytics.sendEvent("Store", "Ordered", "Failed");
        final ErrorModel orderError = responseError.getError();
        // A server-supplied message is shown as is and checkout stays open.
        if (orderError != null && !TextUtils.isEmpty(orderError.getMessage())) {
            Toast.makeText(StorePopUpActivity.this, orderError.getMessage(), Toast.LENGTH_SHORT).show();
            mContentFlipper.setDisplayedChild(6);
            return;
        }

        // Any other failure shows a long generic toast and closes the activity.
        Toast.makeText(StorePopUpActivity.this, getString(R.string.store_checkout_order_failure), Toast.LENGTH_LONG).show();
        mContentFlipper.setDisplayedChild(6);
        finish();
    }

    private void showCheckoutLayout(final StoreArticle article) {
        if (article == null) {
            return;
        }
        ensureCheckoutViews();
        final ArticleSize clickedSize = getSelectedSize();

        final Resources resources = getResources();
        // The image load is skipped once the activity is finishing or destroyed, because
        // Glide.with needs a live activity.
        if (!isFinishing() && !isDestroyed()) {
            Glide.with(this)
                 .load(article.getMedium().getImage())
                 .override(resources.getDimensionPixelSize(R.dimen.store_checkout_picture_max_width)
                         , resources.getDimensionPixelSize(R.dimen.store_checkout_picture_max_height))
                 .placeholder(R.drawable.placeholder_gallery_item)
                 .fallback(R.drawable.placeholder_gallery_item)
                 .fitCenter()
                 .into(mCheckoutPicture);
        }

        mCheckoutDescription.setText(article.getTitle());
        if (clickedSize != null) {
            mCheckoutSize.setText(getString(R.string.store_checkout_size, clickedSize.getTitle()));
        }
        // INVISIBLE rather than GONE keeps the size row's space when no size was chosen.
        mCheckoutSize.setVisibility(clickedSize == null ? View.INVISIBLE : View.VISIBLE);

        mContentFlipper.setDisplayedChild(6);
        refreshPageCounter();

        // It's allowed to not be logged in
        final UserModel user = UserUtils.getLoggedUser();
        // Prefill runs after the fields were cleared, filling them from the logged-in user;
        // anonymous users type them in.
        if (user != null) {
            mCheckoutName.setText(user.getNameToDisplay());
            mCheckoutPhone.setText(user.getPhone());
            mCheckoutEmail.setText(user.getEmail());
        }

        // The screen name includes the article id.
        GAnalytics.sendScreenView("Store/Articles/" + article.getId() + "/Confirmation");
    }

    private void showCustomizationLayout(final StoreArticle article) {
        if (article == null) {
            return;
        }
        ensureCustomizationViews();

        final Resources resources = getResources();
        if (!isFinishing() && !isDestroyed()) {
            Glide.with(this)
                 .load(article.getMedium().getImage())
                 .override(resources.getDimensionPixelSize(R.dimen.store_details_picture_max_width)
                         , resources.getDimensionPixelSize(R.dimen.store_details_picture_max_height))
                 .placeholder(R.drawable.placeholder_gallery_item)
                 .fallback(R.drawable.placeholder_gallery_item)
                 .fitCenter()
                 .into(mDetailPicture);
        }
        mDetailDescription.setText(article.getTitle());
        mDetailPrice.setText(getString(R.string.store_list_item_price_text, article.getPrice()));
        mDetailLongDescription.setText(article.getDescription());

        final String customizationPrice = article.getCustomizationPrice();
        // The personalization row appears only when the article has a customization price, read as
        // an integer: above zero the amount is shown, for example "10", and zero or less shows the
        // zero-price text.
        if (!TextUtils.isEmpty(customizationPrice)) {

            mDetailPersonalizationPrice.setText(Integer.parseInt(customizationPrice) > 0 ?
                    getString(R.string.store_customization_added_price, customizationPrice) :
                    getString(R.string.store_customization_added_price_zero));

            mDetailPersonalizationLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.itemPersonalizeDivider).setVisibility(View.VISIBLE);
        } else {
            mDetailPersonalizationLayout.setVisibility(View.GONE);
            findViewById(R.id.itemPersonalizeDivider).setVisibility(View.GONE);
        }

        // Size options are rebuilt here after onItemClick removed the previous article's ones.
        addSizesToLayout(article.getSizes());
        // The detail step is index 5.
        mContentFlipper.setDisplayedChild(5);
        refreshPageCounter();
        GAnalytics.sendScreenView("Store/Articles/" + article.getId());
    }

    private void fetchStoreData() {
        // First show a loading placeholder while we make the magic happen!
        showLoading();

        // Each fetch, including retries, replaces mData with the server's list.
        StoreClient.getInstance().getArticles().enqueue(new TargaryanCallback<BaseModel<ArrayList<StoreArticle>>>() {
            @Override
            public void onSuccess(final BaseModel<ArrayList<StoreArticle>> response) {
                mData = response.getData();
                // An empty list shows the no-content child at index 3; otherwise the grid is
                // bound, loading ends and the counter is set for the list step.
                if (!mData.isEmpty()) {
                    bindDataToRecyclerView(handleStoreItemsData(mData));
                    hideLoading();
                    refreshPageCounter();
                } else {
                    showNoContent();
                }
            }

            @Override
            public void onFailure(final ResponseError responseError) {
                // Network failures get their own screen; both error screens retry through onClick.
                if (responseError.isNetworkError()) {
                    showNetworkError();
                } else {
                    showGenericError();
                }
            }
        });
    }
}
