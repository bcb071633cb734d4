package zenrotro.stickermaker.model;

// The sticker editor's tools (EditingToolsAdapter).
public enum ToolType {
    TEXT,
    ERASER,
    BORDER,
    EMOJI,
    DECOR,
    MOVE,
    PAINT
}
