/*
 * Shows the logged-in member's profile details and lets the member replace the profile photo with
 * a picked image or a new camera shot, which is then uploaded. Each onResume finds the views again
 * and fills them from the stored user, unless the fragment is coming back from the picker or
 * camera. Tapping the add-photo button checks storage permissions, then opens a choice dialog that
 * launches the picker or the camera. onActivityResult resolves the image Uri, and
 * handleSelectedImage then copies, downsamples, rotates, previews, Base64-encodes and uploads it
 * on a background thread. imageUri, imageFile and isReturningFromFileChoose carry state across
 * those steps, and a successful upload rewrites the stored session and posts an AUTH_REFRESH
 * event.
 */
package pt.android.fcporto.member.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import pt.android.fcporto.BaseModel;
import pt.android.fcporto.ContextProvider;
import pt.android.fcporto.GAnalytics;
import pt.android.fcporto.Globals;
import pt.android.fcporto.R;
import pt.android.fcporto.SuperActivity;
import pt.android.fcporto.api.TargaryanCallback;
import pt.android.fcporto.member.MemberClient;
import pt.android.fcporto.models.LoginResponseModel;
import pt.android.fcporto.models.ResponseError;
import pt.android.fcporto.models.UserModel;
import pt.android.fcporto.utils.BuildUtils;
import pt.android.fcporto.utils.DateUtils;
import pt.android.fcporto.utils.ExifUtil;
import pt.android.fcporto.utils.MessageEvent;
import pt.android.fcporto.utils.UserUtils;
import pt.android.fcporto.utils.Utils;
import pt.fenvenor.viewsminimal.TPRoundedImageView;

public class ProfileFragment extends Fragment {

    /**
     * Request codes let onActivityResult tell the two launches apart; only the gallery code
     * replaces imageUri there, while a camera result reuses the Uri prepared in takePicture.
     */
    private static final int REQUEST_CODE_GALLERY_IMAGE = 100;
    private static final int REQUEST_CODE_CAMERA = 101;
    /**
     * Target width and height, in pixels, handed to Utils.calculateInSampleSize so the photo is
     * decoded small before upload.
     */
    private static final int PROFILE_IMAGE_MAX_SIZE = 300;
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Set to true just before leaving for the picker or camera, so the next onResume skips
     * setContent and resets it; otherwise setContent would start a Glide load of the stored photo
     * into userPic over the new preview.
     */
    private boolean isReturningFromFileChoose = false;
    /**
     * Content Uri of the image to process: the camera output target created in takePicture, or the
     * document returned by the picker.
     */
    private Uri imageUri;

    private TPRoundedImageView userPic;
    private ImageView addUserPic;
    private TextView nameView;
    private View associateNumHintView;
    private TextView associateNumView;
    private TextView birthDateView;
    private TextView genderView;
    private TextView idNumView;
    private TextView nifView;
    private TextView cityView;
    private TextView addressView;
    private TextView zipCodeView;
    private TextView countryView;
    private TextView phoneView;
    private TextView mailView;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.profile_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up on every resume; when getView() is null the fields keep their
        // previous values.
        initView();
        if(!isReturningFromFileChoose) {
            setContent();
        } else {
            isReturningFromFileChoose = false;
        }
    }

    /**
     * Caches the layout's views in fields; setContent and the bind methods rely on these being
     * non-null.
     */
    private void initView() {
        View rootView = getView();
        if(rootView == null) {
            return;
        }

        // Usual profile data
        userPic = rootView.findViewById(R.id.profile_user_photo);
        addUserPic = rootView.findViewById(R.id.profile_add_user_photo);
        nameView = rootView.findViewById(R.id.profile_user_name);

        // Membership data
        associateNumHintView = rootView.findViewById(R.id.profile_user_associate_number_hint);
        associateNumView = rootView.findViewById(R.id.profile_user_associate_number);

        // Detailed profile data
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
    }

    private void setContent() {
        final UserModel user = UserUtils.getLoggedUser();

        // A null nameView means initView never found a root view, so binding would fail on the
        // other view fields too.
        if(user == null || nameView == null) {
            return;
        }

        // Name
        if(!TextUtils.isEmpty(user.getNameToDisplay())) {
            nameView.setText(user.getNameToDisplay());
        }

        bindUserMembership(user);
        bindUserData(user);
        bindUserPic(user);
    }

    private void bindUserMembership(UserModel user) {
        //Associate number
        if(user.getMembership() != null && !TextUtils.isEmpty(user.getMembership().getCodeToDisplay())) {
            associateNumHintView.setVisibility(View.VISIBLE);
            associateNumView.setVisibility(View.VISIBLE);
            associateNumView.setText(user.getMembership().getCodeToDisplay());
        } else {
            associateNumHintView.setVisibility(View.GONE);
            associateNumView.setVisibility(View.GONE);
        }
    }

    private void bindUserData(UserModel user) {

        //Birth Date
        if(!TextUtils.isEmpty(user.getBirthday())) {
            Calendar birthCalendar = Calendar.getInstance();
            // The birthday string is parsed as yyyy-MM-dd in UTC; Calendar.MONTH is zero-based, so
            // March comes back as 2 and the +1 passes 3 to the format string.
            birthCalendar.setTime(DateUtils.stringToDate(user.getBirthday(), "yyyy-MM-dd", TimeZone.getTimeZone("UTC"), false));
            birthDateView.setText(
                    getString(R.string.profile_birthday_text_struct, birthCalendar.get(Calendar.DAY_OF_MONTH), (birthCalendar.get(Calendar.MONTH) + 1), birthCalendar.get(Calendar.YEAR)));
        }

        //Gender
        if(!TextUtils.isEmpty(user.getGender())) {
            String[] genderArray = getResources().getStringArray(R.array.profile_gender_array);
            // Gender is stored as a 1-based numeric string, so "2" selects index 1 of
            // profile_gender_array; the value must parse as an integer between 1 and the array
            // length.
            genderView.setText(genderArray[Integer.parseInt(user.getGender()) - 1]);
        }

        // Identification number
        if(!TextUtils.isEmpty(user.getIdentification())) {
            idNumView.setText(user.getIdentification());
        }

        // Tax number
        if(!TextUtils.isEmpty(user.getTaxNumber())) {
            nifView.setText(user.getTaxNumber());
        }

        // City
        if(!TextUtils.isEmpty(user.getCity())) {
            cityView.setText(user.getCity());
        }

        // Address
        if(!TextUtils.isEmpty(user.getAddress())) {
            addressView.setText(user.getAddress());
        }

        // Zip code
        if(!TextUtils.isEmpty(user.getZipCode())) {
            zipCodeView.setText(user.getZipCode());
        }

        // Country
        if(user.getCountry() != null) {
            countryView.setText(user.getCountry().getName());
        }

        // Phone
        if(!TextUtils.isEmpty(user.getPhone())) {
            phoneView.setText(user.getPhone());
        }

        // Mail
        if(!TextUtils.isEmpty(user.getEmail())) {
            mailView.setText(user.getEmail());
        }
    }

    private void bindUserPic(UserModel user) {

        // Profile photo
        if(user.getProfile() != null && !TextUtils.isEmpty(user.getProfile().getThumb())) {
            addUserPic.setVisibility(View.GONE);
            loadPicture((SuperActivity) getActivity(), user.getProfile().getImage());
        }

        addUserPic.setVisibility(View.VISIBLE);
        addUserPic.setOnClickListener(addProfilePhoto);
    }

    /**
     * Loads a remote picture into userPic, caching both source and resized data on disk,
     * center-cropping and showing the placeholder until the bitmap arrives; Glide.with(context)
     * ties the request to that activity's lifecycle.
     */
    private void loadPicture(Context context, String url) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .placeholder(R.drawable.common_pic_placeholder);

        // The custom target puts the decoded bitmap straight into userPic once it is ready.
        BitmapImageViewTarget target = new BitmapImageViewTarget(userPic) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                userPic.setImageBitmap(resource);
            }
        };

        Glide
                .with(context)
                .asBitmap()
                .load(url)
                .transition(GenericTransitionOptions.with(android.R.anim.fade_in))
                .apply(options)
                .into(target);
    }

    /**
     * Shows a list from application_choose_picture_options: item 0 opens the picker and any other
     * item opens the camera; nothing happens if the fragment has no activity.
     */
    private void launchImageDialog() {
        if(getActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(R.array.application_choose_picture_options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        chooseImage();
                    } else {
                        takePicture();
                    }
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Local cache copy of the image that handleSelectedImage decodes. A null value tells it to
     * copy from imageUri first. Before Oreo the camera writes straight into it, and it is cleared
     * after a gallery result and after a successful decode.
     */
    private File imageFile;
    private void chooseImage() {
        isReturningFromFileChoose = true;

        Intent intent= new Intent ();
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);

        startActivityForResult(intent, REQUEST_CODE_GALLERY_IMAGE);
        GAnalytics.sendEvent("Profile", "Change Photo", "Picked");
    }

    private void takePicture() {
        isReturningFromFileChoose = true;

        // From Oreo on, the camera output goes to a new empty row inserted into the shared
        // MediaStore images collection, and its content Uri becomes the target.
        if(BuildUtils.hasOreo()) {
            imageUri = Objects.requireNonNull(getActivity())
                    .getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            // Before Oreo, the previous cache file is deleted and a new timestamped one is exposed
            // through FileProvider; the authority packageName + ".fileprovider" must match the
            // provider declared in the manifest.
            if(imageFile != null && imageFile.exists()) {
                imageFile.delete();
            }

            imageFile = new File(Objects.requireNonNull(getActivity()).getCacheDir(), System.currentTimeMillis() + ".jpg");
            imageUri = FileProvider.getUriForFile(Objects.requireNonNull(getContext()), getContext().getPackageName() + ".fileprovider", imageFile);
        }

        Intent intent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // EXTRA_OUTPUT makes the camera write the full image to imageUri instead of returning a
        // small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, REQUEST_CODE_CAMERA);

        GAnalytics.sendEvent("Profile", "Change Photo", "Picked");
    }

    /**
     * Sends the Base64 image with the session's user id and access token, asking for
     * "profile,membership" in the response and the app language. It is called from
     * handleSelectedImage's worker thread, and its callback checks isAdded before touching
     * resources.
     */
    private void uploadProfilePic(String imgBase64) {
        final LoginResponseModel session = UserUtils.getSessionData();
        final View rootView = getView();
        MemberClient.getInstance()
                .uploadProfilePic(
                        session.getUser().getId(),
                        session.getAccessToken(),
                        imgBase64,
                        "profile,membership",
                        ContextProvider.getAppContext().getString(R.string.app_lang)
                )
                .enqueue(new TargaryanCallback<BaseModel<UserModel>>() {
                    @Override
                    public void onSuccess(BaseModel<UserModel> response) {
                        // The session captured before the call is updated and saved only if the
                        // user is still logged in, and the AUTH_REFRESH event tells subscribers to
                        // reload user data.
                        if(UserUtils.isLoggedIn()) {
                            session.setUser(response.getData());
                            UserUtils.setSessionData(session);

                            EventBus.getDefault().post(new MessageEvent("Profile pic changed", MessageEvent.AUTH_REFRESH));
                        }

                        // getString needs an attached fragment, hence the isAdded guard before the
                        // success snackbar.
                        if(isAdded()) {
                            Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_success));
                        }
                    }

                    @Override
                    public void onFailure(ResponseError error) {
                        if(!isAdded()) {
                            return;
                        }

                        if(error.isNetworkError()) {
                            Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                            return;
                        }
                        try {
                            // Error codes 10 and 11 clear the stored user and broadcast
                            // AUTH_REFRESH instead of showing an error. A code that fails to
                            // parse, or a missing error body, ends in the catch, which logs and
                            // shows the generic error.
                            switch (Integer.parseInt(error.getError().getCode())) {
                                case 10:
                                case 11:
                                    UserUtils.removeUserFromPreferences();
                                    EventBus.getDefault().post(new MessageEvent("Session invalidates", MessageEvent.AUTH_REFRESH));
                                    break;
                                default:
                                    Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                            }
                        } catch (Exception e) {
                            Log.e(Globals.TAG, "Upload profile picture failed and thrown an exception.", e);
                            Utils.showSnackbar(rootView, getString(R.string.app_upload_photo_error));
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored; the flag set before launching still makes the next
        // onResume skip setContent.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        // A gallery result brings its Uri in the intent data, and clearing imageFile forces
        // handleSelectedImage to copy it locally; a camera result keeps imageUri, and imageFile
        // before Oreo, from takePicture.
        if (requestCode == REQUEST_CODE_GALLERY_IMAGE) {
            imageUri = data.getData();
            imageFile = null;
        }

        handleSelectedImage();
    }

    /**
     * Runs on a new thread because opening, copying, decoding and compressing the image block;
     * only the preview update is posted back to the UI thread.
     */
    private void handleSelectedImage() {
        Runnable r = () -> {
            InputStream input = null;
            final Activity activity = getActivity();

            if(activity != null) {
                ContentResolver resolver = activity.getContentResolver();
                try {
                    // Android Q and later, and versions before Oreo, open the Uri as an input
                    // stream, while Oreo to Pie wrap a read-only file descriptor. A
                    // FileNotFoundException is only logged and leaves input null, which skips the
                    // rest.
                    if(BuildUtils.hasQ()) {
                        input = resolver.openInputStream(imageUri);
                    } else {
                        if(BuildUtils.hasOreo()) {
                            ParcelFileDescriptor parcelFileDescriptor = resolver.openFileDescriptor(imageUri, "r", null);
                            if(parcelFileDescriptor != null) {
                                input = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                            }
                        } else {
                            input = resolver.openInputStream(imageUri);
                        }
                    }

                } catch (FileNotFoundException e) {
                    Log.d(TAG, "Error selecting image");
                }
            }

            if(input != null) {
                // The stream is copied only when no local file exists; the pre-Oreo camera path
                // already wrote into imageFile.
                if(imageFile == null){
                    imageFile = new File(activity.getCacheDir(), System.currentTimeMillis() + ".jpg");
                    copyFile(input, imageFile);
                }

                //First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the sample size can be picked first; a sample size of 4 turns a 4000x3000 image
                // into a 1000x750 bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                // Calculate inSampleSize
                options.inSampleSize = Utils.calculateInSampleSize(options, PROFILE_IMAGE_MAX_SIZE, PROFILE_IMAGE_MAX_SIZE);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                final Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

                if(bitmap != null) {
                    // handles image rotation
                    Bitmap photoBitmap = ExifUtil.rotateBitmap(imageFile.getAbsolutePath(), bitmap);
                    // Views may only be touched on the main thread, so the preview or error is
                    // posted through runOnUiThread.
                    activity.runOnUiThread(() -> {
                        if(photoBitmap != null) {
                            userPic.setImageBitmap(photoBitmap);
                        } else {
                            if(getActivity() != null) {
                                Utils.showSnackbar(getActivity(), getString(R.string.app_upload_photo_error));
                            }
                        }
                    });

                    if(photoBitmap != null) {
                        // Compress image to PNG and encode it in Base64
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect;
                        // Base64.DEFAULT adds line breaks to the encoded text.
                        photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        String encodedBitmap = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

                        // Upload the encoded image
                        uploadProfilePic(encodedBitmap);
                    }
                    // Clearing imageFile makes the next selection copy or create a fresh file.
                    imageFile = null;
                }
            }
        };

        new Thread(r).start();
    }

    /**
     * Copies the stream into dst through a 1 KB buffer until read returns -1, then closes both
     * streams; an IOException is only logged and can leave dst partly written.
     */
    private void copyFile(InputStream in, File dst) {
        try {

            OutputStream out = new FileOutputStream(dst);

            byte[] buf = new byte[1024];
            int len;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.close();
            in.close();
        } catch (IOException e) {
            Log.d(TAG, "Error copying file");
        }
    }

    /**
     * From Android M on, read and write storage must both be granted before the dialog opens,
     * otherwise they are requested and onRequestPermissionsResult opens it; the tap is logged to
     * analytics on every path.
     */
    private View.OnClickListener addProfilePhoto = view -> {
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
    };

    private boolean checkStoragePermissions() {
        return ContextCompat.checkSelfPermission(ContextProvider.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(ContextProvider.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        // Globals.PERMISSION_REQUEST_STORAGE is the code onRequestPermissionsResult matches to
        // spot this request.
        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Globals.PERMISSION_REQUEST_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == Globals.PERMISSION_REQUEST_STORAGE) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the request
            // order; an empty result array, as when the request is interrupted, counts as denied.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchImageDialog();
            } else {
                Utils.showSnackbar(getView(), getString(R.string.app_storage_permission_denied));
            }
        }
    }

    /**
     * Entry point for outside callers to rebind the stored user, ignored while the fragment is
     * detached.
     */
    public void refreshUserInfo() {
        if(isAdded()) {
            setContent();
        }
    }
}
