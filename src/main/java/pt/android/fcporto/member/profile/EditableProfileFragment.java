/*
 * Shows the signed-in member's profile in editable form and lets them change the photo, birthday,
 * gender, country and text fields. Each time the fragment resumes it looks up its views again,
 * fills them from the logged user, and attaches a shared text watcher that marks the data as
 * changed. Gender and country are chosen from a bottom sheet, and the sheet's dismiss listener
 * applies the choice. Birthday, gender and country are written straight to the stored user, while
 * the text fields are read back only when retrieveUpdatedUserInfo is called. A new photo comes
 * from the gallery or the camera, is decoded on a worker thread, shown, and uploaded as Base64.
 */
package pt.android.fcporto.member.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.member.MemberClient;
import pt.android.fcporto.models.Country;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.ExifUtil;
import pt.android.fcporto.utils.KeyboardUtils;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.TextWatcherAdapter;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.viewsminimal.TPRoundedImageView;

public class EditableProfileFragment extends Fragment {
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int REQUEST_CODE_GALLERY_IMAGE = 100;
    private static final int REQUEST_CODE_CAMERA = 101;

    private static final String TAG = EditableProfileFragment.class.getSimpleName();
    /**
     * Target width and height, in pixels, passed to the sample-size calculation so that large
     * photos are decoded at reduced resolution.
     */
    private static final int PROFILE_IMAGE_MAX_SIZE = 300;

    private TPRoundedImageView userPic;
    private ImageView addUserPic;
    private TextView nameView;
    private View associateNumHintView;
    private TextView associateNumView;
    private TextView birthDateView;
    private TextView genderView;
    private EditText idNumView;
    private EditText nifView;
    private EditText cityView;
    private EditText addressView;
    private EditText zipCodeView;
    private TextView countryView;
    private EditText phoneView;
    private TextView mailView;

    /**
     * Saved and restored under "picker_path" along with the camera image state.
     */
    private String outputPath = "";
    /**
     * Local copy of the image to decode. It is set to the camera target file on older platforms,
     * cleared for gallery picks, and cleared again after each upload so that the next pick starts
     * fresh.
     */
    private File imageFile;
    /**
     * Content URI of the picked or captured image. It is saved in the instance state so the camera
     * result can still be read after the activity is recreated.
     */
    private Uri imageUri;
    /**
     * Set to true by any edit, picker change or date change. Only this class writes it, and it is
     * never set back to false, so it stays true for the life of this fragment instance.
     */
    private boolean userInfoIsDirty;
    /**
     * Set just before the gallery or camera is launched so that the next onResume skips rebinding,
     * which would otherwise overwrite the photo and any unsaved edits.
     */
    private boolean isReturningFromFileChoose = false;

    private BottomSheetLayout bottomSheet;
    private View bottomSheetRoot;
    private LinearLayout bottomSheetList;
    private ViewFlipper bottomSheetViewFlipper;

    /**
     * Called when the sheet closes, whether by an item tap, the back key or hiding the page. It
     * applies whichever row is selected at that moment to the field named by curFilterType, then
     * resets the type so that a later dismissal changes nothing.
     */
    private OnSheetDismissedListener onSheetDismissedListener = new OnSheetDismissedListener() {
        @Override
        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
            int selected = getBottomSheetItemSelected();

            if (curFilterType == FILTER_TYPE.GENDER) {
                setGenderValue(selected);
            } else if (curFilterType == FILTER_TYPE.NATIONALITY) {
                setNationalityValue(selected);
            }

            curFilterType = FILTER_TYPE.NONE;
        }
    };

    /**
     * Says which field the shared bottom sheet is editing. CIVIL_TYPE has rows and a header, but
     * no method here sets it.
     */
    private enum FILTER_TYPE {
        NONE,
        GENDER,
        CIVIL_TYPE, // Not implemented
        NATIONALITY
    }

    /**
     * Written by showGenderBottomSheet and showNationalityBottomSheet, and read while the sheet is
     * built and when it is dismissed.
     */
    private FILTER_TYPE curFilterType = FILTER_TYPE.NONE;

    public EditableProfileFragment() {
        // Required empty public constructor
    }

    public static EditableProfileFragment newInstance() {
        return new EditableProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_fragment_editable, container, false);
    }

    /**
     * initView runs on every resume because the view references are looked up fresh each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        initView();

        // On a normal resume the watchers are removed before binding, so the setText calls in
        // bindUserData do not mark the data dirty and the watcher is not attached twice.
        if (!isReturningFromFileChoose) {
            removeAllTextWatchers();
            setContent();
        } else {
            isReturningFromFileChoose = false;
        }
    }

    /**
     * Does nothing until the view exists. The layout root must be a BottomSheetLayout, because it
     * is cast to one directly.
     */
    private void initView() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        bottomSheet = (BottomSheetLayout) rootView;
        userPic = rootView.findViewById(R.id.profile_user_photo);
        addUserPic = rootView.findViewById(R.id.profile_add_user_photo);
        nameView = rootView.findViewById(R.id.profile_user_name);
        associateNumHintView = rootView.findViewById(R.id.profile_user_associate_number_hint);
        associateNumView = rootView.findViewById(R.id.profile_user_associate_number);
        birthDateView = rootView.findViewById(R.id.profile_user_birth_date);
        genderView = rootView.findViewById(R.id.profile_user_gender);
        idNumView = rootView.findViewById(R.id.profile_user_id_num);
        nifView = rootView.findViewById(R.id.profile_user_nif);
        cityView = rootView.findViewById(R.id.profile_user_city);
        addressView = rootView.findViewById(R.id.profile_user_address);
        zipCodeView = rootView.findViewById(R.id.profile_user_zipcode);
        countryView = rootView.findViewById(R.id.profile_user_country);
        phoneView = rootView.findViewById(R.id.profile_user_phone);
        mailView = rootView.findViewById(R.id.profile_user_mail);

        setupBottomSheet(rootView);

        // The root takes focus so its key listener receives the back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key-up. Back closes an open sheet and consumes the event; any other
                // key, or back with no sheet open, passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return false;
                }

                if (bottomSheet.isSheetShowing() && keyCode == KeyEvent.KEYCODE_BACK) {
                    bottomSheet.dismissSheet();
                    return true;
                }

                return false;
            }
        });
    }

    /**
     * The sheet content is inflated against the BottomSheetLayout for layout params but not
     * attached; showBottomSheet attaches it later.
     */
    private void setupBottomSheet(View rootView) {
        bottomSheetRoot = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.common_filter_bottom_sheet, bottomSheet, false);

        bottomSheetViewFlipper = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_view_flipper);
        bottomSheetList = bottomSheetRoot.findViewById(R.id.common_filter_bottom_sheet_list);
        TextView bottomSheetHeader = bottomSheetRoot.findViewById(R.id.common_filter_bottom_header);

        bottomSheetHeader.setText(R.string.club_filter_bottom_sheet_header_text);
    }

    /**
     * Returns early when no user is logged in or initView has not found the views yet, for example
     * when the view was not available.
     */
    private void setContent() {
        UserModel user = UserUtils.getLoggedUser();

        if (user == null || nameView == null) {
            return;
        }

        if (!TextUtils.isEmpty(user.getNameToDisplay())) {
            nameView.setText(user.getNameToDisplay());
        }

        bindMembershipData(user);
        bindUserData(user);
        bindUserPic(user);
    }

    /**
     * Both the hint and the value are hidden when there is no membership or its display code is
     * empty, so an empty label never shows.
     */
    private void bindMembershipData(UserModel user) {
        // Associate number
        if (user.getMembership() == null || TextUtils.isEmpty(user.getMembership().getCodeToDisplay())) {
            associateNumHintView.setVisibility(View.GONE);
            associateNumView.setVisibility(View.GONE);
        } else {
            associateNumHintView.setVisibility(View.VISIBLE);
            associateNumView.setVisibility(View.VISIBLE);
            associateNumView.setText(user.getMembership().getCodeToDisplay());
        }
    }

    /**
     * Empty values leave each field as it is. The text watcher is attached only after setText, so
     * binding never sets the dirty flag.
     */
    private void bindUserData(UserModel user) {
        // Birthday
        if (!TextUtils.isEmpty(user.getBirthday())) {
            // The stored date is parsed and read in UTC so that the day cannot shift with the
            // device time zone. For example, "1990-03-05" gives day 5, month 2+1=3 and year 1990
            // for the format string.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            calendar.setTime(DateUtils.stringToDate(user.getBirthday(), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), false));
            birthDateView.setText(getString(R.string.profile_birthday_text_struct,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR)));
        }
        birthDateView.setOnClickListener(birthdayViewClickListener);

        // Gender
        if (!TextUtils.isEmpty(user.getGender())) {
            // Gender is stored as a 1-based number in a string, so "2" shows genders[1]. A value
            // that is not a number throws here.
            String[] genders = getResources().getStringArray(R.array.profile_gender_array);
            genderView.setText(genders[Integer.parseInt(user.getGender()) - 1]);
        }

        genderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGenderBottomSheet();
            }
        });

        // Id
        if (!TextUtils.isEmpty(user.getIdentification())) {
            idNumView.setText(user.getIdentification());
        }
        idNumView.addTextChangedListener(commonTextWatcher);

        // Tax number
        if (!TextUtils.isEmpty(user.getTaxNumber())) {
            nifView.setText(user.getTaxNumber());
        }
        nifView.addTextChangedListener(commonTextWatcher);

        // City
        if (!TextUtils.isEmpty(user.getCity())) {
            cityView.setText(user.getCity());
        }
        cityView.addTextChangedListener(commonTextWatcher);

        // Address
        if (!TextUtils.isEmpty(user.getAddress())) {
            addressView.setText(user.getAddress());
        }
        addressView.addTextChangedListener(commonTextWatcher);

        // Zip-code
        if (!TextUtils.isEmpty(user.getZipCode())) {
            zipCodeView.setText(user.getZipCode());
        }
        zipCodeView.addTextChangedListener(commonTextWatcher);

        // Country
        if (user.getCountry() != null) {
            // Only the country's name is shown; its ISO3 code is what the picker compares against.
            countryView.setText(user.getCountry().getName());
        }

        countryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNationalityBottomSheet();
            }
        });

        // Phone
        if (!TextUtils.isEmpty(user.getPhone())) {
            phoneView.setText(user.getPhone());
        }
        phoneView.addTextChangedListener(commonTextWatcher);

        // Mail
        if (!TextUtils.isEmpty(user.getEmail())) {
            mailView.setText(user.getEmail());
        }
    }

    /**
     * Loads the full image from the user's profile into a bitmap with a fade-in. Loading is
     * skipped when the activity is gone or finishing, because Glide cannot start a request for a
     * destroyed activity.
     */
    private void bindUserPic(UserModel user) {
        // User photo
        if (user.getProfile() != null && !TextUtils.isEmpty(user.getProfile().getThumb())) {
            addUserPic.setVisibility(View.GONE);

            Activity context = getActivity();
            if (context != null && !context.isDestroyed() && !context.isFinishing()) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .placeholder(R.drawable.common_pic_placeholder);

                Glide.with(context)
                        .asBitmap()
                        .load(user.getProfile().getImage())
                        .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                        .apply(options)
                        .into(new BitmapImageViewTarget(userPic) {
                            // Overridden so the bitmap is placed straight into the rounded view.
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                userPic.setImageBitmap(resource);
                            }
                        });
            }
        }

        addUserPic.setVisibility(View.VISIBLE);
        addUserPic.setOnClickListener(addProfilePhoto);
    }

    /**
     * On Android M and later, both read and write storage must be granted before the chooser
     * opens; otherwise a permission request goes out and onRequestPermissionsResult opens the
     * chooser once the grant comes back. The "Tap" event is sent in every case.
     */
    private View.OnClickListener addProfilePhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkStoragePermissions()) {
                    launchImageDialog();
                } else {
                    requestStoragePermissions();
                }
            } else {
                launchImageDialog();
            }

            GAnalytics.sendEvent("Profile", "Change Photo", "Tap");
        }
    };

    private void launchImageDialog() {
        if (getActivity() == null) {
            return;
        }

        // The keyboard is closed first so it does not stay open over the dialog.
        KeyboardUtils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(R.array.application_choose_picture_options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Row 0 of the options array opens the gallery; any other row opens the camera.
                if (which == 0) {
                    chooseImage();
                } else {
                    takePicture();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Keeps the capture target across process death, so onActivityResult can find the photo after
     * the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("picker_path", outputPath);
        outState.putParcelable("image_uri", imageUri);
        outState.putSerializable("image_file", imageFile);
        super.onSaveInstanceState(outState);
    }

    /**
     * Restores the values saved in onSaveInstanceState before the view state is handed on.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            outputPath = savedInstanceState.getString("picker_path");
        }
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
            imageFile = (File) savedInstanceState.getSerializable("image_file");
        }

        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Uses the document picker with a persistable read grant, so the returned URI can be opened
     * later on the worker thread.
     */
    private void chooseImage() {
        isReturningFromFileChoose = true;

        Intent intent = new Intent();
        intent.setType("image/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        startActivityForResult(intent, REQUEST_CODE_GALLERY_IMAGE);

        GAnalytics.sendEvent("Profile", "Change Photo", "Picked");
    }

    private void takePicture() {
        isReturningFromFileChoose = true;

        // On Oreo and later, an empty MediaStore row is inserted for the camera to write into, and
        // imageFile is left as it is. Earlier versions delete the previous cache file and create a
        // new file named by timestamp, exposed through the FileProvider authority packageName +
        // ".fileprovider", which the manifest must declare.
        if (BuildUtils.hasOreo()) {
            imageUri = Objects.requireNonNull(getActivity()).getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            if (imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }
            imageFile = new File(Objects.requireNonNull(getActivity()).getCacheDir(), System.currentTimeMillis() + ".jpg");
            imageUri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), getContext().getPackageName() + ".fileprovider", imageFile);
        }

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);

        GAnalytics.sendEvent("Profile", "Change Photo", "Picked");
    }

    /**
     * Sends the photo for the session user with its access token, together with the
     * "profile,membership" string and the app language. On success the returned user replaces the
     * one in the session, and an AUTH_REFRESH event tells listeners to reload. The snackbar
     * appears only while the fragment is attached.
     */
    private void uploadProfilePic(String base64String) {
        final LoginResponseModel loginResponse = UserUtils.getSessionData();
        final View rootView = getView();

        MemberClient.getInstance().uploadProfilePic(
                loginResponse.getUser().getId(),
                loginResponse.getAccessToken(),
                base64String,
                "profile,membership",
                ContextProvider.getAppContext().getString(R.string.app_lang))
                .enqueue(new TargaryanCallback<BaseModel<UserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UserModel> response) {
                        loginResponse.setUser(response.getData());
                        UserUtils.setSessionData(loginResponse);

                        if (isAdded()) {
                            Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_success));
                        }

                        EventBus.getDefault().post(new MessageEvent("Profile pic changed", MessageEvent.AUTH_REFRESH));
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if (!isAdded()) {
                            return;
                        }

                        // Server errors carry a numeric code. Codes 10 and 11 clear the stored
                        // user and post AUTH_REFRESH; any other code, a code that does not parse,
                        // or a network error shows the generic upload error.
                        if (!error.isNetworkError()) {
                            try {
                                int errorCode = Integer.parseInt(error.getError().getCode());
                                switch (errorCode) {
                                    // Invalid session token
                                    case 10:
                                    case 11:
                                        UserUtils.removeUserFromPreferences();
                                        EventBus.getDefault().post(new MessageEvent("Session invalidates", MessageEvent.AUTH_REFRESH));
                                        break;

                                    default:
                                        Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e(Globals.TAG, "Exception parsing the error code of failed request.", e);
                                Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                            }
                        } else {
                            Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                        }
                    }
                });
    }

    /**
     * Cancelled results are ignored. A gallery result takes its URI from the intent and clears
     * imageFile so the content is copied into the cache. A camera result reuses the imageUri and
     * imageFile that takePicture prepared.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_GALLERY_IMAGE) {
            imageUri = data.getData();
            imageFile = null;
        }

        handleSelectedImage();
    }

    /**
     * Runs on a new thread because opening, copying, decoding and encoding the image would block
     * the UI. Only setting the bitmap and showing the snackbar are posted back to the UI thread.
     */
    private void handleSelectedImage() {
        Runnable runnable = () -> {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            InputStream inputStream = null;
            ContentResolver resolver = activity.getContentResolver();
            try {
                // Android Q and later, and versions before Oreo, open a plain input stream. Oreo
                // through P go through a read-only file descriptor instead. A missing file leaves
                // the stream null, and the method stops.
                if (BuildUtils.hasQ()) {
                    inputStream = resolver.openInputStream(imageUri);
                } else if (BuildUtils.hasOreo()) {
                    ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(imageUri, "r", null);
                    if (parcelFileDescriptor != null) {
                        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                        inputStream = new FileInputStream(fileDescriptor);
                    }
                } else {
                    inputStream = resolver.openInputStream(imageUri);
                }
            } catch (FileNotFoundException e) {
                Log.d(TAG, "Error selecting image");
            }

            if (inputStream == null) {
                return;
            }

            // BitmapFactory.decodeFile needs a path, so content without a local file is copied
            // into the cache first under a timestamped name.
            if (imageFile == null) {
                imageFile = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
                copyFile(inputStream, imageFile);
            }

            //  Resizing image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the bounds. The sample size is then computed against
            // 300x300, and the second pass decodes the reduced bitmap. A null result means the
            // file is not a decodable image.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
            options.inSampleSize = Utils.calculateInSampleSize(options, PROFILE_IMAGE_MAX_SIZE, PROFILE_IMAGE_MAX_SIZE);
            options.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

            if (decodedBitmap == null) {
                return;
            }

            // Turns the bitmap upright using the EXIF orientation stored in the file.
            Bitmap rotatedBitmap = ExifUtil.rotateBitmap(imageFile.getAbsolutePath(), decodedBitmap);

            activity.runOnUiThread(() -> {
                if (rotatedBitmap != null) {
                    userPic.setImageBitmap(rotatedBitmap);
                } else {
                    if (getActivity() != null) {
                        Utils.showSnackbar(getActivity(), getString(R.string.app_upload_photo_error));
                    }
                }
            });

            //  Upload image
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG at quality 100 is lossless; the quality value has no effect for PNG. The bytes
            // are Base64 encoded with the default flags, which insert line breaks, before the
            // upload.
            rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] b = baos.toByteArray();
            String imgString = Base64.encodeToString(b, Base64.DEFAULT);

            uploadProfilePic(imgString);

            // Cleared so the next gallery or camera pick does not reuse this file.
            imageFile = null;
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Copies the stream in 1 KB chunks until read returns no more bytes. Both streams are closed
     * only when the copy finishes without an exception.
     */
    private void copyFile(InputStream in, File dst) {
        OutputStream out;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Log.d(TAG, "Error copying file");
        }
    }

    /**
     * Both permissions must be granted; one missing is enough to trigger a request.
     */
    private boolean checkStoragePermissions() {
        return (ContextCompat.checkSelfPermission(ContextProvider.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ContextProvider.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    private void requestStoragePermissions() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                Globals.PERMISSION_REQUEST_STORAGE);
    }

    /**
     * Only the first result is checked. That is the write permission, since it is requested first.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == Globals.PERMISSION_REQUEST_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchImageDialog();
            } else {
                final View rootView = getView();
                if (rootView != null) {
                    Utils.showSnackbar(rootView, getString(R.string.app_storage_permission_denied));
                }
            }
        }
    }

    /**
     * The picker opens at the stored birthday, or at today when none is set. The date is parsed
     * here in the device's default time zone.
     */
    private View.OnClickListener birthdayViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String birthdayText = UserUtils.getLoggedUser().getBirthday();

            Calendar calendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(birthdayText)) {
                calendar.setTime(DateUtils.stringToDate(birthdayText, "yyyy-MM-dd"));
            }

            DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    final Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day);
                    final Date birthday = cal.getTime();

                    // Future dates are ignored. Picking tomorrow, for example, changes nothing and
                    // leaves the flag unset.
                    if (System.currentTimeMillis() > birthday.getTime()) {
                        setBirthdayValue(year, month, day);
                        userInfoIsDirty = true;
                    }
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
        }
    };

    /**
     * One shared instance is added to every editable text field, which lets removeAllTextWatchers
     * detach it by reference.
     */
    private TextWatcher commonTextWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            userInfoIsDirty = true;
        }
    };

    /**
     * The month is 0-based, as DatePicker gives it, so March arrives as 2 and is shown as 3. The
     * stored string uses yyyy-MM-dd. Nothing changes if formatting returns an empty string.
     */
    private void setBirthdayValue(int year, int month, int day) {
        Calendar newDate = Calendar.getInstance();
        newDate.set(year, month, day);
        String serverBirthday = DateUtils.dateToString(newDate.getTime(), "yyyy-MM-dd");

        if (TextUtils.isEmpty(serverBirthday)) {
            return;
        }

        birthDateView.setText(getString(R.string.profile_birthday_text_struct,
                day,
                month + 1,
                year));

        // The new date goes into the persisted user at once, not only into the view.
        UserModel user = UserUtils.getLoggedUser();
        if (user != null) {
            user.setBirthday(serverBirthday);
        }

        UserUtils.updateUserData(user);

        userInfoIsDirty = true;
    }

    /**
     * Selection -1 means no row is selected. Choosing the gender already stored is a no-op: with
     * gender "2", index 1 returns early. Otherwise the 0-based index is saved as a 1-based string,
     * so index 0 is stored as "1".
     */
    private void setGenderValue(int selected) {
        UserModel user = UserUtils.getLoggedUser();

        if (selected == -1 || user == null
                || (!TextUtils.isEmpty(user.getGender()) && selected == Integer.parseInt(user.getGender()) - 1)) {
            return;
        }

        String[] genders = getResources().getStringArray(R.array.profile_gender_array);
        genderView.setText(genders[selected]);

        user.setGender(String.valueOf(selected + 1));
        UserUtils.updateUserData(user);
        userInfoIsDirty = true;
    }

    /**
     * Names and ISO3 codes are parallel arrays, so the same index picks a country's name and its
     * code. The method returns early when nothing is selected, an array is empty, there is no
     * user, or the code matches the stored one.
     */
    private void setNationalityValue(int selected) {
        UserModel user = UserUtils.getLoggedUser();
        String[] nationalities = getResources().getStringArray(R.array.nationality_array);
        String[] nationalityIso3Codes = getResources().getStringArray(R.array.nationality_iso3_array);

        if (selected == -1 || nationalities.length == 0 || nationalityIso3Codes.length == 0 || user == null ||
                (user.getCountry() != null && !TextUtils.isEmpty(user.getCountry().getIso3()) && TextUtils.equals(nationalityIso3Codes[selected], user.getCountry().getIso3()))) {
            return;
        }

        user.setCountry(new Country(nationalityIso3Codes[selected], nationalities[selected]));
        countryView.setText(nationalities[selected]);
        UserUtils.updateUserData(user);
        userInfoIsDirty = true;
    }

    /**
     * Copies the free-text fields into the logged user and returns it. The phone is taken only if
     * PhoneNumberUtils accepts it as a global number, so invalid input leaves the stored phone
     * unchanged. Birthday, gender and country are already on the user from their setters. Returns
     * null when no one is logged in.
     */
    public UserModel retrieveUpdatedUserInfo() {
        UserModel user = UserUtils.getLoggedUser();
        if (user != null) {
            if (addressView.getText() != null) {
                user.setAddress(addressView.getText().toString());
            }

            if (zipCodeView.getText() != null) {
                user.setZipCode(zipCodeView.getText().toString());
            }

            if (phoneView.getText() != null && PhoneNumberUtils.isGlobalPhoneNumber(phoneView.getText().toString())) {
                user.setPhone(phoneView.getText().toString());
            }

            if (cityView.getText() != null) {
                user.setCity(cityView.getText().toString());
            }

            if (idNumView.getText() != null) {
                user.setIdentification(idNumView.getText().toString());
            }

            if (nifView.getText() != null) {
                user.setTaxNumber(nifView.getText().toString());
            }
        }

        return user;
    }

    public void showGenderBottomSheet() {
        curFilterType = FILTER_TYPE.GENDER;
        showBottomSheet();
    }

    public void showNationalityBottomSheet() {
        curFilterType = FILTER_TYPE.NATIONALITY;
        showBottomSheet();
    }

    /**
     * Rebuilds one row per option for the current filter type, then pre-selects the user's current
     * value. Each row tap selects that row only and closes the sheet, which lets the dismiss
     * listener apply it.
     */
    private void inflateViewsToBottomsheet() {
        bottomSheetList.removeAllViews();

        UserModel user = UserUtils.getLoggedUser();

        String referenceToFind = "";
        String[] ref;
        switch (curFilterType) {
            case GENDER:
                ref = getResources().getStringArray(R.array.profile_gender_array);
                // Gender and marital status are compared as their stored 1-based numbers, and
                // nationality as a 0-based array position given in string form.
                referenceToFind = user.getGender();
                break;

            case CIVIL_TYPE:
                ref = getResources().getStringArray(R.array.profile_marital_status_array);
                referenceToFind = user.getMaritalStatus();
                break;

            case NATIONALITY:
                ref = getResources().getStringArray(R.array.nationality_array);
                referenceToFind = findCountryPosition(user.getCountry());
                break;

            default:
                ref = new String[0];
                referenceToFind = "";
                break;
        }

        for (int i = 0; i < ref.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.member_filter_option_item, bottomSheetList, false);

            TextView nameView = view.findViewById(R.id.member_filter_option_item_name);
            nameView.setText(ref[i]);

            final int position = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setBottomSheetItemSelected(position);
                    bottomSheet.dismissSheet();
                }
            });

            bottomSheetList.addView(view);
        }

        // An empty reference gives 0, and nothing is pre-selected. For gender "2", index 2 passes
        // the range check and becomes row 1 after the decrement; nationality positions are used as
        // they are.
        int index = TextUtils.isEmpty(referenceToFind) ? 0 : Integer.parseInt(referenceToFind);
        if (index > 0 && index <= bottomSheetList.getChildCount()) {
            // Gender and marital status values are 1-based
            if (curFilterType == FILTER_TYPE.GENDER || curFilterType == FILTER_TYPE.CIVIL_TYPE) {
                index--;
            }

            bottomSheetList.getChildAt(index).setSelected(true);
        }
    }

    /**
     * Returns the first selected row, or -1 when none is selected.
     */
    private int getBottomSheetItemSelected() {
        for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
            if (bottomSheetList.getChildAt(i).isSelected()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Clears every row first, so getBottomSheetItemSelected finds at most one selected row.
     */
    private void setBottomSheetItemSelected(int position) {
        for (int i = 0; i < bottomSheetList.getChildCount(); i++) {
            bottomSheetList.getChildAt(i).setSelected(false);
        }

        bottomSheetList.getChildAt(position).setSelected(true);
    }

    /**
     * Does nothing unless a show method has set the filter type. The list is rebuilt and the
     * header set on every open.
     */
    private void showBottomSheet() {
        if (curFilterType == FILTER_TYPE.NONE) {
            return;
        }

        KeyboardUtils.hideKeyboard(getContext(), getView() != null ? getView().findFocus() : null);

        inflateViewsToBottomsheet();

        String headerText = "";
        switch (curFilterType) {
            case GENDER:
                headerText = getString(R.string.profile_user_gender_hint);
                break;

            case CIVIL_TYPE:
                headerText = getString(R.string.profile_user_civil_situation_hint);
                break;

            case NATIONALITY:
                headerText = getString(R.string.profile_user_country_hint);
                break;

            default:
                headerText = "";
                break;
        }

        TextView bottomSheetHeader = bottomSheetRoot.findViewById(R.id.common_filter_bottom_header);
        bottomSheetHeader.setText(headerText);

        // The listener is removed before it is added so that repeated opens never register it
        // twice and apply the choice more than once.
        bottomSheet.removeOnSheetDismissedListener(onSheetDismissedListener);
        bottomSheet.addOnSheetDismissedListener(onSheetDismissedListener);

        bottomSheet.showWithSheetView(bottomSheetRoot);
        // Switches the flipper to its second child once the sheet is showing.
        bottomSheetViewFlipper.setDisplayedChild(1);
    }

    /**
     * Closes an open sheet when the page becomes hidden. Its dismiss listener still applies the
     * selected row.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (!visible) {
            if (bottomSheet != null && bottomSheet.isSheetShowing()) {
                bottomSheet.dismissSheet();
            }
        }
    }

    /**
     * Returns the code's index in the ISO3 array as a string, or an empty string when the country
     * or its code is missing or not found.
     */
    private String findCountryPosition(Country country) {
        String[] nationalityIso3Codes = getResources().getStringArray(R.array.nationality_iso3_array);

        if (country != null && !TextUtils.isEmpty(country.getIso3())) {
            for (int i = 0; i < nationalityIso3Codes.length; i++) {
                if (country != null && TextUtils.equals(nationalityIso3Codes[i], country.getIso3())) {
                    return String.valueOf(i);
                }
            }
        }

        return "";
    }

    /**
     * Rebinds from the stored user without the watchers, so refreshing does not mark the data
     * dirty. It is a no-op while the fragment is detached.
     */
    public void refreshUserInfo() {
        if (!isAdded()) {
            return;
        }

        removeAllTextWatchers();
        setContent();
    }

    /**
     * Null checks cover calls made before initView has found the views.
     */
    private void removeAllTextWatchers() {
        if (idNumView != null) {
            idNumView.removeTextChangedListener(commonTextWatcher);
        }

        if (nifView != null) {
            nifView.removeTextChangedListener(commonTextWatcher);
        }

        if (cityView != null) {
            cityView.removeTextChangedListener(commonTextWatcher);
        }

        if (addressView != null) {
            addressView.removeTextChangedListener(commonTextWatcher);
        }

        if (zipCodeView != null) {
            zipCodeView.removeTextChangedListener(commonTextWatcher);
        }

        if (phoneView != null) {
            phoneView.removeTextChangedListener(commonTextWatcher);
        }
    }

    public boolean isUserInfoDirty() {
        return userInfoIsDirty;
    }
}
