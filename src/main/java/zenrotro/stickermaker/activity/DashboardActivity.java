/*
 * Drives the main screen, which lists the user's sticker packs in a RecyclerView, mixes native ads
 * in for non-premium users, and lets the user create, open, search and import packs. setupPackList
 * copies packs from StickerPackStore into listItems, which the adapter shows and which is mirrored
 * into DashboardAdapter.allPacks. Ads are inserted into that same list at spaced positions. New
 * packs arrive from the dialog or from image and crop results through createPack, and a pack is
 * removed when its details screen returns RESULT_OK for request 683. onResume loads tray icons on
 * a background task, and onPause and onDestroy write all packs out through BackupHelper.
 */
package zenrotro.stickermaker.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrotro.stickermaker.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.robertlevonyan.views.customfloatingactionbutton.FloatingActionButton;
import com.theartofdev.modo.cropper.CropImage;
import com.theartofdev.modo.cropper.CropImageView;

import zenrotro.stickermaker.MyAppClass;
import zenrotro.stickermaker.base.BaseActivity;
import zenrotro.stickermaker.adapter.DashboardAdapter;
import zenrotro.stickermaker.adapter.DashboardPackViewHolder;
import zenrotro.stickermaker.listener.OnImportListener;
import zenrotro.stickermaker.billing.BillingHelper;
import zenrotro.stickermaker.model.StickerPack;
import zenrotro.stickermaker.utils.AppActions;
import zenrotro.stickermaker.utils.AppUtils;
import zenrotro.stickermaker.utils.BackupHelper;
import zenrotro.stickermaker.utils.ImportDialog;
import zenrotro.stickermaker.utils.StickerLoader;
import zenrotro.stickermaker.utils.StickerPackStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class DashboardActivity extends BaseActivity implements SearchView.OnQueryTextListener{
    /**
     * Asks for storage access only when write permission is missing, requesting read and write
     * together under request code 2. A grant is handled in onRequestPermissionsResult, which then
     * creates the pack from pendingUri.
     */
    public static void requestStoragePermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            String[] PERMISSIONS = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,

            };
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 2);
        }
    }
    /**
     * Holds the packs read from StickerPackStore during setupPackList; it is used to size the list
     * and to set maxAds.
     */
    ArrayList<StickerPack> stickerPacks = new ArrayList<>();
    /**
     * Holds what the adapter shows: StickerPack entries mixed with native ad objects. Indexes here
     * are adapter positions, so ads shift the positions of the packs after them.
     */
    ArrayList<Object> listItems = new ArrayList<>();
    /**
     * Records whether the launch intent was ACTION_VIEW (true) or ACTION_SEND (false), so that the
     * permission callback can call handleIncomingIntent the same way.
     */
    boolean isViewIntent = true;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    RelativeLayout listLayout;
    DashboardAdapter adapter;
    private LinearLayoutManager layoutManager;
    LoadPacksTask loadTask;
    Uri pendingUri;
    FloatingActionButton createPackButton;
    private DashboardAdapter.DashboardCallback packLoadListener = new DashboardClickHandler(this);
    /**
     * Sets the list index where the next native ad goes. It starts at 3 and advances by 4 after
     * each insert, which leaves three packs between ads once the first ad has shifted the list.
     */
    int nextAdPosition= 3;
    int adCount = 0;
    /**
     * Caps how many ads are inserted. It stays 1 for up to three packs and is set to packs/3 in
     * setupPackList.
     */
    int maxAds = 1;
    /**
     * A value of -1 means no pack position is known yet. onResume then restores the value saved in
     * preferences, and the 683 result uses it to pick the item to remove.
     */
    int lastClickedPosition = -1;
    AppActions appActions;
    /**
     * Closes the drawer first, then launches the chosen screen or action and logs a matching
     * analytics event. Unknown ids fall through, and the item is still reported as handled.
     */
    NavigationView.OnNavigationItemSelectedListener navigationListener = new NavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem menuItem) {
            drawerLayout.closeDrawer(Gravity.START);
            switch (menuItem.getItemId()){
                case R.id.menu_premium:
                    startActivity(new Intent(getApplicationContext(),PremiumActivity.class));
                    MyAppClass.logEvent("menu_premium");
                    break;
                case R.id.menu_findmoreapps:
                    appActions.openMoreApps(DashboardActivity.this);
                    MyAppClass.logEvent("menu_moreApps");
                    break;
                case R.id.menu_rateapp:
                    appActions.rateApp(DashboardActivity.this, getPackageName());
                    MyAppClass.logEvent("menu_rate");
                    break;
                case R.id.menu_shareapp:
                    appActions.shareApp(DashboardActivity.this);
                    MyAppClass.logEvent("menu_share");
                    break;
                case R.id.menu_howto:
                    startActivity(new Intent(getApplicationContext(), WalkthroughActivity.class));
                    MyAppClass.logEvent("menu_howtouse");
                    break;
                case R.id.menu_config:
                    startActivity(new Intent(getApplicationContext(), SettingsActivity.class));
                    MyAppClass.logEvent("menu_settings");
                    break;
                case R.id.menu_import:
                    showImportDialog();
                    MyAppClass.logEvent("menu_import");
                    break;
            }
            return true;
        }
    };
    private ui.sheet.BottomSheet importDialog;
    /**
     * Routes adapter taps on a pack row to openPack, which records the position before opening the
     * details screen.
     */
    private final DashboardAdapter.OnPackClickListener packClickListener = pack -> openPack(pack);
    DrawerLayout drawerLayout;
    boolean searching = false;
    /**
     * Static so the name and publisher typed in the dialog remain available when later image, crop
     * and permission results call createPack.
     */
    public static String newPackName,newPackPublisher;
    /**
     * Builds the new-pack dialog with name and publisher fields. Create stays disabled until both
     * fields are non-empty and at most 30 characters long.
     */
    private void showNewPackDialog(){
        LayoutInflater inflater = LayoutInflater.from(this);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final View dialogView = inflater.inflate(R.layout.custom_dialog_newpack, null);
        builder.setView(dialogView);

// Create the AlertDialog object
        final AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.newPack_title);
        final TextInputLayout packNameLayout = dialogView.findViewById(R.id.newpackDialog_packName);
        final TextInputLayout publisherLayout = dialogView.findViewById(R.id.newpackDialog_packPublisher);
        // Creates the pack at once with the bundled placeholder drawable as its tray image, using
        // the trimmed field values.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE,getResources().getString(R.string.create),(dialogInterface, which) -> {
            newPackName = packNameLayout.getEditText().getText().toString().trim();
            newPackPublisher = publisherLayout.getEditText().getText().toString().trim();
            // Builds an android.resource URI from the app package and the drawable's numeric
            // resource id.
            String placeholderUri = String.format("android.resource://%s/"+R.drawable.sticker_placeholder, getPackageName());
            Uri placeholder = Uri.parse(placeholderUri);
            createPack(newPackName,newPackPublisher, placeholder);
            dialog.dismiss();

        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE,getResources().getString(R.string.cancel),(dialogInterface, which) -> dialog.dismiss());
        dialog.show();
        // Buttons can be looked up only after show(), which is why the button is disabled after
        // the dialog appears rather than while it is being built.
        final Button createButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        createButton.setEnabled(false);
// text watcher that validates the name and publisher fields
        TextWatcher watcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Sets or clears each field's error on its own. The setEnabled calls in the branches
            // are always overridden by the final combined check. For example, a 31-character name
            // with publisher "Ann" shows the name error and leaves Create disabled.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                String packName = packNameLayout.getEditText().getText().toString().trim();
                String publisher = publisherLayout.getEditText().getText().toString().trim();
                Boolean packLongerThan30Char = false;
                Boolean publisherLongerThan30Char = false;
                if(packName.length()>30){
                    packNameLayout.setErrorEnabled(true);
                    packNameLayout.setError(getResources().getString(R.string.moreThan30char));
                    packLongerThan30Char = true;
                    createButton.setEnabled(false);
                }else{
                    packNameLayout.setErrorEnabled(false);
                    packLongerThan30Char = false;
                    createButton.setEnabled(true);
                }
                if(publisher.length()>30){
                    publisherLayout.setErrorEnabled(true);
                    publisherLayout.setError(getResources().getString(R.string.moreThan30char));
                    publisherLongerThan30Char = true;
                    createButton.setEnabled(false);
                }else{
                    publisherLayout.setErrorEnabled(false);
                    publisherLongerThan30Char = false;
                    createButton.setEnabled(true);
                }
                createButton.setEnabled(!packName.isEmpty() && !publisher.isEmpty() && !packLongerThan30Char && !publisherLongerThan30Char);

            }
            @Override public void afterTextChanged(Editable s) {}
        };

// set the text watcher to both editTexts
        publisherLayout.getEditText().addTextChangedListener(watcher);
        packNameLayout.getEditText().addTextChangedListener(watcher);
    }
    /**
     * Leaves the list visible if any StickerPack remains. If only ads remain, it clears them and
     * shows the empty layout. An already empty list also shows the empty layout.
     */
    private void checkEmptyState(){

        if(!listItems.isEmpty()){

            // Primero valida si hay algun sticker pack en la lista y si no hay lo muestra como vacio.
            for(Object obj : listItems){
                if(obj instanceof StickerPack) return;
            }
            listItems.clear();
        }
        listLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }

    private void showExpiredIfNeeded(){
        if (AppUtils.subscriptionExpired){
            showExpiredDialog();
            // Resets the shared flag so the expired dialog appears only once for each time the
            // flag is set.
            AppUtils.subscriptionExpired = false;
        }
    }

    /**
     * Registers a new pack with a random UUID identifier in StickerPackStore. It then opens the
     * details screen for that identifier under request 683, appends the pack to both lists, and
     * saves its position as the last one clicked.
     */
    private void createPack (String name , String publisherName , Uri image){
        String identifier = UUID.randomUUID().toString();
        // The pack is built with empty strings for four fields, "1" where a version-like value
        // goes, two false flags, and this activity as the context.
        StickerPack pack = new StickerPack(
                identifier,
                name,
                publisherName,
                image,
                "",
                "",
                "",
                "",
                "1",
                Boolean.FALSE,
                this,
                false);
        StickerPackStore.addPack(pack);
        Intent intent = new Intent(DashboardActivity.this,StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", identifier);
        intent.putExtra("isNewlyCreated", true);
        // Uses request 683, the same code as openPack, so a RESULT_OK reply with data removes the
        // item at lastClickedPosition.
        startActivityForResult(intent, 683);
        listItems.add(pack);
        DashboardAdapter.allPacks.add(pack);
        // Reads the position after the append, so it is the last index and includes any ads that
        // came earlier in the list.
        int position = listItems.indexOf(pack);
        adapter.notifyItemInserted(position);
        lastClickedPosition = position;
        PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).edit().putInt("lastStickerPackClicked", lastClickedPosition).apply();
        showList();
        MyAppClass.logEvent("newPack_created");
    }

    /**
     * Places a loaded ad at nextAdPosition unless a search is active or that index is past the
     * end. In those cases the ad is destroyed. It keeps loading ads until adCount reaches maxAds.
     */
    private void insertAd(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd){
        if(nativeAd == null){
            return;
        }
        if(!searching){
            Log.d("mamut","index: "+nextAdPosition);
            // An index equal to the size is allowed and appends the ad. For example, with 3 items
            // and nextAdPosition 3 the ad goes last, but with nextAdPosition 7 it is discarded.
            if(nextAdPosition>listItems.size()){
                nativeAd.destroy();

            }else{
                listItems.add(nextAdPosition, nativeAd);
                // Rebuilds allPacks from listItems so the adapter's filter source includes the new
                // ad.
                DashboardAdapter.allPacks.clear();
                DashboardAdapter.allPacks.addAll(listItems);
                nextAdPosition+=4;
                adCount++;
                adapter.notifyItemInserted(listItems.indexOf(nativeAd));
                Log.d("mamut","ANUNCIO PUESTINHO");
                if(adCount<maxAds) loadAd();
            }

        }else{
            nativeAd.destroy();
        }
        Log.d("mamut","cantidad de elementos en lista(DESPUES DE INSERTAR): "+listItems.size());

    }
    private AdLoader nativeAdLoader;

    /**
     * Does nothing for premium users. Otherwise it builds a fresh loader each call and keeps it in
     * nativeAdLoader, which the callbacks check.
     */
    private void loadAd() {
        // Native ads are only loaded for non-premium users
        if (!AppUtils.isPremium()) {

            AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000");

            builder.forUnifiedNativeAd(nativeAd -> {
                // Inserts only once the loader reports it is no longer loading.
                if (!nativeAdLoader.isLoading()) {
                    insertAd(nativeAd);

                }
            });


            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    MyAppClass.logEvent("adFailedToLoad_"+MyAppClass.getAdErrorName(errorCode));
                    Log.d("mamut","no se cargo el anuncio: "+MyAppClass.getAdErrorName(errorCode));
                    if (!nativeAdLoader.isLoading()) {
                        loadAd();
                    }
                }
            });
            nativeAdLoader = builder.build();
            nativeAdLoader.loadAd(new AdRequest.Builder().build());
        }
    }
    /**
     * Switches from the empty layout to the list only when the list is hidden, so repeated calls
     * do nothing.
     */
    private void showList(){
        if(listLayout.getVisibility() == View.GONE){
            listLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Saves the pack's index in listItems, both in memory and in preferences, so that a 683 result
     * can remove that same row after the activity is recreated.
     */
    private void openPack(StickerPack pack){
        lastClickedPosition = listItems.indexOf(pack);
        PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).edit().putInt("lastStickerPackClicked", lastClickedPosition).apply();
        Log.d("mamut","la pos de este stickerpack es "+lastClickedPosition);
        Intent intent = new Intent(DashboardActivity.this,StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack.identifier);
        startActivityForResult(intent, 683);
    }
    /**
     * Loads each pack's tray icon on a background thread and then refreshes the adapter. The
     * WeakReference keeps a running task from holding on to a destroyed activity.
     */
    static class LoadPacksTask extends AsyncTask<List<Object>, Void, List<Object>>{
        private final WeakReference<DashboardActivity> activityRef;

        LoadPacksTask(DashboardActivity activity){
            activityRef = new WeakReference<>(activity);
        }
        @SafeVarargs
        @Override
        protected final List<Object> doInBackground(List<Object> ...packs){
            // Works on the list passed in, which onResume copies from listItems. Ad objects are
            // skipped by the instanceof check.
            List<Object> stickerPacks = packs[0];
            DashboardActivity activity = activityRef.get();
            // If the activity is already gone, the list is returned without loading any icons.
            if(activity == null) return stickerPacks;
            for(final Object pack : stickerPacks){
                if(pack instanceof StickerPack){
                    StickerPack stickerPack = (StickerPack)pack;
                    stickerPack.setTrayImageFile(StickerLoader.loadTrayIcon(activity,stickerPack.identifier));
                }
            }
            return stickerPacks;
        }
        @Override
        protected void onPostExecute(List<Object> result){
            DashboardActivity activity = activityRef.get();
            if (activity != null){
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
    /**
     * Works out how many preview cells fit in the first visible pack row, between 1 and 5, and the
     * gap between them. For example, a 460px row with 100px cells gives span 4, leaving 60px, so
     * the gap is 20px.
     */
    private void updateGridSpan(){
        int cellSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
        int firstItem = layoutManager.findFirstVisibleItemPosition();

        // Runs only when the first visible row is a pack holder. If an ad row or no row is first,
        // the previous layout is kept.
        if(recyclerView.findViewHolderForLayoutPosition(firstItem) instanceof DashboardPackViewHolder) {
            DashboardPackViewHolder stickerLine = (DashboardPackViewHolder)recyclerView.findViewHolderForLayoutPosition(firstItem);
           if (stickerLine != null) {
                int width = stickerLine.stickerContainer.getMeasuredWidth();
                int span = Math.min(5, Math.max(width / cellSize, 1));

               int totalStickerImageWidth = cellSize * span;
               // With a single column there are no gaps, which also avoids dividing by zero.
               int spacePerColumn = span > 1 ? (width - totalStickerImageWidth) / (span - 1) : 0;
                adapter.setPreviewLayout(span, spacePerColumn);
            }
        }
    }

    private void showImportDialog(){
      importDialog.show();
    }
    /**
     * Offers a renewal that opens PremiumActivity or a dismiss-only later button. Showing and
     * accepting are each logged.
     */
    private void showExpiredDialog(){

        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setCancelable(true);
        adb.setTitle(R.string.expired_title);
        adb.setMessage(R.string.expired_text);
        adb.setNeutralButton(R.string.expired_later,(dialog, which) -> dialog.dismiss());
        adb.setPositiveButton(R.string.expired_yes,(dialog, which) -> {
            startActivity(new Intent(getApplicationContext(),PremiumActivity.class));
            MyAppClass.logEvent("subExpired_renew");
        });
        MyAppClass.logEvent("subExpired_show");
        adb.show();
    }
    /**
     * Fills the lists from StickerPackStore, chooses the empty or list layout, and attaches the
     * adapter and layout manager. The store must already be initialized. For example, 10 packs
     * give maxAds 10/3 = 3, while 3 packs keep 1.
     */
    public void setupPackList() {
        stickerPacks.addAll(StickerPackStore.getStickerPacks());
        if (stickerPacks.size() >3) {
            maxAds = stickerPacks.size()/3;
            Log.d("mamut","maxnatives: "+maxAds);
        }
        if (stickerPacks.size() == 0){
            listLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }else{
            listItems.addAll(stickerPacks);
            showList();
        }

        adapter = new DashboardAdapter(listItems, packLoadListener, packClickListener, this);
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Recomputes the preview span on every global layout pass, so rotation or a resize updates
        // the columns.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            updateGridSpan();
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        searching = true;
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED && data != null) {
                String validationError = data.getStringExtra("validation_error");
                if (validationError != null) {
                    Log.e("StickerPackList", "Validation failed:" + validationError);

                }
            }
        }else if(data != null && requestCode == 2319){
            Uri selectedImage = data.getData();
            getContentResolver().takePersistableUriPermission(Objects.requireNonNull(selectedImage), Intent.FLAG_GRANT_READ_URI_PERMISSION);
            createPack(newPackName,newPackPublisher, selectedImage);
        }else if(requestCode == 3000){
            if(data != null){
                // When several images are picked, each one creates its own pack with the same
                // stored name and publisher.
                if(data.getClipData() != null){
                    ClipData selectedImages =  data.getClipData();
                    for(int i = 0; i<selectedImages.getItemCount();i++){
                        Uri image = selectedImages.getItemAt(i).getUri();
                        getContentResolver().takePersistableUriPermission(Objects.requireNonNull(image), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        createPack(newPackName,newPackPublisher, image);
                    }
                }else{
                    Uri selectedImage = data.getData();
                    getContentResolver().takePersistableUriPermission(Objects.requireNonNull(selectedImage), Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    createPack(newPackName,newPackPublisher, selectedImage);
                }

            }
        }else if(requestCode == 203){


            CropImageView.CropResult result = CropImage.getActivityResult(data);

            if(resultCode == RESULT_OK){
                Uri resultUri = result.getUri();
                 Intent intent = new Intent(DashboardActivity.this,CreateOwnStickerActivity.class);
                intent.putExtra("resultUri", resultUri.toString());
                intent.putExtra("Shape", result.getCropShape());
                startActivityForResult(intent,1000);

            }else if(resultCode == 204){
                Exception error = result.getError();
                Toast.makeText(this,"Fail : "+error,Toast.LENGTH_SHORT).show();
            }

        }else if(requestCode == 1000 && resultCode == RESULT_OK){

            if(data != null){
                Uri croppedImage = data.getData();

                // Without read permission, the URI is kept in pendingUri and the pack is created
                // from the permission callback once access is granted.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    pendingUri = croppedImage;
                    requestStoragePermission(this);
                } else {
                    // else proceed with the current task
                    createPack(newPackName,newPackPublisher,croppedImage);
                }

            }
        }else if(resultCode == RESULT_OK && requestCode == 683){
            if(data != null){
                // remove(int) returns the removed entry, which is then removed from allPacks too.
                // If lastClickedPosition is out of range, this throws.
                DashboardAdapter.allPacks.remove(listItems.remove(lastClickedPosition));
                adapter.notifyDataSetChanged();
                checkEmptyState();
            }

        }else if(requestCode == 4630){

            if(resultCode == RESULT_CANCELED){
               MyAppClass.logEvent("iaupdate_canceled");
            }else if(resultCode == ActivityResult.RESULT_IN_APP_UPDATE_FAILED){
                MyAppClass.logEvent("iaupdate_failed");
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(this.drawerLayout.isDrawerOpen((Gravity.START))){
            this.drawerLayout.closeDrawer(Gravity.START);
        }else if(this.importDialog.getState().toString().equals("EXPANDED")){
            this.importDialog.dismiss();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_activity);

        // Leaked SQLite cursors or closeable objects in this process are logged, and the process
        // is then killed.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .penaltyDeath()
                .build());


        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        appActions = new AppActions();
        importDialog = new ImportDialog(this);
        AppUtils.initialize(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Runs once per install: turns notifications on, records today's day of year as the last
        // font unlock, and grants 5 font unlocks.
        boolean firstRun = sp.getBoolean("firstRun",true);
        if (firstRun){
            sp.edit().putBoolean("firstRun",false).apply();
            sp.edit().putBoolean("notifs",true).apply();
            Calendar c = Calendar.getInstance();
            sp.edit().putInt("lastFontUnlock",c.get(Calendar.DAY_OF_YEAR)).apply();
            sp.edit().putInt("fontUnlocksLeft",5).apply();
        }
        FirebaseMessaging.getInstance().subscribeToTopic("allusers");
        // Connects billing and then sets a contact address before init, in that order.
        final BillingHelper billingHelper = new BillingHelper(this, this.getPackageName());
        billingHelper.connect();
        billingHelper.setContactEmail("feedback@stickers.example");
        billingHelper.init();

        // screen setup
        this.drawerLayout = findViewById(R.id.mDrawerLayout);

        ActionBarDrawerToggle drawerToggle;
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

// setup navigation drawer
        NavigationView navView = findViewById(R.id.drawerNavigationBar);

        // Premium users do not see the premium menu entry.
        if(AppUtils.isPremium()){
            navView.getMenu().findItem(R.id.menu_premium).setVisible(false);
        }

        navView.setNavigationItemSelectedListener(navigationListener);

        // A shared file (SEND) or an opened file (VIEW) is imported at once if write permission is
        // already held. Otherwise the import waits for the permission callback, which uses
        // isViewIntent.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            isViewIntent = false;
            if (StickerPackDetailsActivity.hasOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, DashboardActivity.this)) {

                handleIncomingIntent(isViewIntent);

            }
        }
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isViewIntent = true;
            if (StickerPackDetailsActivity.hasOrRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, DashboardActivity.this)) {

                handleIncomingIntent(isViewIntent);

            }
        }
        // Must run before setupPackList, which reads the packs from the store.
        StickerPackStore.initialize(this);

        recyclerView = findViewById(R.id.sticker_pack_list);

        emptyLayout = findViewById(R.id.emptyLayout);
        listLayout = findViewById(R.id.listLayout);
        createPackButton = findViewById(R.id.fabCreatePack);
        createPackButton.setOnClickListener(view -> {

                showNewPackDialog();

        });
        BackupHelper.setImportListener(new OnImportListener() {
            @Override
            public void onImportComplete(final String packName) {
                message.toast.styled.StyledToast.success(DashboardActivity.this,R.string.imported_pack_success,Toast.LENGTH_LONG,true).show();

                Intent reIntent = new Intent(DashboardActivity.this, DashboardActivity.class);
                startActivity(reIntent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        setupPackList();


        Log.d("mamut", "cantidad de elementos en lista (DESPUES DE SHOW): "+ listItems.size());
        // Ads load only when packs exist. With fewer than 4 items, the first ad goes after the
        // last pack; for example, 2 packs put it at index 2.
        if(listItems.size() != 0){
            if(listItems.size() < 4){
                nextAdPosition = listItems.size();
            }
            loadAd();
        }

        //Chequea si hay updates disponibles de la app
        com.google.android.play.core.appupdate.AppUpdateManager appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory.create(this);
        // Starts an immediate update under request 4630 when one is available and allowed. A
        // failure to launch the flow is only printed.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.IMMEDIATE,this,4630);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });

        showExpiredIfNeeded();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.sticker_list_activity, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setMaxWidth(Integer.MAX_VALUE);
         searchView.setOnQueryTextListener(this);
        // Clearing the filter with null restores the full list, and ad loading resumes if fewer
        // than maxAds ads have been inserted.
        searchView.setOnCloseListener(() -> {

            searching=false;
            adapter.getFilter().filter(null);
            if(adCount<maxAds) loadAd();
            return false;
        });
        EditText searchSrcTextView = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        searchSrcTextView.setTextColor(getResources().getColor(R.color.mainDark));
        searchSrcTextView.setHintTextColor(getResources().getColor(R.color.default_grey));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(),this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        BackupHelper.saveStickerPacks(StickerPackStore.getStickerPacks(),this);
        if ((loadTask != null) && !loadTask.isCancelled()) {
            loadTask.cancel(true);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    createPack(newPackName,newPackPublisher,pendingUri);

                }
                break;

            case 52:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        handleIncomingIntent(isViewIntent);


                } else {

                    message.toast.styled.StyledToast.warning(this, getResources().getString(R.string.warning_permission_import),
                            Toast.LENGTH_SHORT, true).show();
                }
                break;

        }
    }
    @Override
    public void onResume() {
        super.onResume();


            if(lastClickedPosition == -1){
                lastClickedPosition = PreferenceManager.getDefaultSharedPreferences(DashboardActivity.this).getInt("lastStickerPackClicked", 0);

        }

        loadTask = new LoadPacksTask(this);
        // Passes a copy so the background loop never iterates listItems while the main thread
        // changes it.
        loadTask.execute(new ArrayList<>(listItems));
    }

    /**
     * Imports a pack file from the launch intent: the data URI for VIEW, or EXTRA_STREAM for SEND.
     */
    public void handleIncomingIntent(boolean isViewIntent) {


        if (isViewIntent) {
            Uri packUri = getIntent().getData();

            if (packUri != null) {
                // Clears the data so a later call with the same intent finds null and does not
                // import again.
                getIntent().setData(null);
                BackupHelper.importPack(packUri, this);
            }
        } else {

            Bundle extras = getIntent().getExtras();
            // Assumes extras exist for SEND; only the stream key is checked.
            if (extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri packUri = extras.getParcelable(Intent.EXTRA_STREAM);
                if (packUri != null) {
                    BackupHelper.importPack(packUri, this);


                }
            }

        }
    }
}
