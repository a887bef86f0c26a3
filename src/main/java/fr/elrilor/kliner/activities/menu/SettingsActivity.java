package fr.elrilor.kliner.activities.menu;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

import com.squareup.picasso.Picasso;

import fr.elrilor.kliner.ActivitySettingsBinding;
import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.model.Address;
import fr.elrilor.kliner.util.BitmapSaver;
import fr.elrilor.kliner.util.CameraUtils;
import fr.elrilor.kliner.util.FileUtils;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;
import fr.elrilor.kliner.view.GaleenCustomShapedImageView;

import java.io.File;

/**
 * Settings screen: profile form bound to the current user, address list, avatar change, password
 * change and logout.
 */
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
     * Set once the user accepts the permission dialog and the storage request is sent.
     */
    public boolean storagePermissionRequested = false;
    /**
     * True while storage permission is asked for in order to take a camera photo, so the dialog
     * text and the later grant go to the camera path instead of the upload.
     */
    public boolean cameraPermissionNeeded = false;
    /**
     * File the camera writes to; kept until the camera result arrives, in the saved state too.
     */
    File cameraImageFile = null;

    /**
     * Thin grey line between address rows; its height and vertical margins come from dimension
     * resources.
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
     * Inflates the row for the address at position in the application's list and appends it to
     * parent, with a divider after it unless it is the last.
     */
    public static View addAddressItem(Context context, int position, LinearLayout parent) {
        Address address = Application.getInstance().getAddresses().get(position);
        View addressItem = View.inflate(context, R.layout.address_item, null);
        // The plain home label is kept when the type is null or exactly "home".
        int typeResId = R.string.home;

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
                // An unknown type keeps the home icon but gets the generic label.
                default:
                    ((ImageView) addressItem.findViewById(R.id.ivIcon)).setImageResource(R.drawable.adress_home);
                    typeResId = R.string.other_address_type;
            }
        }

        // Only the main address shows the marker.
        if (!address.getMain()) {
            addressItem.findViewById(R.id.ivMain).setVisibility(View.GONE);
        }

        ((TextView) addressItem.findViewById(R.id.tvName)).setText(typeResId);
        ((TextView) addressItem.findViewById(R.id.tvAdr)).setText(address.getStreet() + ", " + address.getPostal_code() + " " + address.getCity());
        parent.addView(addressItem);
        // No divider after the last row; with 3 addresses, dividers follow rows 0 and 1.
        if (position != Application.getInstance().getAddresses().size() - 1) {
            parent.addView(createDivider(context));
        }

        return addressItem;
    }

    /**
     * Loads the user's avatar at the avatar dimensions; SettingsActivity$5 shows a toast from its
     * onError(). When the user has no avatar, the app icon is loaded instead.
     */
    public static void loadAvatar(final ImageView imageView, final Context context) {
        int w = context.getResources().getDimensionPixelSize(R.dimen.avatar_width);
        int h = context.getResources().getDimensionPixelSize(R.dimen.avatar_height);

        if (Application.getInstance().getCurrentUser().getAvatar() != null) {
            Picasso.with(context)
                    .load(Application.getInstance().getCurrentUser().getAvatar())
                    .resize(w, h)
                    .centerCrop()
                    .error(R.mipmap.icon)
                    .placeholder(imageView.getDrawable())
                    .into(imageView, new SettingsActivity$5(context));
        } else {
            Picasso.with(context).load(R.mipmap.icon).into(imageView);
        }
    }

    AlertDialog changePasswordDialog;

    /**
     * The binding must be set before populateAddresses and setClickListeners, which use its views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString("cameraImageFile") != null)
            cameraImageFile = new File(savedInstanceState.getString("cameraImageFile"));

        binding = DataBindingUtil.setContentView(this, R.layout.activity_settings);

        binding.setUser(Application.getInstance().getCurrentUser());

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.menu_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar1);
        toolbar.setNavigationIcon(R.drawable.cancel);
        toolbar.setNavigationOnClickListener(new SettingsActivity$1(this));

        populateAddresses();

        setClickListeners();

        // Underlines the whole logout text.
        SpannableString content = new SpannableString(binding.tvLogout.getText());
        content.setSpan(new UnderlineSpan(), 0, binding.tvLogout.getText().length(), 0);
        binding.tvLogout.setText(content);

        // avatarView must be set before any image result arrives, since showSelectedImage and
        // uploadAvatar read it.
        avatarView = (GaleenCustomShapedImageView) binding.mboundView3.findViewById(R.id.imageView);
        loadAvatar(avatarView, this);

        ViewHelper.addRippleWithRadius(binding.btnUpdateUser);
        ViewHelper.addRippleWithRadius(binding.btnNewAddress);
        ViewHelper.addRippleWithRadius(binding.tvLogout);
        ViewHelper.addRippleWithRadius(binding.passLL);
        ViewHelper.addRippleWithRadius(binding.mboundView3);

        // The optional "msg" extra holds a string resource id to show as a snackbar; -1 means
        // none.
        if (getIntent().getIntExtra("msg", -1) != -1) {
            UiHelper.showSnackbar(this, getString(getIntent().getIntExtra("msg", -1)));
        }
    }

    private void setClickListeners() {
        binding.btnUpdateUser.setOnClickListener(new SettingsActivity$6(this));
        binding.passLL.setOnClickListener(new SettingsActivity$7(this));

        binding.tvLogout.setOnClickListener(new SettingsActivity$8(this));
        binding.mboundView3.setOnClickListener(new SettingsActivity$9(this));
        binding.btnNewAddress.setOnClickListener(new SettingsActivity$10(this));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
     * The listeners in SettingsActivity$9$1 and $9$2 pass these same values as literals; change
     * both together.
     */
    private static final int GALLERY_IMAGE_REQ_ID = 1111;
    private static final int CAMERA_IMAGE_REQ_ID = 123;
    GaleenCustomShapedImageView avatarView;
    AlertDialog permissionDialog;
    Uri selectedImageUri;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only successful results are handled, so a cancelled pick leaves the current avatar. A
        // camera result also needs the file created when the capture started.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_IMAGE_REQ_ID) {
            selectedImageUri = intent.getData();
            showSelectedImage();
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_IMAGE_REQ_ID && cameraImageFile != null) {
            selectedImageUri = Uri.fromFile(cameraImageFile);
            showSelectedImage();
            // Cleared so a later result cannot reuse this file.
            cameraImageFile = null;
        }
    }

    /**
     * Loads the chosen image at the view's current size; SettingsActivity$11 then starts the
     * upload. Does nothing when no image is selected.
     */
    private void showSelectedImage() {
        if (selectedImageUri != null) {
            int w = avatarView.getWidth();
            int h = avatarView.getHeight();
            Picasso.with(SettingsActivity.this)
                    .load(selectedImageUri)
                    .resize(w, h)
                    .centerCrop()
                    .error(R.drawable.small_logo)
                    .into((ImageView) avatarView, new SettingsActivity$11(this));
        }
    }

    /**
     * Uploads the image shown in avatarView, scaled to 280 x 280, not the source file, which only
     * has to exist. Without read permission it asks first, and a grant calls back here.
     */
    final void uploadAvatar() {
        if (ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog();
        } else if (selectedImageUri != null) {
            File file = new File(FileUtils.getFilePath(SettingsActivity.this, selectedImageUri));
            if (file.exists()) {
                BitmapSaver rx = new BitmapSaver(this);
                String filePath = rx.saveScaledBitmap(((BitmapDrawable) avatarView.getDrawable()).getBitmap(), 280, 280, true);
                file = new File(filePath);
                ApiRequests.uploadUserPhoto(SettingsActivity.this, new SettingsSaveCallback(SettingsActivity.this, SettingsActivity.this), file);
            }
        }
    }

    /**
     * One dialog is reused. The message is set on every call because cameraPermissionNeeded can
     * change between calls. It is not cancelable, so a button must be chosen.
     */
    final void showPermissionDialog() {
        if (permissionDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("OK", new SettingsActivity$12(this));
            builder.setNegativeButton("Don't save", new SettingsActivity$2(this));
            builder.setCancelable(false);
            permissionDialog = builder.create();
        }
        if (cameraPermissionNeeded) {
            permissionDialog.setMessage(getString(R.string.no_read_write_permission_camera));
        } else {
            permissionDialog.setMessage(getString(R.string.no_read_write_permission));
        }
        // Avoids showing it twice while it is already visible.
        if (!permissionDialog.isShowing()) {
            permissionDialog.show();
        }
    }

    /**
     * The dialog and its fields are built once and kept for the checks in SettingsActivity$3, so
     * reopening it keeps earlier text.
     */
    final void showChangePasswordDialog() {
        if (changePasswordDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View passergotView = getLayoutInflater().inflate(R.layout.change_pass_dialog, null);
            currentPasswordField = ((EditText) passergotView.findViewById(R.id.etPassword));
            confirmPasswordField = ((EditText) passergotView.findViewById(R.id.etPasswordConfirm));
            newPasswordField = ((EditText) passergotView.findViewById(R.id.etPasswordNew));
            newPasswordLayout = ((TextInputLayout) passergotView.findViewById(R.id.input_layout_password_new));
            currentPasswordLayout = ((TextInputLayout) passergotView.findViewById(R.id.input_layout_password));
            confirmPasswordLayout = ((TextInputLayout) passergotView.findViewById(R.id.input_layout_password_confirm));

            ((Button) passergotView.findViewById(R.id.btnUpdatePass)).setOnClickListener(new SettingsActivity$3(this));
            builder.setView(passergotView);

            changePasswordDialog = builder.create();
        }
        changePasswordDialog.show();
    }

    /**
     * Each row is tagged with its address id, which SettingsActivity$4 reads back as an Integer.
     */
    private void populateAddresses() {
        for (int i = 0; i < Application.getInstance().getAddresses().size(); i++) {
            View view = addAddressItem(this, i, binding.addressLL);
            view.setTag(Application.getInstance().getAddresses().get(i).getId());
            view.setOnClickListener(new SettingsActivity$4(this));
            ViewHelper.addRipple(view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the application's current context on every resume.
        Application.getInstance().setContext(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 11 is the request code sent by SettingsActivity$12. An empty result counts as denied
            // and reopens the dialog.
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (cameraPermissionNeeded) {
                        // Reset before taking the photo so a later denial shows the upload
                        // message.
                        cameraPermissionNeeded = false;
                        cameraImageFile = CameraUtils.takeCameraPhoto(SettingsActivity.this, CAMERA_IMAGE_REQ_ID);
                    } else {
                        uploadAvatar();
                    }
                } else {
                    showPermissionDialog();
                }
                break;
        }
    }
}
