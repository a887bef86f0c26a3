/*
 * Runs the settings screen: it binds the current user's profile to the layout, lists the saved
 * addresses, and lets the user edit the profile, change the password, log out, open address
 * editing in MainActivity, or replace the avatar. To replace the avatar, the user picks the
 * gallery or the camera in a choice dialog. The result reaches onActivityResult, showSelectedImage
 * loads it into avatarView, and UploadOnLoadCallback then calls uploadAvatar. If
 * READ_EXTERNAL_STORAGE is missing, the permission dialog asks for it, and
 * onRequestPermissionsResult resumes either the camera or the upload according to
 * cameraPermissionNeeded. Dialogs are built lazily, reused, and dismissed in onDestroy, and every
 * listener is a static nested class that holds the activity.
 */
package fr.elrilor.kliner.activities.menu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fr.elrilor.kliner.ActivitySettingsBinding;
import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.activities.login.LoginActivity;
import fr.elrilor.kliner.activities.main.MainActivity;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.model.SmallUser;
import fr.elrilor.kliner.prefs.AppPreferences;
import fr.elrilor.kliner.util.BitmapSaver;
import fr.elrilor.kliner.util.CameraUtils;
import fr.elrilor.kliner.util.FieldValidator;
import fr.elrilor.kliner.util.FileUtils;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;
import fr.elrilor.kliner.view.GaleenCustomShapedImageView;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {
    ActivitySettingsBinding binding;

    TextInputLayout newPasswordLayout;
    TextInputLayout currentPasswordLayout;
    TextInputLayout confirmPasswordLayout;
    EditText newPasswordField;
    EditText confirmPasswordField;
    EditText currentPasswordField;
    AlertDialog photoChoiceDialog;
    /**
     * Set to true when the user taps OK in the permission dialog and the storage permission
     * request is sent.
     */
    public boolean storagePermissionRequested = false;
    /**
     * True when the camera path found the storage permission missing. It picks the camera wording
     * in showPermissionDialog and, after a grant, makes onRequestPermissionsResult launch the
     * camera instead of uploading. The gallery path and that grant both reset it.
     */
    public boolean cameraPermissionNeeded = false;
    /**
     * File the camera writes to; kept until the camera result arrives, in the saved state too.
     */
    File cameraImageFile = null;

    /**
     * Builds a full-width grey line of line_height thickness, with address_line_margin above and
     * below, to separate address rows.
     */
    public static View createDivider(Context context) {
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.line_height));
        params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.address_line_margin), 0, context.getResources().getDimensionPixelSize(R.dimen.address_line_margin));
        divider.setLayoutParams(params);
        divider.setBackgroundColor(ContextCompat.getColor(context, R.color.l_grey));

        return divider;
    }

    /**
     * Inflates the row for the address at position in the application's address list and appends
     * it to parent, followed by a divider unless it is the last address. For example, three
     * addresses give rows 0, 1 and 2 with dividers after rows 0 and 1 only, so parent gains five
     * children. Only the row is returned, so the caller can tag it and attach a click listener.
     */
    public static View addAddressItem(Context context, int position, LinearLayout parent) {
        Address address = Application.getInstance().getAddresses().get(position);
        View addressItem = View.inflate(context, R.layout.address_item, null);
        // Label used when the type is null or "home". With a null type the icon also stays as the
        // layout defines it.
        int typeResId = R.string.home;

        // The null check is needed because a switch on a null String throws a
        // NullPointerException.
        if (address.getType() != null) {
            switch (address.getType()) {
                case "home":
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    break;
                case "home_1":
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    typeResId = R.string.home_1;
                    break;
                case "home_2":
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    typeResId = R.string.home_2;
                    break;
                case "home_3":
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    typeResId = R.string.home_3;
                    break;
                case "office":
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.pro_adress);
                    typeResId = R.string.office;
                    break;
                // Any unknown type still gets the home icon but the generic "other" label.
                default:
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    typeResId = R.string.other_address_type;
            }
        }

        // The main-address marker is shown only on the address flagged as main.
        if (!address.getMain()) {
            addressItem.findViewById(R.id.ivMain).setVisibility(View.GONE);
        }

        ((TextView) addressItem.findViewById(R.id.tvName)).setText(typeResId);
        ((TextView) addressItem.findViewById(R.id.tvAdr)).setText(address.getStreet() + ", " + address.getPostal_code() + " " + address.getCity());
        parent.addView(addressItem);
        // Dividers go only between rows, never after the final one.
        if (position != Application.getInstance().getAddresses().size() - 1) {
            parent.addView(createDivider(context));
        }

        return addressItem;
    }

    /**
     * Loads the user's avatar at the avatar dimensions; AvatarLoadCallback shows a toast from its
     * onError(). When the user has no avatar, the app icon is loaded instead.
     */
    public static void loadAvatar(final ImageView imageView, final Context context) {
        // resize followed by centerCrop fills exactly this box, cropping the overflow instead of
        // distorting the image.
        int w = context.getResources().getDimensionPixelSize(R.dimen.avatar_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.avatar_height);

        if (Application.getInstance().getCurrentUser().getAvatar() != null) {
            // The current drawable serves as the placeholder, so the image already in the view
            // stays visible until the server copy arrives. A failed load shows the app icon and
            // the error toast.
            Picasso.with(context)
                    .load(Application.getInstance().getCurrentUser().getAvatar())
                    .resize(w, h)
                    .centerCrop()
                    .error(R.mipmap.icon)
                    .placeholder(imageView.getDrawable())
                    .into(imageView, new AvatarLoadCallback(context));
        } else {
            // The fallback icon is loaded without resizing or a callback, so no toast can appear
            // on this path.
            Picasso.with(context).load(R.mipmap.icon).into(imageView);
        }
    }

    /**
     * Built on first use by showChangePasswordDialog and then reused.
     */
    AlertDialog changePasswordDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before anything else, so a camera result delivered after the activity was
        // recreated can still find the photo file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null)
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));

        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);

        // Binding the current user fills the profile fields from it. The same binding is read back
        // when the profile is saved.
        binding.setUser(Application.getInstance().getCurrentUser());

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.menu_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(R.drawable.cancel);
        toolbar.setNavigationOnClickListener(new CloseClickListener(this));

        populateAddresses();

        setClickListeners();

        // Underlines the whole logout label by spanning from index 0 to the text length.
        SpannableString content = new SpannableString(binding.tvLogout.getText());
        content.setSpan(new UnderlineSpan(), 0, binding.tvLogout.getText().length(), 0);
        binding.tvLogout.setText(content);

        // The avatar view lives inside the clickable bound container. It is kept in a field
        // because showSelectedImage and uploadAvatar both use it.
        avatarView = (GaleenCustomShapedImageView) binding.mboundView3.findViewById(R.id.imageView);
        loadAvatar(avatarView, this);

        ViewHelper.addRippleWithRadius(binding.btnUpdateUser);
        ViewHelper.addRippleWithRadius(binding.btnNewAddress);
        ViewHelper.addRippleWithRadius(binding.tvLogout);
        ViewHelper.addRippleWithRadius(binding.passLL);
        ViewHelper.addRippleWithRadius(binding.mboundView3);

        // An optional "msg" extra carries a string resource id to show as a snackbar. The value -1
        // marks its absence.
        if (getIntent().getIntExtra("msg", -1) != -1) {
            UiHelper.showSnackbar(this, getString(getIntent().getIntExtra("msg", -1)));
        }
    }

    private void setClickListeners() {
        binding.btnUpdateUser.setOnClickListener(new UpdateUserClickListener(this));
        binding.passLL.setOnClickListener(new PasswordRowClickListener(this));

        binding.tvLogout.setOnClickListener(new LogoutClickListener(this));
        binding.mboundView3.setOnClickListener(new PhotoClickListener(this));
        binding.btnNewAddress.setOnClickListener(new NewAddressClickListener(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path is saved, and onCreate turns it back into a File.
        if (cameraImageFile != null) outState.putString("cameraImageFile", cameraImageFile.getPath());
    }

    @Override
    protected void onDestroy() {
        // The dialogs are kept across taps, so they are dismissed here so that no window is
        // leaked.
        if(photoChoiceDialog != null)  {
            photoChoiceDialog.dismiss();
        }
        if(permissionDialog != null) permissionDialog.dismiss();
        if(changePasswordDialog != null) changePasswordDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Request codes that onActivityResult matches against. 123 is also passed to CameraUtils when
     * launching the camera.
     */
    private static final int GALLERY_IMAGE_REQ_ID = 1111;
    private static final int CAMERA_IMAGE_REQ_ID = 123;
    GaleenCustomShapedImageView avatarView;
    AlertDialog permissionDialog;
    /**
     * The image last chosen from the gallery or camera. It is kept after the upload.
     */
    Uri selectedImageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The gallery returns the chosen image as the result Intent's data URI.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_IMAGE_REQ_ID) {
            selectedImageUri = intent.getData();
            showSelectedImage();
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_IMAGE_REQ_ID && cameraImageFile != null) {
            selectedImageUri = Uri.fromFile(cameraImageFile);
            showSelectedImage();
            cameraImageFile = null;
        }
    }

    /**
     * Loads the chosen image at the view's current size; UploadOnLoadCallback then starts the
     * upload. Does nothing when no image is selected.
     */
    private void showSelectedImage() {
        if (selectedImageUri != null) {
            // Uses the view's current laid-out size, so the picked image is cropped to exactly
            // what the avatar shows.
            int w = avatarView.getWidth();
            int h = avatarView.getHeight();
            // If loading fails, small_logo is shown and UploadOnLoadCallback's empty onError means
            // nothing is uploaded.
            Picasso.with(SettingsActivity.this)
                    .load(selectedImageUri)
                    .resize(w, h)
                    .centerCrop()
                    .error(R.drawable.small_logo)
                    .into(avatarView, new UploadOnLoadCallback(this));
        }
    }

    /**
     * Uploads the image currently shown in avatarView. Without storage permission it only shows
     * the permission dialog, and a grant later calls back here. The original file must resolve and
     * exist, yet the upload uses the cropped bitmap from the view, not that file. The cast assumes
     * the view holds a BitmapDrawable.
     */
    final void uploadAvatar() {
        if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else if (selectedImageUri != null) {
            File file = new File(FileUtils.getFilePath(SettingsActivity.this, selectedImageUri));
            if (file.exists()) {
                BitmapSaver bitmapSaver = new BitmapSaver(this);
                // Passes the displayed bitmap to BitmapSaver with a 280 by 280 size and uses the
                // returned path as the file to upload.
                String filePath = bitmapSaver.saveScaledBitmap(((BitmapDrawable) avatarView.getDrawable()).getBitmap(), 280, 280, true);
                file = new File(filePath);
                ApiRequests.uploadUserPhoto(SettingsActivity.this, new SettingsSaveCallback(SettingsActivity.this, SettingsActivity.this), file);
            }
        }
    }

    final void showPermissionDialog() {
        // Built once, with cancelling disabled so the user must answer either OK or "Don't save".
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", new PermissionOkClickListener(this));
            builder.setNegativeButton("Don't save", new DontSaveClickListener(this));
            builder.setCancelable(false);
            permissionDialog = builder.create();
        }
        // The message is reset on every call because the same dialog serves both the camera path
        // and the upload path.
        if (cameraPermissionNeeded) {
            permissionDialog.setMessage(getString(R.string.no_read_write_permission_camera));
        } else {
            permissionDialog.setMessage(getString(R.string.no_read_write_permission));
        }
        // The isShowing check prevents showing the dialog twice, for example when a denial
        // re-calls this while it is still open.
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * The dialog and its fields are built once and kept for the checks in
     * UpdatePasswordClickListener, so reopening it keeps earlier text.
     */
    final void showChangePasswordDialog() {
        // The six field references are assigned only here. UpdatePasswordClickListener can rely on
        // them because its button belongs to this dialog.
        if (changePasswordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.change_pass_dialog, null);
            currentPasswordField = ((EditText) dialogView.findViewById(R.id.etPassword));
            confirmPasswordField = ((EditText) dialogView.findViewById(R.id.etPasswordConfirm));
            newPasswordField = ((EditText) dialogView.findViewById(R.id.etPasswordNew));
            newPasswordLayout = ((TextInputLayout) dialogView.findViewById(R.id.input_layout_password_new));
            currentPasswordLayout = ((TextInputLayout) dialogView.findViewById(R.id.input_layout_password));
            confirmPasswordLayout = ((TextInputLayout) dialogView.findViewById(R.id.input_layout_password_confirm));

            ((Button) dialogView.findViewById(R.id.btnUpdatePass)).setOnClickListener(new UpdatePasswordClickListener(this));
            builder.setView(dialogView);

            changePasswordDialog = builder.create();
        }
        changePasswordDialog.show();
    }

    /**
     * Each row is tagged with its address id, which AddressClickListener reads back as an Integer.
     */
    private void populateAddresses() {
        // Rows are appended in list order, and the same index i picks both the row and the id used
        // as its tag.
        for (int i = 0; i < Application.getInstance().getAddresses().size(); i++) {
            View view = addAddressItem(this, i, binding.addressLL);
            view.setTag(Application.getInstance().getAddresses().get(i).getId());
            view.setOnClickListener(new AddressClickListener(this));
            ViewHelper.addRipple(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the application's context each time it comes to the
        // foreground.
        Application.getInstance().setContext(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 11 is the request code sent by PermissionOkClickListener. An empty result counts as
            // denied and reopens the dialog.
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraPermissionNeeded) {
                        // The flag is cleared before launching, so a later upload request shows
                        // the plain storage message again.
                        cameraPermissionNeeded = false;
                        // The returned file is stored so onActivityResult can load the photo once
                        // the camera finishes.
                        cameraImageFile = CameraUtils.takeCameraPhoto(SettingsActivity.this, CAMERA_IMAGE_REQ_ID);
                    } else {
                        uploadAvatar();
                    }
                } else {
                    // A denial shows the dialog again, and the user leaves that loop by tapping
                    // "Don't save".
                    showPermissionDialog();
                }
                break;
        }
    }

    /**
     * The toolbar's close icon behaves the same as the system back button.
     */
    static class CloseClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        CloseClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.onBackPressed();
        }
    }

    static class DontSaveClickListener implements DialogInterface.OnClickListener {
        final SettingsActivity activity;

        DontSaveClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * Does nothing here. The dialog closes on the tap, so the image is shown but never
         * uploaded.
         */
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    static class UpdatePasswordClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        UpdatePasswordClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * The checks are, in order: the new password's minimum length, the confirmation matching
         * the new password, and the current-password field matching the stored password. The
         * request sends the stored password as the old one, which equals the typed one once
         * validation passes.
         */
        public void onClick(View view) {
            // '&' runs every check so each field shows its own error
            if (FieldValidator.validateMinLength(activity, activity.newPasswordField, activity.newPasswordLayout, activity.getString(R.string.err_msg_password)) & FieldValidator.validatePasswordMatch(activity, activity.confirmPasswordField, activity.confirmPasswordLayout, activity.newPasswordField.getText().toString(), activity.getString(R.string.err_msg_password)) & FieldValidator.validateSameText(activity, activity.currentPasswordField, activity.currentPasswordLayout, AppPreferences.getPass(), activity.getString(R.string.err_msg_name)))
                ApiRequests.updatePassword(AppPreferences.getPass(), activity.newPasswordField.getText().toString(), activity, new SettingsCallback(activity, activity), true);
        }
    }

    static class AddressClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        AddressClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * If a MainActivity is already in the task, CLEAR_TOP with SINGLE_TOP removes the
         * activities above it, this one included, and reuses that instance. The address id comes
         * back from the Integer tag set in populateAddresses.
         */
        public void onClick(View v) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("edit_address", true);
            intent.putExtra("id_address", (Integer) v.getTag());
            activity.startActivity(intent);
        }
    }

    /**
     * Avatar load callback: onSuccess() does nothing, and onError() shows an image-not-loaded
     * toast.
     */
    static final class AvatarLoadCallback implements Callback {
        final Context context;

        AvatarLoadCallback(Context context) {
            this.context = context;
        }

        public void onSuccess() {
        }

        public void onError() {
            Toast.makeText(context, context.getString(R.string.server_error_image_not_loaded), Toast.LENGTH_SHORT).show();
        }
    }

    static class UpdateUserClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        UpdateUserClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * Validates email, last name, first name and phone, then copies the bound fields into a
         * fresh SmallUser and sends it to the server.
         */
        public void onClick(View v) {
            // '&' runs every check so each field shows its own error
            boolean isValid = FieldValidator.validateEmail(activity, activity.binding.etEmail, activity.binding.inputLayoutEmail, activity.getString(R.string.err_msg_email)) & FieldValidator.validateNotEmpty(activity, activity.binding.etLastName, activity.binding.inputLayoutNameLast, activity.getString(R.string.err_msg_name)) & FieldValidator.validateNotEmpty(activity, activity.binding.etFirstName, activity.binding.inputLayoutName, activity.getString(R.string.err_msg_family)) & FieldValidator.validateNotEmpty(activity, activity.binding.etPhone, activity.binding.inputLayoutPhone, activity.getString(R.string.err_address));
            if (isValid) {
                SmallUser user = new SmallUser();
                user.updateObject(activity.binding);
                ApiRequests.updateUser(user, activity, new SettingsSaveCallback(activity, activity), true);
            }
        }
    }

    static class PasswordRowClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        PasswordRowClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            activity.showChangePasswordDialog();
        }
    }

    static class LogoutClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        LogoutClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Stored credentials are cleared before leaving. CLEAR_TASK with NEW_TASK then starts
            // login in a fresh task, removing every activity of the old one, and the "logout"
            // extra tells LoginActivity how it was reached.
            AppPreferences.clearCredentials();
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("logout", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    static class PhotoClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        PhotoClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * The chooser dialog is built once with the custom layout. Its three button listeners
         * receive this listener so they can reach the activity.
         */
        public void onClick(View v) {
            if (activity.photoChoiceDialog == null) {
                activity.photoChoiceDialog = new AlertDialog.Builder(activity).create();
                View customView = activity.getLayoutInflater().inflate(R.layout.dialog_take_or_get_photo, null);
                activity.photoChoiceDialog.setView(customView);
                customView.findViewById(R.id.btnGetPhoto).setOnClickListener(new GalleryClickListener(this));
                customView.findViewById(R.id.btnTakePhoto).setOnClickListener(new CameraClickListener(this));
                customView.findViewById(R.id.btnCancelPhoto).setOnClickListener(new CancelPhotoClickListener(this));
            }
            activity.photoChoiceDialog.show();
        }
    }

    static class GalleryClickListener implements View.OnClickListener {
        final PhotoClickListener parent;

        GalleryClickListener(PhotoClickListener parent) {
            this.parent = parent;
        }

        /**
         * The gallery path clears the camera flag.
         */
        public void onClick(View v) {
            parent.activity.cameraPermissionNeeded = false;
            // The gallery result returns with GALLERY_IMAGE_REQ_ID and is handled in
            // onActivityResult.
            parent.activity.startActivityForResult(FileUtils.createGalleryIntent(), GALLERY_IMAGE_REQ_ID);
            parent.activity.photoChoiceDialog.dismiss();
        }
    }

    static class CameraClickListener implements View.OnClickListener {
        final PhotoClickListener parent;

        CameraClickListener(PhotoClickListener parent) {
            this.parent = parent;
        }

        /**
         * The camera path checks storage permission first. Without permission, the flag routes
         * the later grant back to the camera.
         */
        public void onClick(View v) {
            // The chooser closes first, whether the camera or the permission dialog follows.
            parent.activity.photoChoiceDialog.dismiss();
            // With storage permission granted, the returned file is kept so the camera result can
            // be read later.
            if (ActivityCompat.checkSelfPermission(parent.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                parent.activity.cameraImageFile = CameraUtils.takeCameraPhoto(parent.activity, CAMERA_IMAGE_REQ_ID);
            else {
                parent.activity.cameraPermissionNeeded = true;
                parent.activity.showPermissionDialog();
            }
        }
    }

    static class CancelPhotoClickListener implements View.OnClickListener {
        final PhotoClickListener parent;

        CancelPhotoClickListener(PhotoClickListener parent) {
            this.parent = parent;
        }

        public void onClick(View v) {
            parent.activity.photoChoiceDialog.dismiss();
        }
    }

    static class NewAddressClickListener implements View.OnClickListener {
        final SettingsActivity activity;

        NewAddressClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * Unlike the address-row listener, this one also finishes the activity, so it is not
         * reused when the user returns.
         */
        public void onClick(View v) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("new_address", true);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Starting the upload only after Picasso has set the new drawable ensures uploadAvatar reads
     * the chosen image rather than the old avatar.
     */
    static class UploadOnLoadCallback implements Callback {
        final SettingsActivity activity;

        UploadOnLoadCallback(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * When onSuccess() runs, the avatar upload starts; onError() does nothing.
         */
        public void onSuccess() {
            activity.uploadAvatar();
        }

        public void onError() {
        }
    }

    static class PermissionOkClickListener implements DialogInterface.OnClickListener {
        final SettingsActivity activity;

        PermissionOkClickListener(SettingsActivity activity) {
            this.activity = activity;
        }

        /**
         * Sends the permission request with code 11, which onRequestPermissionsResult checks for.
         */
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            activity.storagePermissionRequested = true;
            ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE
            }, 11);
        }
    }
}
