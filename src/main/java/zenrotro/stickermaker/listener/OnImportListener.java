package zenrotro.stickermaker.listener;

// Told by BackupHelper.importPack when a pack file was imported as a new pack.
public interface OnImportListener {
    void onImportComplete(String packName);
}
