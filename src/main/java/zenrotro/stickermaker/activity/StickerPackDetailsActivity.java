/*
 * Shows one sticker pack for viewing and editing: a grid of sticker slots, the pack name and
 * publisher, the tray icon, and controls to add the pack to WhatsApp, share it or delete it.
 * Tapping an empty slot or the tray icon opens the crop screen, whose result goes to the sticker
 * editor. The editor's result is then written into the pack, and the fields stickerEditMode,
 * replaceSticker, pendingIndex and editIndex record what that pending result is for. Edits are
 * persisted by saving every pack through BackupHelper. On each resume a background task checks
 * whether the pack is already added, and the add button is switched to match; the banner ad
 * follows the activity lifecycle.
 */
package zenrotro.stickermaker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.textfield.TextInputLayout;
import com.theartofdev.modo.cropper.CropImage;
import com.theartofdev.modo.cropper.CropImageView;
import watermark.WatermarkBuilder;
import watermark.WatermarkText;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.adapter.StickerGridAdapter;
import zenrotro.stickermaker.adapter.StickerPackAdapter;
import zenrotro.stickermaker.ui.guide.DismissType;
import zenrotro.stickermaker.ui.guide.GuideBuilder;
import zenrotro.stickermaker.ui.guide.GuideClickListener;
import zenrotro.stickermaker.ui.guide.GuideGravity;
import zenrotro.stickermaker.ui.guide.GuideView;
import zenrotro.stickermaker.model.Sticker;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.BackupHelper;
import zenrotro.stickermaker.utils.ExpandableSheet;
import zenrotro.stickermaker.utils.StickerPackStore;
import zenrotro.stickermaker.utils.StickerLoader;
import zenrotro.stickermaker.utils.TrayImageSaver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Registered as the click listener for the grid's sticker slots (see onClick), so a tap on a slot
 * comes back here with the slot position in the view tag.
 */
public class StickerPackDetailsActivity extends BaseActivity implements View.OnClickListener{

  /**
   * Chooses where the next editor result (request 1000) goes. True means a sticker slot; false
   * means the tray icon. Because it is static, it is shared by every instance of this activity.
   */
  static boolean stickerEditMode =true;
  /**
   * Only read when stickerEditMode is true. True means the editor result replaces the sticker at
   * editIndex; false means it is inserted at pendingIndex. It is cleared after a replacement is
   * applied.
   */
  static boolean replaceSticker=false;
  /**
   * Sticker image to share. It is kept so the share can resume after the permission answer arrives
   * in onSharePermissionResult.
   */
  Uri shareUri;
  private int currentSpanCount;
  private StickerPack stickerPack;
  private GridLayoutManager gridLayoutManager;
  private StickerGridAdapter stickerAdapter;
  EditText packNameView;
  EditText authorView;
   /**
    * Tells onSharePermissionResult which share was waiting for permission: true for the whole pack
    * from the menu, false for the single sticker in shareUri.
    */
   boolean sharePackPending=false;
   /**
    * Slot index that an empty-slot pick (pickStickerImage) will fill once the crop and editor
    * screens return.
    */
   int pendingIndex=0;
   /**
    * Index of the existing sticker that editSticker sent to the editor; its result replaces the
    * sticker at this same index.
    */
   int editIndex=0;
  private Button addToWhatsappButton;
  TextView addToWhatsappText;
  private LinearLayout alreadyAddedLayout;
  private ui.sheet.BottomSheet bottomSheet;
  /**
   * Created in onResume and cancelled in onPause, so at most one whitelist check per resume
   * updates the buttons.
   */
  private PackValidationTask validationTask;
  boolean showUpButton = true;
  /**
   * Read from the "watermark" preference (default false) in onCreate, and consulted when a single
   * sticker is shared.
   */
  boolean watermarkEnabled;
  SimpleDraweeView trayImageView;
  View.OnClickListener clickListener;
  /**
   * Crop shape reported by the last crop result, forwarded to the editor as the "Shape" extra.
   */
  int cropShape =0;
  TextView hintView;
  private FrameLayout bannerContainer;
  private AdView adView;

  /**
   * Runs on every global layout of the sticker list. Because updateSpanCount ignores an unchanged
   * count, only the first pass changes the grid from the 1 span set in onCreate to 3.
   */
  private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
    updateSpanCount(3);
  };

  /**
   * Builds and loads an adaptive banner only for non-premium users. It is called through
   * bannerContainer.post in onCreate so the container has been measured before getAdSize reads its
   * width.
   */
  private void setupAd()
  {
    if(!AppUtils.isPremium())
    {
      adView = new AdView(this);
      adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
      // Clears the container before adding the new AdView, so a repeated call does not stack
      // banners.
      bannerContainer.removeAllViews();
      bannerContainer.addView(adView);
      AdSize adSize= getAdSize();
      adView.setAdSize(adSize);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
    }
  }

  /**
   * Displays a dialog, allowing the user to select the destination pack for the sticker.
   *
   * @param position The sticker's position in the current pack.
   */
  private void showMoveDialog(int position) {
    // The sticker is captured before the dialog opens, so the move later acts on this object
    // together with the same position.
    Sticker sticker = stickerPack.getSticker(position);
    // A copy of the store list, so removing the current pack here leaves the store untouched. The
    // current pack is dropped because it cannot be a move target.
    ArrayList stickerPacks = new ArrayList(StickerPackStore.getStickerPacks());
    stickerPacks.remove(stickerPack);
    // With no other pack to move into, a warning dialog is shown instead of the picker.
    if (!stickerPacks.isEmpty()) {
      LayoutInflater inflater = LayoutInflater.from(this);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      View dialogLayout = inflater.inflate(R.layout.custom_dialog_copy, null);
      builder.setView(dialogLayout);
      AlertDialog dialog = builder.create();
      RecyclerView stickerPackList = dialogLayout.findViewById(R.id.copy_stickerpack_list);
      stickerPackList.setAdapter(
          new StickerPackAdapter(
              stickerPacks,
              pack -> {
                // A destination already at StickerPack.MAX_STICKERS is refused with a toast, and
                // the picker stays open so another pack can be chosen.
                if (pack.getStickers().size() == StickerPack.MAX_STICKERS) {
                  message.toast.styled.StyledToast.error(dialogLayout.getContext(), R.string.stickerpack_full, Toast.LENGTH_SHORT, true).show();
                } else {
                  dialog.dismiss();
                  moveSticker(sticker, pack, dialogLayout.getContext(), position);
                }
              }));
      LinearLayoutManager layoutManager = new LinearLayoutManager(this);
      layoutManager.setOrientation(RecyclerView.VERTICAL);
      stickerPackList.setLayoutManager(layoutManager);
      dialog.setTitle(getResources().getString(R.string.move_to));
      dialog.setCancelable(true);
      dialog.show();
    } else {
      AlertDialog warningDialog = new AlertDialog.Builder(this)
              .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
              .create();
      warningDialog.setTitle(getString(R.string.warning));
      warningDialog.setMessage(getString(R.string.onePack_move));
      warningDialog.show();
    }
  }

  /**
   * Moves a sticker by adding it to the destination first and then removing it from this pack.
   * Both packs are marked updated, and the whole pack list is saved once.
   */
  private void moveSticker(Sticker sticker, StickerPack destination, Context context, int position) {
    // A pack that has already been added keeps at least three stickers. For example, with 3
    // stickers and a whitelisted pack the move is refused; with 4 stickers it goes ahead and
    // leaves 3. A pack that is not added can drop below three.
    if (stickerPack.getStickers().size() <= 3) {
      if (StickerLoader.isStickerPackWhitelisted(this, stickerPack.getIdentifier()))
      {
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        warningDialog.setTitle(getString(R.string.warning));
        warningDialog.setMessage(getString(R.string.minSticker_added_move));
        warningDialog.show();
        return;
      }
    }
    destination.addSticker(sticker, context);
    stickerPack.removeSticker(position, sticker);
    if (stickerAdapter != null) {
      stickerAdapter.notifyDataSetChanged();
    }
    stickerPack.markUpdated();
    destination.markUpdated();
    BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), this);
    message.toast.styled.StyledToast.success(this, R.string.sticker_move_success, Toast.LENGTH_SHORT, true).show();
  }


  /**
   * Opens the cropper with guidelines shown. Its result comes back in onActivityResult under
   * request code 203.
   */
  private void startCropImage() {
    CropImage.ActivityBuilder cropImage = CropImage.activity();
    cropImage.setGuidelines(CropImageView.Guidelines.ON);
    cropImage.start(this);
  }

  /**
   * Returns a new bitmap with the same size and config, filled white, with the original drawn on
   * top, so transparent pixels come out white. The original is recycled, so callers must not use
   * it afterwards.
   */
  public static Bitmap withWhiteBackground(Bitmap original)
  {
    Bitmap withWhiteBackground = Bitmap.createBitmap(original.getWidth(), original.getHeight(),original.getConfig());
    withWhiteBackground.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(withWhiteBackground);
    canvas.drawBitmap(original, 0f, 0f, null);
    original.recycle();
    return withWhiteBackground;
  }


  /**
   * Checks to see if the user has granted a permission. If not, then a request to grant that
   * permission is sent to the user
   *
   * @param permission The permission we want to check
   * @param activity   The current activity
   * @return true if the permission is granted, false if not.
   */
  public static boolean hasOrRequestPermission(String permission, Activity activity) {
    boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    if (!hasPermission) {
      // The answer arrives in onRequestPermissionsResult with request code 52.
      ActivityCompat.requestPermissions(activity, new String[]{permission}, 52);
    }
    return hasPermission;
  }


  /**
   * Saves a bitmap to the application's cache folder and returns its Uri.
   * This Uri can be used for sharing content with other applications.
   *
   * @param bitmap The bitmap to save.
   * @return The Uri of the saved bitmap, or null if the operation fails.
   */
  private Uri saveBitmapForSharing(Bitmap bitmap) {
    // Shared images go to an "images" subfolder of the app cache, under one fixed file name, so
    // each share overwrites the previous image.
    File cachePath = new File(getCacheDir(), "images");
    Uri imageUri = null;

    try {
      // Ensure the cache directory is created.
      cachePath.mkdirs();

      // Define the output file.
      File file = new File(cachePath, "shared_image.png");

      // Save the bitmap to the file.
      try (FileOutputStream stream = new FileOutputStream(file)) {
        // Quality 90 has no effect on PNG output, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
        stream.flush();
      }

      // Get a content Uri for the file.
      imageUri = FileProvider.getUriForFile(this, "zenrotro.stickermaker.fileprovider", file);

    } catch (IOException e) {
      // Log any I/O errors.
      Log.d("StickerPackDetails", "IOException while trying to write file for sharing: " + e.getMessage());
    }
    // Stays null when writing failed; shareSticker turns that null into an IOException.
    return imageUri;
  }


  /**
   * Changes the grid span count and redraws the adapter only when the count actually differs, so
   * repeated layout callbacks are cheap.
   */
  private void updateSpanCount(int spanCount) {
    if (currentSpanCount != spanCount) {
      gridLayoutManager.setSpanCount(spanCount);
      currentSpanCount = spanCount;

      if (stickerAdapter != null) {
        stickerAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Shows the pack's tray image Uri, or a bundled default icon when the pack has none.
   */
  private void updateTrayIcon() {
    Uri imageUri = stickerPack.getTrayImageUri();
    if (imageUri != null)
    {
      trayImageView.setImageURI(imageUri);
    }
    else
    {
      trayImageView.setImageResource(R.drawable.default_tray_icon);
    }
  }

  /**
   * Asks WhatsApp to enable this pack, passing the pack id, the content provider authority and the
   * name. The reply comes back as request code 200. If no app handles the action, an error toast
   * is shown instead.
   */
  private void addToWhatsapp(StickerPack stickerPack) {
    Intent intent = new Intent();
    intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
    intent.putExtra("sticker_pack_id", stickerPack.getIdentifier());
    intent.putExtra("sticker_pack_authority",  "com.zenrotro.stickermaker.MyStickerMakerCombineAppContentProviderTest");
    intent.putExtra("sticker_pack_name", stickerPack.getName());
    try {
      startActivityForResult(intent, 200);
    } catch (ActivityNotFoundException e) {
      message.toast.styled.StyledToast.error(this, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG, true).show();
    }
  }

  private void showBottomSheet() {
    bottomSheet.show();
  }


  /**
   * Shows the tray-icon intro pointing at trayImageView. The given listener runs when it is
   * dismissed by a tap anywhere, which onCreate uses to chain the next hint.
   */
  private void showTrayGuide(GuideClickListener clickListener)
  {
      GuideBuilder builder = new GuideBuilder(this);
      builder.setContentText(getResources().getString(R.string.intro_tray));
      builder.setGravity(GuideGravity.auto);
      builder.setDismissType(DismissType.anywhere);
      builder.setTargetView(trayImageView);
      builder.setContentTextSize(14);
      builder.setBackgroundColor(getResources().getColor(R.color.guideViewColor));
      builder.setPadding(25);
      builder.setAnimationEnabled(false);
      builder.setOverlayEnabled(true);
      builder.setGuideListener(clickListener);
      GuideView guideView = builder.build();
      guideView.show();
  }


  /**
   @param position The sticker's position in the current pack.
   */
  private void showCopyDialog(int position) {
    // Unlike the move picker, the copy picker lists every pack, including this one, so a sticker
    // can be duplicated within its own pack.
    Sticker sticker = stickerPack.getSticker(position);
    LayoutInflater inflater = LayoutInflater.from(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View dialogLayout = inflater.inflate(R.layout.custom_dialog_copy, null);
    builder.setView(dialogLayout);
    AlertDialog dialog = builder.create();
    ArrayList stickerPacks = new ArrayList(StickerPackStore.getStickerPacks());
    RecyclerView stickerPackList = dialogLayout.findViewById(R.id.copy_stickerpack_list);
    stickerPackList.setAdapter(
        new StickerPackAdapter(
            stickerPacks,stickerPack,
            pack -> {
              // Copying into a pack already at StickerPack.MAX_STICKERS is refused with a toast,
              // and the picker stays open.
              if (pack.getStickers().size() == StickerPack.MAX_STICKERS) {
                message.toast.styled.StyledToast.error(dialogLayout.getContext(), R.string.stickerpack_full, Toast.LENGTH_SHORT, true).show();
              } else {
                dialog.dismiss();
                copySticker(sticker, pack, dialogLayout.getContext());
              }
            }));
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    layoutManager.setOrientation(RecyclerView.VERTICAL);
    stickerPackList.setLayoutManager(layoutManager);
    dialog.setTitle(getResources().getString(R.string.copy_to));
    dialog.setCancelable(true);
    dialog.show();
  }

  /**
   * Shows the new-pack hint on the given view. Dismissing it stores "firstPack" = false, which
   * stops the first-pack guides in onCreate from showing again.
   */
  private void showNewPackHint(View view, SharedPreferences prefs)
  {
      GuideBuilder builder = new GuideBuilder(this);
      builder.setContentText(getResources().getString(R.string.details_hint_new));
      builder.setGravity(GuideGravity.auto);
      builder.setDismissType(DismissType.anywhere);
      builder.setTargetView(view);
      builder.setContentTextSize(14);
      builder.setBackgroundColor(getResources().getColor(R.color.guideViewColor));
      builder.setAnimationEnabled(false);
      builder.setOverlayEnabled(true);
      builder.setPadding(25);
      builder.setIndicatorEnabled(false);
      builder.setGuideListener(new GuideClickListener() {
        @Override
        public void onDismiss(View view) {
          prefs.edit().putBoolean("firstPack", false).apply();
        }
      });
      GuideView guideView = builder.build();
      guideView.show();
  }


  /**
   * Adds the sticker to the destination without touching the source. The grid is refreshed only
   * when the destination is the pack on screen, because only then does the visible list change.
   */
  private void copySticker(Sticker sticker, StickerPack destination, Context context) {
    destination.addSticker(sticker, context);
    if (destination == stickerPack) {
      if (stickerAdapter != null) {
        stickerAdapter.notifyDataSetChanged();
      }
    }
    destination.markUpdated();
    BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), this);
    message.toast.styled.StyledToast.success(this, R.string.sticker_copy_success, Toast.LENGTH_SHORT, true).show();
  }



  /**
   * Per-sticker menu for a filled slot: delete, share, edit, copy or move. Each action captures
   * the same position and sticker that were read when the menu opened.
   */
  private void showStickerOptions(int position) {
    Sticker sticker = stickerPack.getSticker(position);
    LayoutInflater inflater = LayoutInflater.from(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View dialogLayout = inflater.inflate(R.layout.custom_dialog_sticker, null);
    builder.setView(dialogLayout);
    AlertDialog dialog = builder.create();
    ImageView stickerImg = dialogLayout.findViewById(R.id.stickerDialog_image);
    LinearLayout deleteButton = dialogLayout.findViewById(R.id.stickerDialog_delete);
    LinearLayout shareButton = dialogLayout.findViewById(R.id.stickerDialog_share);
    LinearLayout editButton = dialogLayout.findViewById(R.id.stickerDialog_edit);
    LinearLayout copyButton = dialogLayout.findViewById(R.id.stickerDialog_copy);
    LinearLayout moveButton = dialogLayout.findViewById(R.id.stickerDialog_move);
    Uri uri = sticker.getUri();
    deleteButton.setOnClickListener(view -> {
      confirmDeleteSticker(position, sticker);
      dialog.dismiss();
    });

    // Share records the Uri and marks this as a single-sticker share first. If the permission has
    // to be requested, the dialog stays open and onSharePermissionResult resumes the share with
    // shareUri.
    shareButton.setOnClickListener(view -> {
      shareUri = uri;
      sharePackPending = false;
      if (hasOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this))
      {
        try {
          shareSticker(this,uri);
        } catch (IOException e) {
          e.printStackTrace();
          message.toast.styled.StyledToast.error(this,getResources().getString(R.string.error_share_sticker),Toast.LENGTH_SHORT,true).show();
        }
        dialog.dismiss();
      }      
    });

    editButton.setOnClickListener(view -> {
      editSticker(position);
      dialog.dismiss();
    });

    copyButton.setOnClickListener(view -> {
      showCopyDialog(position);
      dialog.dismiss();
    });

    moveButton.setOnClickListener(view -> {
      showMoveDialog(position);
      dialog.dismiss();
    });

    stickerImg.setImageURI(uri);
    dialog.setCancelable(true);
    dialog.show();
  }


  /**
   * Sets the three possible states of the add area: added (only the already-added layout), not
   * added (add button wired to addToWhatsapp), or WhatsApp missing (add button opens the install
   * prompt).
   */
  private void updateWhatsappButtons(Boolean isWhitelisted) {
    if (isPackageInstalled(this, "com.whatsapp"))
    {
      if (isWhitelisted) {
        addToWhatsappButton.setVisibility(View.GONE);
        addToWhatsappText.setVisibility(View.GONE);
        alreadyAddedLayout.setVisibility(View.VISIBLE);
      }
      else {
        // The click handler is set again because an earlier call may have replaced it with the
        // install prompt.
        setupAddToWhatsapp();
        addToWhatsappButton.setVisibility(View.VISIBLE);
        addToWhatsappText.setVisibility(View.VISIBLE);
        alreadyAddedLayout.setVisibility(View.GONE);
      }
    } else
    {
      addToWhatsappButton.setVisibility(View.VISIBLE);
      addToWhatsappText.setVisibility(View.VISIBLE);
      alreadyAddedLayout.setVisibility(View.GONE);
      addToWhatsappButton.setOnClickListener(view -> promptInstallWhatsapp(this));
    }
  }




  /**
   * Requests both read and write storage when write is not granted. The answer arrives with
   * request code 1, which restarts this activity.
   */
  public static void requestStoragePermission(Activity activity) {
    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(activity,
          new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE },
          1);
    }
  }


  /**
   * Sends an existing sticker straight to the editor, skipping the crop screen, and flags the
   * result as a replacement for the sticker at editIndex.
   */
  private void editSticker(int position)
  {
    stickerEditMode =true;
    replaceSticker=true;
    editIndex=position;
    Intent editorIntent = new Intent(this, CreateOwnStickerActivity.class);
    Uri uri =stickerPack.getSticker(position).getUri();
    editorIntent.putExtra("resultUri", uri.toString());
    editorIntent.putExtra("Shape", 1);
    startActivityForResult(editorIntent, 1000);
  }


  /**
   * Edit dialog for the pack name and publisher, prefilled with the current values. Saving trims
   * both, stores them, marks the pack updated, saves all packs and refreshes the header fields.
   */
  private void showEditPackDialog()
  {
    LayoutInflater inflater = LayoutInflater.from(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View dialogLayout = inflater.inflate(R.layout.custom_dialog_newpack, null);
    builder.setView(dialogLayout);
    AlertDialog dialog = builder.create();
    dialog.setTitle(R.string.editPack_title);
    TextInputLayout packName = dialogLayout.findViewById(R.id.newpackDialog_packName);
    TextInputLayout publisherName = dialogLayout.findViewById(R.id.newpackDialog_packPublisher);
    Objects.requireNonNull(packName.getEditText()).setText(stickerPack.getName());
    Objects.requireNonNull(publisherName.getEditText()).setText(stickerPack.getPublisher());
    dialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.edit), (dialogInterface, i) -> {
      String name = packName.getEditText().getText().toString().trim();
      String author = publisherName.getEditText().getText().toString().trim();
      dialog.dismiss();
      stickerPack.setName(name);
      stickerPack.setPublisher(author);
      stickerPack.markUpdated();
      BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), this);
      packNameView.setText(name);
      authorView.setText(author);
    });
    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (dialogInterface, i) -> dialog.dismiss());
    dialog.show();
    Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // The save button starts disabled and is only re-evaluated when either field's text changes,
    // so it stays disabled until the user edits something.
    positiveButton.setEnabled(false);
    TextWatcher tw = new TextWatcher()
    {
      public void afterTextChanged(Editable s) { }
      public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
      // Re-checks both fields on every change. The per-field branches set the button, but the
      // final check decides. For example, a 31-character name shows an error and disables the
      // button; "Cats" with an empty publisher shows no error but is still disabled by the empty
      // check.
      public void  onTextChanged(CharSequence s, int start, int before, int count)
      {
        Boolean disable = false;
        String name = packName.getEditText().getText().toString().trim();
        String publisher = publisherName.getEditText().getText().toString().trim();
        if (name.length() > 30)
        {
          packName.setErrorEnabled(true);
          packName.setError(getResources().getString(R.string.moreThan30char));
          positiveButton.setEnabled(false);
          disable = true;
        }
        else
        {
          packName.setErrorEnabled(false);
          positiveButton.setEnabled(true);
        }
        if (publisher.length() > 30)
        {
          publisherName.setErrorEnabled(true);
          publisherName.setError(getResources().getString(R.string.moreThan30char));
          positiveButton.setEnabled(false);
          disable = true;
        }
        else
        {
          publisherName.setErrorEnabled(false);
          positiveButton.setEnabled(true);
        }
        if (name.isEmpty() || publisher.isEmpty() || disable)
        {
          positiveButton.setEnabled(false);
        }
        else
        {
          positiveButton.setEnabled(true);
        }
      }
    };
    publisherName.getEditText().addTextChangedListener(tw);
    packName.getEditText().addTextChangedListener(tw);
  }


  private AdSize getAdSize() {
    // Determine the screen width (less decorations) to use for the ad width.
    DisplayMetrics outMetrics = new DisplayMetrics();
    Display display = getWindowManager().getDefaultDisplay();
    display.getMetrics(outMetrics);

    float density = outMetrics.density;

    float adWidthPixels = bannerContainer.getWidth();

    // If the ad hasn't been laid out, default to the full screen width.
    if (adWidthPixels == 0) {
      adWidthPixels = outMetrics.widthPixels;
    }

    // Converts pixels to dp for the adaptive size. For example, a 1080 px container at density
    // 2.75 gives an ad width of 392 dp, after truncation.
    int adWidth = (int) (adWidthPixels / density);

    // Determine the ideal ad height for an adaptive banner ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }


  /**
   * Prepares an empty-slot fill: the editor result will be inserted at this position rather than
   * replacing a sticker, and the flow starts at the crop screen.
   */
  private void pickStickerImage(int position) {
    stickerEditMode =true;
    pendingIndex=position;
    replaceSticker=false;
    startCropImage();
  }

  /**
   * Reports whether the package is installed by asking PackageManager for its info;
   * NameNotFoundException means it is not.
   */
  public static boolean isPackageInstalled(Context context, String packageName) {
    PackageManager pm = context.getPackageManager();
    try {
      pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Wires the add button. Packs with fewer than three stickers get a warning dialog instead of the
   * add request; for example, 2 stickers show the warning and 3 send the request.
   */
  void setupAddToWhatsapp() {
    addToWhatsappButton.setOnClickListener(view -> {
      if (stickerPack.getStickers().size() >=    3) {
        addToWhatsapp(stickerPack);
      } else {
        AlertDialog warningDialog = new AlertDialog.Builder(this)
                .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
        warningDialog.setTitle(getString(R.string.warning));
        warningDialog.setMessage(getString(R.string.minSticker_warning));
        warningDialog.show();
      }

    });
  }


  /**
   * Loads the sticker image, flattens it onto white, optionally watermarks it, writes it to the
   * cache and offers it through a chooser with a store link as text. Every app the chooser
   * resolves to is granted read and write access to the content Uri before the chooser starts.
   */
  public void shareSticker(Context context, Uri stickerUri) throws IOException
  {
      Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), stickerUri);
      Bitmap sticker = StickerPackDetailsActivity.withWhiteBackground(originalBitmap);
      Bitmap sticker_new = watermarkEnabled?sticker:addWatermark(sticker);
      Uri uri = saveBitmapForSharing(sticker_new);
      // A failed cache write is reported as IOException, so callers handle it in the same catch as
      // a failed image load.
      if (uri == null) throw new IOException("The sticker could not be saved for sharing");
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_TEXT,getResources().getString(R.string.share_sticker)+": https://play.google.com/store/apps/details?id="+context.getPackageName());
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      intent.setType("image/png");
      Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.share_sticker_with));
      List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(chooser,PackageManager.MATCH_DEFAULT_ONLY);
      for (ResolveInfo resolveInfo : resInfoList)
      {
        String packageName = resolveInfo.activityInfo.packageName;
        grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      startActivityForResult(chooser, 683);
      MyAppClass.logEvent("share_stickerImage");
  }

 /**
  * Draws the app name as a semi-transparent, shadowed text watermark near the bottom-left corner,
  * at 5% of the width and 85% of the height, and returns the resulting bitmap.
  */
 public Bitmap addWatermark(Bitmap bitmap)
  {
    WatermarkText watermark = new WatermarkText(getResources().getString(R.string.app_name));
    watermark.setPositionX(0.05);
    watermark.setPositionY(0.85);
    watermark.setTextAlpha(150);
    watermark.setTextSize(22.0);
    watermark.setTextColor(R.color.colorAccent);
    watermark.setTextFont(R.font.zenrotro);
    watermark.setTextShadow(0.1F, 5.0F, 5.0F, getResources().getColor(R.color.default_grey));
    WatermarkBuilder watermarkBuilder = WatermarkBuilder.create(this, bitmap);
    watermarkBuilder.loadWatermarkText(watermark);
    return watermarkBuilder.getWatermark().getOutputBitmap();

  }

  /**
   * Confirmation before deleting one sticker. After removal the grid is refreshed, all packs are
   * saved and a success toast is shown.
   */
  void confirmDeleteSticker(int position, Sticker sticker) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(true);
    builder.setTitle(getResources().getString(R.string.warning));
    builder.setMessage(getResources().getString(R.string.delete_question_single));
    builder.setPositiveButton(
        getResources().getString(R.string.delete_question_yes),
        (dialog, which) -> {
          // The same minimum-three rule as moving. An added pack with 3 or fewer stickers keeps
          // them, and a warning is shown instead.
          if (stickerPack.getStickers().size() <= 3)
          {
            if (StickerLoader.isStickerPackWhitelisted(this, stickerPack.getIdentifier()))
            {
              dialog.dismiss();
              AlertDialog warningDialog = new AlertDialog.Builder(this)
                      .setNegativeButton(R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss())
                      .create();
              warningDialog.setTitle(getString(R.string.warning));
              warningDialog.setMessage(getString(R.string.minSticker_added));
              warningDialog.show();
              return;
            }
          }
          try {
            dialog.dismiss();
            stickerPack.removeSticker(position, sticker);
            stickerAdapter.notifyDataSetChanged();
            BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), this);
            MyAppClass.logEvent("delete_sticker");
            message.toast.styled.StyledToast.success(this, R.string.delete_sticker_success, Toast.LENGTH_SHORT, true).show();
          } catch (Exception e) {
          }
        });
    builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
  }


  /**
   * After confirmation the pack is deleted from the store by identifier. RESULT_OK is set before
   * finish so the calling screen receives it.
   */
  public void confirmDeletePack()
  {
    AlertDialog confirmDialog = new AlertDialog.Builder(this)
            .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
            .setPositiveButton(R.string.delete_question_yes,(dialog, which) -> {
              dialog.dismiss();
              setResult(Activity.RESULT_OK, new Intent());
              StickerPackStore.deleteStickerPack(stickerPack.getIdentifier(), this);
              finish();
              MyAppClass.logEvent("delete_stickerPack");
              message.toast.styled.StyledToast.success(this, R.string.delete_pack_success, Toast.LENGTH_SHORT,true).show();
            })
            .create();
    confirmDialog.setTitle(getString(R.string.warning));
    confirmDialog.setMessage(getString(R.string.delete_question_title));
    confirmDialog.show();
    confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.red));
  }


  void promptInstallWhatsapp(Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(true);
    builder.setTitle(getResources().getString(R.string.no_whatsapp_title));
    builder.setMessage(getResources().getString(R.string.no_whatsapp_text));
    builder.setPositiveButton(
        getResources().getString(R.string.get_whatsapp),
        (dialog, which) -> {
          String appPackageName = "com.whatsapp";
          String url = "market://details?id=" + appPackageName;
          Intent intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(url));
          context.startActivity(intent);
        });
    builder.setNegativeButton(getResources().getString(R.string.not_now), (dialog, which) -> dialog.dismiss());
    AlertDialog alertDialog = builder.create();
    alertDialog.show();
    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.wa_add));
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent result) {
    super.onActivityResult(requestCode, resultCode, result);
    if (requestCode == 200) {
      // A cancelled add request may carry a "validation_error" extra, which is only logged.
      if (resultCode == Activity.RESULT_CANCELED && result != null) {
        String errorMessage = result.getStringExtra("validation_error");
        if (errorMessage != null) {
          Log.e("StickerPackDetails", "Validation failed:" + errorMessage);
        }
      }
    } 
    else if (requestCode == 203){
      // Result of the crop screen
      CropImageView.CropResult cropResult = CropImage.getActivityResult(result);
      if (resultCode == Activity.RESULT_OK)
      {
        Uri resultUri = cropResult.getUri();
        // The crop shape is stored and forwarded so the editor receives the shape that was chosen
        // while cropping.
        cropShape = cropResult.getCropShape();
        Intent editorIntent = new Intent(this, CreateOwnStickerActivity.class);
        editorIntent.putExtra("resultUri", resultUri.toString());
        editorIntent.putExtra("Shape", cropShape);
        startActivityForResult(editorIntent,1000);
      }
      else if (resultCode== 204){
        message.toast.styled.StyledToast.error(this, R.string.default_error, Toast.LENGTH_SHORT, true).show();
      }
    }
     else if (requestCode == 1000&&resultCode==Activity.RESULT_OK)
    {
      // Result of the sticker editor
      if (result != null)
      {
        Uri resultUri = result.getData();
        // Missing read permission triggers a request, but this result is still applied in the same
        // pass.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
          requestStoragePermission(this);
        }
        // stickerEditMode and replaceSticker were set before the crop or editor screen was
        // launched, and they decide where this image goes.
        if (stickerEditMode)
        {
          if (replaceSticker)
          {
            Sticker sticker = stickerPack.getSticker(editIndex);
            // Replacement is done as remove then insert at the same index, so the new sticker
            // keeps the old one's place in the grid.
            stickerPack.removeSticker(editIndex, sticker);
            stickerPack.insertSticker(resultUri, this, editIndex);
            if (stickerAdapter != null)
            {
              stickerAdapter.notifyDataSetChanged();
            }
            replaceSticker=false;
          }
          else
          {
            stickerPack.insertSticker(resultUri, this, pendingIndex);
            if (stickerAdapter != null)
            {
              stickerAdapter.notifyDataSetChanged();
            }
          }
        }
        else
        {
          try {
            // The tray image is saved under the pack identifier as "trayImage", and the returned
            // Uri is stored on the pack.
            Uri trayUri =TrayImageSaver.saveImage(resultUri, stickerPack.identifier, "trayImage", this);
            stickerPack.setTrayImageUri(trayUri);
            trayImageView.setImageURI(resultUri);
            // The tray file can reuse the same Uri, so Fresco's cached image for that Uri is
            // evicted to stop a stale icon from showing.
            com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(trayUri);
            if (stickerAdapter != null)
            {
              stickerAdapter.notifyDataSetChanged();
            }
          } catch (Exception err) {
            message.toast.styled.StyledToast.error(this, R.string.default_error, Toast.LENGTH_SHORT, true).show();
          }
        }
      }
        // Runs for every successful editor result, even with no data, marking the pack updated and
        // saving all packs.
        stickerPack.markUpdated();
        BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(), this);

    }
  }

  @Override
  public void onBackPressed() {
    // Back first collapses the bottom sheet when its state name is "EXPANDED"; only otherwise does
    // it leave the activity.
    if (bottomSheet.getState().toString().equals("EXPANDED"))
    {
      bottomSheet.dismiss();
    }else
    {
      super.onBackPressed();
    }
  }


  @Override
  public void onClick(View view) {
    final int id = view.getId();
    if (id == R.id.sticker_preview_slot) {
      // Slot views carry their position as the tag. A slot with an empty image file name is an
      // empty slot and starts a new pick; a filled slot opens the options menu.
      int position = (int) view.getTag();
      if (TextUtils.isEmpty(stickerPack.getSticker(position).getImageFileName())) {
        pickStickerImage(position);
      }
      else
      {
        showStickerOptions(position);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sticker_pack_details);
    Toolbar toolbar = findViewById(R.id.details_toolbar);
    setSupportActionBar(toolbar);
    AppUtils.attach(this);
    bottomSheet = new ExpandableSheet(this);
    clickListener = this;
    packNameView = findViewById(R.id.pack_name);
    authorView = findViewById(R.id.author);
    addToWhatsappButton = findViewById(R.id.add_to_whatsapp_button);
    addToWhatsappText = findViewById(R.id.add_to_whatsapp_text);
    alreadyAddedLayout = findViewById(R.id.already_added_text);
    // The up button and the "pack_details_title" toolbar title are shown only when the caller sets
    // "show_up_button"; otherwise the app name is used.
    showUpButton = getIntent().getBooleanExtra("show_up_button", false);
    String stickerPackId = getIntent().getStringExtra("sticker_pack");
    // Without a "sticker_pack" id there is nothing to show, so the activity opens
    // DashboardActivity, finishes and returns before any further setup.
    if (stickerPackId != null) {
      stickerPack = StickerPackStore.getStickerPack(getIntent().getStringExtra("sticker_pack"), this);
    } else {
      Intent intent = new Intent(this, DashboardActivity.class);
      startActivity(intent);
      finish();
      return;
    }
    hintView = findViewById(R.id.sticker_pack_hint);
    bannerContainer = findViewById(R.id.details_banner_container);
    trayImageView = findViewById(R.id.tray_image);
    // The grid starts with one span; layoutListener switches it to three on the first layout.
    gridLayoutManager = new GridLayoutManager(this, 1);
    RecyclerView stickerList = findViewById(R.id.sticker_list);
    stickerList.setLayoutManager(gridLayoutManager);
    stickerList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    if (stickerAdapter == null) {
      stickerAdapter =
          new StickerGridAdapter(
              getLayoutInflater(),
              R.drawable.sticker_error,
              getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_size),
              getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding),
              stickerPack,
              clickListener);
      stickerList.setAdapter(stickerAdapter);
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    watermarkEnabled = prefs.getBoolean("watermark",false);
    String name = stickerPack.name;
    if (name != null) {
      packNameView.setText(name);
    }
    String author = stickerPack.publisher;
    if (author != null) {
      authorView.setText(author);
    }
    updateTrayIcon();
    findViewById(R.id.edit_stickerpack).setOnClickListener(view -> {
      showEditPackDialog();
    });
    // Both the tray image and the edit-icon button start the crop flow with stickerEditMode false,
    // so the editor result becomes the tray icon.
    trayImageView.setOnClickListener(view -> {
      stickerEditMode =false;
      replaceSticker= false;
      startCropImage();
    });
    findViewById(R.id.edit_stickericon).setOnClickListener(view -> {
      stickerEditMode =false;
      replaceSticker= false;
      startCropImage();
    });

    setupAddToWhatsapp();
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(showUpButton);
      getSupportActionBar().setTitle(showUpButton ? R.string.pack_details_title : R.string.app_name);
    }
    alreadyAddedLayout.setOnClickListener(view -> showBottomSheet());
    // The hint text depends on whether the pack has any stickers yet: options help for a filled
    // pack, new-pack help for an empty one.
    int stickerCount = stickerPack.getStickers().size();
    if (stickerCount > 0) {
      hintView.setText(R.string.details_hint_options);
    }
    else
    {
      hintView.setText(R.string.details_hint_new);
    }

    bannerContainer.post(new Runnable() {
      @Override
      public void run() {
        setupAd();
      }
    });
    // On first use ("firstPack" is true by default) the tray guide is shown first; its dismissal
    // chains the new-pack hint when the list has children. "firstPack" is cleared only when that
    // hint is dismissed.
    if (prefs.getBoolean("firstPack", true))
    {
        showTrayGuide(new GuideClickListener() {
          @Override
          public void onDismiss(View view) {
            if (stickerList.getChildAt(0) != null)
            {
              showNewPackHint(stickerList.getChildAt(2), prefs);
            }
          }
        });
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The menu with delete and share actions is inflated only while the store still has a pack
    // with this identifier.
    if (StickerPackStore.getStickerPack(stickerPack.identifier, this) != null)
    {
      MenuInflater menuInflater = getMenuInflater();
      menuInflater.inflate(R.menu.sticker_detail_activity, menu);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }
    AppUtils.detach(this);
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    switch (id) {
      case R.id.action_deletePack:
      {
        confirmDeletePack();
        break;
      }
      case R.id.action_sharePack:
      {
        // Marks this as a whole-pack share first, so a permission answer arriving later in
        // onSharePermissionResult takes the pack path.
        sharePackPending=true;
        if (hasOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, this))
        {
          if (isPackageInstalled(this, "com.whatsapp"))
          {
            BackupHelper.sharePack(stickerPack, this);
          }
          else
          {
            promptInstallWhatsapp(this);
          }
        }
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    if (adView != null) {
      adView.pause();
    }
    super.onPause();
    if (validationTask != null && !validationTask.isCancelled()) {
      validationTask.cancel(true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Code 1 comes from requestStoragePermission; once it is granted, the activity is restarted
    // with the same intent so everything reloads.
    if (requestCode == 1) {
      boolean didAcceptPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      if (didAcceptPermission) {
        finish();
        startActivity(getIntent());
        if (stickerAdapter != null) {
          stickerAdapter.notifyDataSetChanged();
        }
      }
    }
    else if (requestCode == 52)
    {
      boolean didAcceptPermission = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
      onSharePermissionResult(didAcceptPermission);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A fresh check runs on every resume, so the add area reflects a pack added or removed while
    // the user was in another app.
    validationTask = new PackValidationTask(this);
    validationTask.execute(stickerPack);
    if (adView != null) {
      adView.resume();
    }
  }

  /**
   * Continues a share after the permission answer. sharePackPending picks between sharing the
   * whole pack (or prompting to install WhatsApp) and sharing the sticker in shareUri. A denial
   * shows a warning that matches the pending share type.
   */
  public void onSharePermissionResult(boolean result)
  {
    if (result)
    {
      if (sharePackPending)
      {
          if (isPackageInstalled(this, "com.whatsapp"))
          {
            BackupHelper.sharePack(stickerPack, this);
          }
          else
          {
            promptInstallWhatsapp(this);
          }
      }
      else
      {
        try {
          shareSticker(this,shareUri);
        } catch (IOException e) {
          e.printStackTrace();
          message.toast.styled.StyledToast.error(this,getResources().getString(R.string.error_share_sticker),Toast.LENGTH_SHORT,true).show();
        }
      }
    }
    else
    {
      if (sharePackPending)
        message.toast.styled.StyledToast.warning(this,getResources().getString(R.string.warning_permission_share_pack),Toast.LENGTH_SHORT,true).show();
      else
        message.toast.styled.StyledToast.warning(this,getResources().getString(R.string.warning_permission_share_sticker),Toast.LENGTH_SHORT,true).show();
    }
  }

  /**
   * Checks off the main thread whether the pack is whitelisted, then updates the add buttons on
   * the main thread.
   */
  static class PackValidationTask extends AsyncTask<StickerPack, Void, Boolean> {
    /**
     * A weak reference, so a running check does not keep a finished activity in memory; a cleared
     * reference skips both the check and the update.
     */
    private final WeakReference<StickerPackDetailsActivity> activityRef;

    PackValidationTask(StickerPackDetailsActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    protected final Boolean doInBackground(StickerPack... stickerPackArray) {
      StickerPack stickerPack = stickerPackArray[0];
      StickerPackDetailsActivity activity = activityRef.get();
      // If the activity is already gone, false is returned without checking, and onPostExecute
      // then skips the update too.
      if (activity == null) {
        return false;
      }
      return StickerLoader.isStickerPackWhitelisted(activity, stickerPack.identifier);
    }

    @Override
    protected void onPostExecute(Boolean isWhitelisted) {
      StickerPackDetailsActivity activity = activityRef.get();
      if (activity != null) {
        activity.updateWhatsappButtons(isWhitelisted);
      }
    }


  }


}
